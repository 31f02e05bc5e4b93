/*
 * Shows one order from a queue, lets the driver enter a price and submit a grab for it, and
 * reports the server's answer. onCreate and the action.addView receiver add beans to
 * orderbeanList. initOrderInfo takes the head of that queue, rebuilds the detail views, restarts a
 * countdown that keeps the grab button disabled, and may speak a summary of the order. The grab
 * button checks the price and vehicle data on the main thread, then subRunnable calls the
 * ReceiveGrobeOrder web service on a worker thread. The Timer thread and the worker reach the UI
 * only by posting codes to mhandler, which runs on the main thread.
 */
package com.teldanix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.BoxBean;
import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.bean.OrderBean;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.StringUtils;
import com.teldanix.util.Util;
import com.teldanix.view.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrdersDetailActivity extends BaseActivity{

	private static final String TAG = "OrdersDetailActivity";
	private MyApplication userInfo;
	private EditText DealRate_et;
	/**
	 * The bean now on screen. The submit worker reads its waybill and price bounds when it builds
	 * the request.
	 */
	private CombineOrdersBean combineOrdersBean;
	/**
	 * Queue of beans waiting to be shown. initOrderInfo removes the head before it draws it, so
	 * the bean on screen is never in this list. The ignore button closes the activity once the
	 * list is empty.
	 */
	private List<CombineOrdersBean> orderbeanList = new ArrayList<CombineOrdersBean>();
	private Button grabe_btn,ignore_btn;// 抢单
	private LinearLayout ll;
	private Timer timer;
	/**
	 * Flag from the starting intent or the latest action.addView broadcast. 1 makes initOrderInfo
	 * speak the order and 5 hides the buttons and the price row; other values change nothing that
	 * is shown.
	 */
	private int param=0;
	// 消息提示
	private final int Start = 0;
	/**
	 * Message codes for mhandler. They must all differ because handleMessage switches on msg.what;
	 * change and FAILED_409 break the numeric order, so check for clashes before adding a code.
	 */
	private final int No_dealRate = 1;
	private final int No_Net = 2;
	private final int No_Car = 3;
	private final int Submit = 4;
	private final int End = 5;
	private final int Error = 6;
	private final int No_Audit = 7;
	private final int Val_dealRate = 8;
	private final int SUCCESS = 9;
	private final int FAILED = 10;
	private final int FAILED_409 = 12;
	private final int change = 11;
	private final int PLAY=13;
	/**
	 * Result of the last request. The worker writes it just before posting Error, which is the
	 * only case that reads it.
	 */
	private String Error_Code;
	/**
	 * Seconds left in the countdown. It is lowered on the Timer thread and read by the handler on
	 * the main thread.
	 */
	public int clock;
	
	

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * it binds to the main Looper and runs every message from the Timer and worker threads there.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Start:
				// Shown before any check runs. Every case below except change and PLAY hides the
				// dialog again.
				UIHelper.showDialogForLoading(OrdersDetailActivity.this,
						"正在提交...", true);
				break;
			case No_dealRate:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(),
						"请先输入您的报价！", Toast.LENGTH_SHORT).show();
				DealRate_et.requestFocus();
				break;
			case No_Net:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(),
						"请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
				break;
			case No_Car:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(),
						"您当前信息不完整，不能接收订单！", Toast.LENGTH_SHORT)
						.show();
				break;
			case No_Audit:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(),
						"您当前信息还未通过审核，不能接收订单！",
						Toast.LENGTH_SHORT).show();
				break;
			case Error:
				UIHelper.hideDialogForLoading();
				// "200" is reported as this driver having grabbed the order already. Any other
				// code the worker does not map is shown as is.
				if (Error_Code.equals("200")){
					Toast.makeText(
							getApplicationContext(),
							"提交失败！你已经抢过此订单，不能多次抢同一订单!",
							Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(getApplicationContext(),
							"提交失败！错误码：" + Error_Code, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Server code 10. The dialog cannot be cancelled, so its OK button, which finishes the
			// activity, is the only way out.
			case SUCCESS:
				UIHelper.hideDialogForLoading();
				sendBroadcast(new Intent("action.refreshlist"));
				userInfo.mTextSpeaker.speak("抢单成功");
				RelativeLayout v=(RelativeLayout)getLayoutInflater().inflate(R.layout.dialog_order_details_receive_success, null);
				new AlertDialog.Builder(OrdersDetailActivity.this)
				.setCancelable(false)
				.setView(v)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								finish();
							}
						}).show();
				break;
			case FAILED:
				UIHelper.hideDialogForLoading();
				sendBroadcast(new Intent("action.refreshlist"));
				userInfo.mTextSpeaker.speak("抢单失败");
				// Reuses the success layout and overwrites its text for the failure message.
				RelativeLayout view=(RelativeLayout)getLayoutInflater().inflate(R.layout.dialog_order_details_receive_success, null);
				TextView tv = (TextView) view.findViewById(R.id.textView1);
				tv.setText("您没有抢单此订单，下次继续努力！");
				new AlertDialog.Builder(OrdersDetailActivity.this)
				.setCancelable(false)
				.setView(view)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								finish();
							}
						}).show();
				break;
			case FAILED_409:
				UIHelper.hideDialogForLoading();
				sendBroadcast(new Intent("action.refreshlist"));
				userInfo.mTextSpeaker.speak("抢单失败");
				// Same layout again, with the text for server code 409.
				RelativeLayout v_409=(RelativeLayout)getLayoutInflater().inflate(R.layout.dialog_order_details_receive_success, null);
				TextView view_409 = (TextView) v_409.findViewById(R.id.textView1);
				view_409.setText("您当日已存在需到厂的运单，无法抢单!");
				new AlertDialog.Builder(OrdersDetailActivity.this)
				.setCancelable(false)
				.setView(v_409)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								finish();
							}
						}).show();
				break;
			// Server code 1: the bid was accepted but waits for audit. OK finishes the activity,
			// as in the other result dialogs.
			case Submit:
				UIHelper.hideDialogForLoading();
				sendBroadcast(new Intent("action.refreshlist"));
				new AlertDialog.Builder(OrdersDetailActivity.this)
						.setTitle("已成功提交您的抢单信息，等待系统审核！")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();

				break;
			case End:
				finish();
				UIHelper.hideDialogForLoading();
				break;
			case Val_dealRate:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(), "报价不能高于上限，低于下限！",
						Toast.LENGTH_SHORT).show();
				break;
			// With clock starting at 5 and the first tick running at once, the label shows 4, 3, 2
			// and 1. At 0 the button is enabled and the label reset in the same pass, about four
			// seconds after initOrderInfo.
			case change:
				grabe_btn.setText("抢单(" + clock + ")");
				grabe_btn.setClickable(false);
				grabe_btn.setBackgroundResource(R.drawable.gray_btn_false_true);
				if (clock <= 0) {
					timer.cancel();
					grabe_btn.setClickable(true);
					grabe_btn.setBackgroundResource(R.drawable.btn_bg);
					grabe_btn.setText("抢单");
					// Ending the countdown also moves on to the next queued bean, if there is one.
					// With an empty queue initOrderInfo does nothing and the current order stays
					// on screen.
					initOrderInfo();
				}
				break;
			case PLAY:
				userInfo.mTextSpeaker.speak("如果与任人宰割的时代相比，中国确实强大了。改革开放二十五年来");
				break;
			}

		}

	};

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Adding the bean and then calling initOrderInfo shows the oldest queued bean at once,
			// replacing the order on screen and restarting the countdown. param keeps its old
			// value when the broadcast has no flag extra.
			if (intent.getAction().equals("action.addView")) {
				param = intent.getIntExtra("flag", param);
				CombineOrdersBean bean = intent.getParcelableExtra("CombineOrdersBean");
				orderbeanList.add(bean);
				initOrderInfo();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.grabactivity);

		userInfo = ((MyApplication) getApplicationContext());

		Intent intent = getIntent();

		param = intent.getIntExtra("flag", param);
		combineOrdersBean = intent.getParcelableExtra("CombineOrdersBean");

		// The starting bean goes through the same queue, so initOrderInfo below takes it off and
		// shows it.
		orderbeanList.add(combineOrdersBean);

		ll = (LinearLayout) findViewById(R.id.ll);

		initOrderInfo();

		IntentFilter myIntentFilter = new IntentFilter();
		// 添加其他动作
		myIntentFilter.addAction("action.addView");
		// 注册广播
		ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver, myIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	/**
	 * Takes the head of orderbeanList and redraws the screen for it, and does nothing when the
	 * queue is empty. It reads the first order for the weight and for speech, so CPO_Orders must
	 * not be empty.
	 */
	public void initOrderInfo(){
		
		if(orderbeanList.size()>0){
			combineOrdersBean=orderbeanList.get(0);
			
			orderbeanList.remove(0);
			
			// Removes the item views of the previous bean. The fixed views outside ll are
			// overwritten in place.
			ll.removeAllViews();
			
			((TextView) findViewById(R.id.title_textview)).setText("订单详情");
			
			((TextView) findViewById(R.id.order_type_tv)).setText(Util.getCPO_TypeName(combineOrdersBean.getCPO_Type()));

			((TextView) findViewById(R.id.freightrates_tv)).setText(combineOrdersBean.getCPCO_StandardPrice());

			((TextView) findViewById(R.id.weight_tv)).setText(combineOrdersBean.getCPO_Orders().get(0).getCPO_Weight());

			TextView up_price = ((TextView) findViewById(R.id.up_price));
			up_price.setText("上限：" + combineOrdersBean.getCPCO_UpperPrice());
			
			TextView down_price = ((TextView) findViewById(R.id.down_price));
			down_price.setText("下限：" + combineOrdersBean.getCPCO_LowerPrice());

			RelativeLayout r = (RelativeLayout) findViewById(R.id.lr);
			DealRate_et = (EditText) findViewById(R.id.DealRate_et);
			// Equal bounds, compared as strings, mean a fixed price. The standard price is filled
			// in and the bounds and the lr row are hidden; otherwise the field is cleared for a
			// new bid.
			if(combineOrdersBean.getCPCO_UpperPrice().equals(combineOrdersBean.getCPCO_LowerPrice())){
				up_price.setVisibility(View.GONE);
				down_price.setVisibility(View.GONE);
				DealRate_et.setText(combineOrdersBean.getCPCO_StandardPrice());
				r.setVisibility(View.GONE);
			}else{
				up_price.setVisibility(View.VISIBLE);
				down_price.setVisibility(View.VISIBLE);
				DealRate_et.setText("");
				r.setVisibility(View.VISIBLE);
			}

			TextView companyName_tv = ((TextView) findViewById(R.id.companyName_tv));
			TextView companyEva_tv = ((TextView) findViewById(R.id.companyEva_tv));

			companyName_tv.setText(combineOrdersBean.getCompanyName());
			companyEva_tv.setText(combineOrdersBean.getCompanyEvaluation());

			grabe_btn = (Button) findViewById(R.id.grabe_btn);
			LinearLayout ll_btn=(LinearLayout)findViewById(R.id.ll_btn);
			grabe_btn.setOnClickListener(listen);
			
			ignore_btn=(Button)findViewById(R.id.ignore_btn);
			ignore_btn.setOnClickListener(listen);
			
			// A completed order shows its agreed rate read-only with no buttons, replacing any
			// price set above. The else branch enables the field again so that an earlier
			// completed bean does not leave it disabled.
			if(combineOrdersBean.getCPCO_IsComplete().equals("1")){
				ll_btn.setVisibility(View.GONE);
				DealRate_et.setText(combineOrdersBean.getCPCO_DealRate());
				DealRate_et.setEnabled(false);
			}else{
				ll_btn.setVisibility(View.VISIBLE);
				DealRate_et.setEnabled(true);
			}

			// param 5 hides the buttons and the price row whatever the completion state.
			if (param == 5) {
				ll_btn.setVisibility(View.GONE);
				r.setVisibility(View.GONE);
			}

			// 拼装订单显示内容
			if (combineOrdersBean.getCPO_Type().equals("0")|| combineOrdersBean.getCPO_Type().equals("2")) {
				
				// Types 0 and 2 add one item view per box and pick the import or export layout by
				// CPO_ImportAExport. An order with neither value adds nothing. Goods name and port
				// both come from CPO_GoodsName with SplitStr indices 1 and 2, and station and
				// take-box time share CPO_StationName with indices 0 and 1.
				for (OrderBean order : combineOrdersBean.getCPO_Orders()) {
					if ("进口".equals(order.getCPO_ImportAExport())) {
						for (BoxBean box : order.getCPO_Box()) {
							// The monitoring line shows CPO_MEExplain in place of CPO_MonitoringE
							// when the latter equals 自定义.
							View v = View.inflate(getBaseContext(), R.layout.order_item_detail2,null);
							((TextView) v.findViewById(R.id.box_type_tv))
							.setText((box.getCPOD_BoxName() == null ? "": box.getCPOD_BoxName())
									+ "  "+ (box.getCPOD_BoxRequest() == null ? "": box.getCPOD_BoxRequest()));
							// 进出口
							((TextView) v.findViewById(R.id.im_ex_port_tv))
									.setText(order.getCPO_ImportAExport());
							// 货物名称
							((TextView) v.findViewById(R.id.good_name_tv))
									.setText(StringUtils.SplitStr(order.getCPO_GoodsName(),1));
							// 危险品
							((TextView) v.findViewById(R.id.IsDangerousG_tv))
									.setText(order.getCPO_IsDangerousG());
							// 目的地
							((TextView) v.findViewById(R.id.StationName_tv))
									.setText(StringUtils.SplitStr(order.getCPO_StationName(),0));
							// 通关方式
							((TextView) v.findViewById(R.id.Clearance_tv))
									.setText(order.getCPO_Clearance());
							// 监控
							((TextView) v.findViewById(R.id.MonitoringE_tv))
									.setText(order.getCPO_MonitoringE()
											.equals("自定义") ? order.getCPO_MEExplain()
											: order.getCPO_MonitoringE());
							// 取柜时间
							((TextView) v.findViewById(R.id.takeBoxDate_tv))
									.setText(StringUtils.SplitStr(order.getCPO_StationName(),1));
							// 港口名称
							((TextView) v.findViewById(R.id.GangkouName_tv))
									.setText(StringUtils.SplitStr(order.getCPO_GoodsName(),2));
							// 重量
							((TextView) v.findViewById(R.id.good_weight_tv))
									.setText(order.getCPO_Weight());
							// 免费时间
							((TextView) v.findViewById(R.id.free_time_tv))
									.setText(StringUtils.SplitStr(order.getCPO_Remark(),2));
							// 到厂地点
							((TextView) v.findViewById(R.id.UnloadAdd_tv))
									.setText(order.getCPO_UnloadProvince()
											+ order.getCPO_UnloadCity()
											+ order.getCPO_UnloadCounty()
											+ StringUtils.SplitStr(order.getCPO_UnloadAddress(),0));
							// 到厂时间
							((TextView) v.findViewById(R.id.UnloadDate_tv))
									.setText(combineOrdersBean.getDaochangDate());
							// 备注
							((TextView) v.findViewById(R.id.remark_tv))
									.setText(StringUtils.SplitStr(order.getCPO_Remark(),0));

							ll.addView(v);
						}
					} else if ("出口".equals(order.getCPO_ImportAExport())) {
						for (BoxBean box : order.getCPO_Box()) {
							// Unlike the import view, the export view shows vessel, load address
							// and HKSDate. It takes the loading time from the bean's DaochangDate,
							// not from the order.
							View v = View.inflate(getBaseContext(),
									R.layout.order_item_detail, null);
							// 集装箱类型
							((TextView) v.findViewById(R.id.box_type_tv))
									.setText((box.getCPOD_BoxName() == null ? "": box.getCPOD_BoxName())+"  "
											+ (box.getCPOD_BoxRequest() == null ? "": box.getCPOD_BoxRequest()));
							// 进出口
							((TextView) v.findViewById(R.id.im_ex_port_tv))
									.setText(order.getCPO_ImportAExport());
							// 货物名称
							((TextView) v.findViewById(R.id.good_name_tv))
									.setText(StringUtils.SplitStr(order.getCPO_GoodsName(),1));
							// 危险品
							((TextView) v.findViewById(R.id.IsDangerousG_tv))
									.setText(order.getCPO_IsDangerousG());
							// 船名
							((TextView) v.findViewById(R.id.VesselName_tv))
									.setText(order.getCPO_VesselName());
							// 重量
							((TextView) v.findViewById(R.id.Weight_tv))
									.setText(order.getCPO_Weight());
							//通关方式
							((TextView) v.findViewById(R.id.Clearance_tv))
									.setText(order.getCPO_Clearance());
							// 监控
							((TextView) v.findViewById(R.id.MonitoringE_tv))
									.setText(order.getCPO_MonitoringE()
											.equals("自定义") ? order.getCPO_MEExplain()
											: order.getCPO_MonitoringE());
							// 港口名称
							((TextView) v.findViewById(R.id.GangkouName_tv))
									.setText(StringUtils.SplitStr(order.getCPO_GoodsName(),2));
							// 装车时间
							((TextView) v.findViewById(R.id.LoadSDate_tv))
									.setText(combineOrdersBean.getDaochangDate());
							// 到厂地点
							((TextView) v.findViewById(R.id.LoadAdd_tv))
									.setText(order.getCPO_LoadProvince()
											+ order.getCPO_LoadCity()
											+ order.getCPO_LoadCounty()
											+ order.getCPO_LoadAddress());
							((TextView) v.findViewById(R.id.HKSDate_tv)).setText(order.getCPO_HKSDate());
							// 还柜时间
							((TextView) v.findViewById(R.id.takeBoxDate_tv)).setText(StringUtils.SplitStr(order.getCPO_StationName(),1));
							// 目的地
							((TextView) v.findViewById(R.id.StationName_tv)).setText(StringUtils.SplitStr(order.getCPO_StationName(),0));
							// 备注
							((TextView) v.findViewById(R.id.remark_tv)).setText(StringUtils.SplitStr(order.getCPO_Remark(),0));

							ll.addView(v);

						}

					}

				}
			} else if (combineOrdersBean.getCPO_Type().equals("1")) {
				// Type 1 adds one view per order rather than per box, with the load and unload
				// dates taken from the order itself. Any other type leaves ll empty.
				for (OrderBean order : combineOrdersBean.getCPO_Orders()) {
					View v = View.inflate(getBaseContext(),R.layout.order_item_detail1,null);
					((TextView) v.findViewById(R.id.good_name_tv)).setText(StringUtils.SplitStr(order.getCPO_GoodsName(),1));

					((TextView) v.findViewById(R.id.good_weight_tv)).setText(order.getCPO_Weight());
					((TextView) v.findViewById(R.id.good_volume_tv)).setText(order.getCPO_Volume());
					
					((TextView) v.findViewById(R.id.LoadAdd_tv)).setText(order.getCPO_LoadProvince()
							+ order.getCPO_LoadCity()
							+ order.getCPO_LoadCounty()
							+ order.getCPO_LoadAddress());

					((TextView) v.findViewById(R.id.LoadSDate_tv))
							.setText(order.getCPO_LoadSDate());

					((TextView) v.findViewById(R.id.unLoadAdd_tv))
							.setText(order.getCPO_UnloadProvince()
									+ order.getCPO_UnloadCity()
									+ order.getCPO_UnloadCounty()
									+ StringUtils.SplitStr(order.getCPO_UnloadAddress(),0));
					
					((TextView) v.findViewById(R.id.UnloadDate_tv))
					.setText(order.getCPO_UnloadDate());
					
					((TextView) v.findViewById(R.id.remark_tv)).setText(StringUtils.SplitStr(order.getCPO_Remark(),0));

					ll.addView(v);
				}
			}
			
			// Every call stops the previous countdown and starts a new one from 5. The grab button
			// stays disabled until it ends. A daemon Timer does not keep the process alive.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer(true);
			clock = 5;
			changeButton change = new changeButton();
			// A delay of 0 runs the first tick at once, so the button is disabled as soon as the
			// screen is redrawn.
			timer.schedule(change, 0, 1000);
		
			// 播报订单类型、起止地点和运价
			if(param == 1){
				
				// Built from the first order only. An import order speaks station part 0 as the
				// origin and the unload address as the destination. An export order keeps the load
				// address as the origin and speaks the station as the destination.
				String fromPlace = combineOrdersBean.getCPO_Orders().get(0).getCPO_LoadProvince()
						+ combineOrdersBean.getCPO_Orders().get(0).getCPO_LoadCity()
						+ combineOrdersBean.getCPO_Orders().get(0).getCPO_LoadCounty()
						+ combineOrdersBean.getCPO_Orders().get(0).getCPO_LoadAddress();
				String toPlace = combineOrdersBean.getCPO_Orders().get(0).getCPO_UnloadProvince()
						+ combineOrdersBean.getCPO_Orders().get(0).getCPO_UnloadCity()
						+ combineOrdersBean.getCPO_Orders().get(0).getCPO_UnloadCounty()
						+ StringUtils.SplitStr(combineOrdersBean.getCPO_Orders().get(0).getCPO_UnloadAddress(),0);
				if("进口".equals(combineOrdersBean.getCPO_Orders().get(0).getCPO_ImportAExport())){
					fromPlace=StringUtils.SplitStr(combineOrdersBean.getCPO_Orders().get(0).getCPO_StationName(),0);
				}else if("出口".equals(combineOrdersBean.getCPO_Orders().get(0).getCPO_ImportAExport())){
					toPlace=StringUtils.SplitStr(combineOrdersBean.getCPO_Orders().get(0).getCPO_StationName(),0);
				}
				String s=Util.getCPO_TypeName(combineOrdersBean.getCPO_Type())+",从"+fromPlace+"到"+toPlace+
						",运价："+combineOrdersBean.getCPCO_StandardPrice();
				userInfo.mTextSpeaker.speak(s);
			}
			
		}

	}

	

	/**
	 * Shared by both buttons and attached again on every initOrderInfo call.
	 */
	View.OnClickListener listen = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.grabe_btn:
				// The checks run in this order: empty price, missing head number, price bounds,
				// then audit flag. Each failing check posts a code whose case hides the loading
				// dialog.
				mhandler.sendEmptyMessage(Start);
				if ("".equals(DealRate_et.getText().toString())) {
					mhandler.sendEmptyMessage(No_dealRate);
				} else if ((userInfo.vehicle.getCPV_HeadNumber() != null)
						&& (!(userInfo.vehicle.getCPV_HeadNumber()
								.equals("")))) {
					// Both bounds are inclusive. With lower 100 and upper 120, the prices 100 and
					// 120 pass, while 99.5 and 120.5 are rejected. A price that is no number, such
					// as a lone ".", is asked for again.
					try {
						// A bound from the bean that is not a number also lands in the catch below
						// and brings up the same price prompt.
						if ((Float.valueOf(DealRate_et.getText().toString()) < Float
								.valueOf(combineOrdersBean.getCPCO_LowerPrice()))
								|| (Float.valueOf(DealRate_et.getText()
										.toString()) > Float
										.valueOf(combineOrdersBean
												.getCPCO_UpperPrice()))) {
							mhandler.sendEmptyMessage(Val_dealRate);
						} else if (!"1".equals(userInfo.vehicle
								.getCPV_Audit())) {
							mhandler.sendEmptyMessage(No_Audit);
						} else {
							new Thread(subRunnable).start();
						}
					} catch (NumberFormatException e) {
						mhandler.sendEmptyMessage(No_dealRate);
					}
				} else{
					mhandler.sendEmptyMessage(No_Car);
				}
				break;
				
			case R.id.ignore_btn:
				// Stops the old ticks first; initOrderInfo then starts a fresh timer for the next
				// bean. With nothing queued the activity closes.
				if (timer!=null){
					timer.cancel();
				}
				
				if(orderbeanList.size()>0){
					grabe_btn.setText("抢单");
					initOrderInfo();
				}else{
					finish();
				}
				break;
			}
		
		}

	};

	/**
	 * Runs on a new Thread for each grab tap that passes the checks. Results reach the UI only
	 * through mhandler.
	 */
	Runnable subRunnable = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread a Looper, which Toast.makeText needs on the thread that
			// calls it.
			Looper.prepare();
			boolean netWorkStatus = Webservice
					.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
			if (netWorkStatus) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String systemDate = sdf.format(new Date());

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("headNumber",
						userInfo.vehicle.getCPV_HeadNumber());
				params.put("orderNumber",
						combineOrdersBean.getCPCO_Waybill());
				params.put("price",
						DealRate_et.getText().toString());
				params.put("datetime", systemDate);
				// The check string joins head number, waybill and price in that order. These are
				// exactly the values sent as headNumber, orderNumber and price.
				String verCode = Webservice.getVerCode(
						userInfo.vehicle.getCPV_HeadNumber() + 
						combineOrdersBean.getCPCO_Waybill()+ 
						DealRate_et.getText().toString());
				params.put("verStr", verCode);
				String Error_Code = Webservice.getData(Params.SERVER	+ "interface/order.asmx", "http://tempuri.org/", "ReceiveGrobeOrder",params);
				// Stored before any message is posted so the Error case can read it. The local
				// variable shadows the field.
				OrdersDetailActivity.this.Error_Code = Error_Code;
				// Codes map as 1 to Submit, 10 to SUCCESS, 400 to FAILED, 409 to FAILED_409, and
				// anything else to Error. The first four also log the waybill and price under the
				// driver's phone.
				if ("1".equals(Error_Code)) {
					String msg = "单号："+ combineOrdersBean.getCPCO_Waybill()+ ",报价："+ DealRate_et.getText().toString();
					Webservice.addLog("手机app抢单", msg,userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(Submit);
				} else if ("10".equals(Error_Code)) {
					String msg = "单号："+ combineOrdersBean.getCPCO_Waybill()+ ",报价："+ DealRate_et.getText().toString();
					Webservice.addLog("手机app抢单成功", msg,userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(SUCCESS);
				} else if ("400".equals(Error_Code)) {
					String msg = "单号："+ combineOrdersBean.getCPCO_Waybill()+ ",报价："+ DealRate_et.getText().toString();
					Webservice.addLog("手机app抢单失败", msg,userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(FAILED);
				} else if("409".equals(Error_Code)){
					String msg = "单号："+ combineOrdersBean.getCPCO_Waybill()+ ",报价："+ DealRate_et.getText().toString()+"您当日已存在需到厂的运单，无法抢单！";
					Webservice.addLog("手机app抢单失败", msg,userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(FAILED_409);
				} else{
					mhandler.sendEmptyMessage(Error);
				}
			} else {
				Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！",
						Toast.LENGTH_SHORT).show();
				UIHelper.hideDialogForLoading();
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
			// Cancelling the timer stops further change messages. Stopping the shared speaker
			// keeps an order summary from being read out after the screen closes.
			super.onDestroy();
			// 关闭广播
			if (mRefreshBroadcastReceiver != null) {
				unregisterReceiver(mRefreshBroadcastReceiver);
			}
			if(timer != null){
				timer.cancel();
			}
			
			TextToSpeech tts = userInfo.mTextSpeaker.getTts();
			if(tts != null){
				tts.stop();
			}
	}

	/**
	 * Each run on the Timer thread lowers clock by one and posts change. The handler cancels the
	 * timer once clock reaches 0.
	 */
	class changeButton extends TimerTask {//间隔5秒抢单

		@Override
		public void run() {
			clock = clock - 1;
			mhandler.sendEmptyMessage(change);
		}
	}

	
}
