/*
 * Shows one combined transport order as detail rows and lets the driver settle it and then rate it
 * through a remote order service. onCreate reads the combined order from the launching intent and
 * calls initOrderInfo. That method inflates one row per box for types "0" and "2", or one row per
 * order for type "1", and sets the settle and evaluate panels from the settle flag and any
 * existing ratings. A button tap posts Start to mhandler and starts a worker Runnable, which posts
 * a result code back so that mhandler shows dialogs and toasts on the main thread. After a
 * confirmed settle, the handler marks the bean settled, clears the rows and runs initOrderInfo
 * again, so the screen redraws in its settled state.
 */
package com.teldanix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.BoxBean;
import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.bean.OrderBean;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.StringUtils;
import com.teldanix.util.ToastUtil;
import com.teldanix.util.Util;
import com.teldanix.view.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SettleActivity extends BaseActivity {
	/**
	 * Combined order passed in under "CombineOrdersBean". All displayed fields and both requests
	 * read from it, and the settle confirmation changes its settle flag in place before the screen
	 * is rebuilt.
	 */
	private CombineOrdersBean combineOrdersBean;
	private int param = 0;
	/**
	 * ll holds the inflated detail rows, Evaluate_ll the driver's rating form, and ll_khpj the
	 * customer's rating of the driver.
	 */
	private LinearLayout ll,Evaluate_ll,ll_khpj;
	private Button Settle_bt, Evaluate_bt;
	private EditText Evaluate_content_et;
	/**
	 * Written by a worker thread with any service reply other than "1" and read by mhandler's
	 * Error case, which reports "5" as an unpaid order.
	 */
	private String Error_Code;
	private TextView CDEvaluate_tv,CDEExplain_tv;

	/**
	 * Application object; the worker threads read the driver's phone from its vehicle to tag the
	 * log entry after a successful request.
	 */
	private MyApplication userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = (MyApplication) getApplicationContext();
		setContentView(R.layout.activity_settle);
		userInfo = (MyApplication) getApplicationContext();
		Intent intent = getIntent();
		param = intent.getIntExtra("flag", param);
		// Must be read before initOrderInfo, because that method calls getters on the bean without
		// a null check.
		combineOrdersBean = intent.getParcelableExtra("CombineOrdersBean");
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText("订单详情");
		initOrderInfo();
	}

	@SuppressWarnings("unused")
	public void initOrderInfo() {
		TextView order_type = (TextView) findViewById(R.id.order_type_tv);
		order_type.setText(Util.getCPO_TypeName(combineOrdersBean.getCPO_Type()));
		TextView freightRates_tv = (TextView) findViewById(R.id.freightrates_tv);
		// Shows the standard price and the deal rate joined by a slash, so 1200 and 1100 display
		// as "1200/1100".
		freightRates_tv.setText(combineOrdersBean.getCPCO_StandardPrice() + "/" + combineOrdersBean.getCPCO_DealRate());
		TextView companyName_tv = (TextView) findViewById(R.id.companyName_tv);
		TextView companyEva_tv = (TextView) findViewById(R.id.companyEva_tv);
		companyName_tv.setText(combineOrdersBean.getCompanyName());
		companyEva_tv.setText(combineOrdersBean.getCompanyEvaluation());
		ll = (LinearLayout) findViewById(R.id.ll);

		// Types "0" and "2" add one row per box of each order, with the layout chosen by the
		// import or export text. Type "1" adds one row per order. Any other type, or an order
		// whose text is neither value, adds no rows.
		if (combineOrdersBean.getCPO_Type().equals("0") || combineOrdersBean.getCPO_Type().equals("2")) {
			for (final OrderBean bean : combineOrdersBean.getCPO_Orders()) {
				if ("进口".equals(bean.getCPO_ImportAExport())) {
					for (final BoxBean box : bean.getCPO_Box()) {
						// Each box gets its own view. The final bean and box are captured by the
						// click listener below, so every button opens the detail page for its own
						// order and box.
						View view = View.inflate(getBaseContext(), R.layout.order_item_detail2, null);

						Button confirm_bt = (Button) view.findViewById(R.id.confirm_bt);
						confirm_bt.setVisibility(View.VISIBLE);
						confirm_bt.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the confirmation page with the whole order as a parcel,
								// plus its type, client and loading contact. It uses request code
								// 0, and the result returns to onActivityResult.
								Intent intent = new Intent();
								intent.setClass(SettleActivity.this, ConfirmDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putParcelable("OrdersBean", bean);
								intent.putExtras(bundle);
								intent.putExtra("type", combineOrdersBean.getCPO_Type());
								intent.putExtra("name", bean.getCPO_ClientName());
								intent.putExtra("address", bean.getCPO_LoadAddress());
								intent.putExtra("loadName", bean.getCPO_LoadPerson());
								intent.putExtra("loadPhone", bean.getCPO_LoadTel());
								// Piece 1 of the box remark, as split by StringUtils.SplitStr,
								// goes out as "url". Piece 0 of the same remark is shown as this
								// row's date field.
								intent.putExtra("url", StringUtils.SplitStr(box.getCPOD_Remark(), 1));
								startActivityForResult(intent, 0);
							}
						});
						TextView box_type_tv = (TextView) view.findViewById(R.id.box_type_tv);
						// A null box name or requirement prints as empty text, so name "A" with no
						// requirement reads "A" followed by two spaces.
						box_type_tv.setText((box.getCPOD_BoxName() == null ? "" : box.getCPOD_BoxName()) + "  " + (box.getCPOD_BoxRequest() == null ? "" : box.getCPOD_BoxRequest()));
						TextView im_ex_port_tv = (TextView) view.findViewById(R.id.im_ex_port_tv);
						im_ex_port_tv.setText(bean.getCPO_ImportAExport());
						TextView good_name_tv = (TextView) view.findViewById(R.id.good_name_tv);
						good_name_tv.setText(StringUtils.SplitStr(bean.getCPO_GoodsName(), 1));
						TextView IsDangerousG_tv = (TextView) view.findViewById(R.id.IsDangerousG_tv);
						IsDangerousG_tv.setText(bean.getCPO_IsDangerousG());
						TextView StationName_tv = (TextView) view.findViewById(R.id.StationName_tv);
						// The station field carries two values: piece 0 is shown as the station
						// and piece 1 as the take-box date further down.
						StationName_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 0));
						TextView Clearance_tv = (TextView) view.findViewById(R.id.Clearance_tv);
						Clearance_tv.setText(bean.getCPO_Clearance());
						TextView MonitoringE_tv = (TextView) view.findViewById(R.id.MonitoringE_tv);
						// When the monitoring choice is "自定义", the free-text explanation is shown
						// in its place.
						MonitoringE_tv.setText(bean.getCPO_MonitoringE().equals("自定义") ? bean.getCPO_MEExplain() : bean.getCPO_MonitoringE());
						TextView good_weight_tv = (TextView) view.findViewById(R.id.good_weight_tv);
						good_weight_tv.setText(bean.getCPO_Weight());

						TextView free_time_tv = (TextView) view.findViewById(R.id.free_time_tv);
						// 免用时间
						free_time_tv.setText(StringUtils.SplitStr(bean.getCPO_Remark(), 2));
						TextView UnloadAdd_tv = (TextView) view.findViewById(R.id.UnloadAdd_tv);
						// The unload address joins province, city, county and piece 0 of the
						// stored address with no separators.
						UnloadAdd_tv.setText(bean.getCPO_UnloadProvince() + bean.getCPO_UnloadCity() + bean.getCPO_UnloadCounty() + StringUtils.SplitStr(bean.getCPO_UnloadAddress(), 0));

						// 返场
						TextView UnloadDate_tv = (TextView) view.findViewById(R.id.UnloadDate_tv);
						UnloadDate_tv.setText(StringUtils.SplitStr(box.getCPOD_Remark(), 0));
						TextView takeBoxDate_tv = (TextView) view.findViewById(R.id.takeBoxDate_tv);
						takeBoxDate_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 1));

						TextView remark_tv = (TextView) view.findViewById(R.id.remark_tv);
						remark_tv.setText(StringUtils.SplitStr(bean.getCPO_Remark(), 0));

						ll.addView(view);
					}
				} else if ("出口".equals(bean.getCPO_ImportAExport())) {
					for (final BoxBean box : bean.getCPO_Box()) {
						// Export rows use a different layout that has vessel, sailing date and
						// loading address fields, so the field lookups differ from the import
						// branch.
						View view = View.inflate(getBaseContext(), R.layout.order_item_detail, null);
						Button confirm_bt = (Button) view.findViewById(R.id.confirm_bt);
						confirm_bt.setVisibility(View.VISIBLE);
						confirm_bt.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(SettleActivity.this, ConfirmDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putParcelable("OrdersBean", bean);
								intent.putExtras(bundle);
								intent.putExtra("type", combineOrdersBean.getCPO_Type());
								intent.putExtra("name", bean.getCPO_ClientName());
								intent.putExtra("address", bean.getCPO_LoadAddress());
								intent.putExtra("loadName", bean.getCPO_LoadPerson());
								intent.putExtra("loadPhone", bean.getCPO_LoadTel());
								intent.putExtra("url", StringUtils.SplitStr(box.getCPOD_Remark(), 1));
								startActivityForResult(intent, 0);
							}
						});
						TextView box_type_tv = (TextView) view.findViewById(R.id.box_type_tv);
						box_type_tv.setText((box.getCPOD_BoxName() == null ? "" : box.getCPOD_BoxName()) + "  " + (box.getCPOD_BoxRequest() == null ? "" : box.getCPOD_BoxRequest()));
						TextView im_ex_port_tv = (TextView) view.findViewById(R.id.im_ex_port_tv);
						im_ex_port_tv.setText(bean.getCPO_ImportAExport());
						TextView good_name_tv = (TextView) view.findViewById(R.id.good_name_tv);
						good_name_tv.setText(StringUtils.SplitStr(bean.getCPO_GoodsName(), 1));
						TextView IsDangerousG_tv = (TextView) view.findViewById(R.id.IsDangerousG_tv);
						IsDangerousG_tv.setText(bean.getCPO_IsDangerousG());
						// 船名
						TextView VesselName_tv = (TextView) view.findViewById(R.id.VesselName_tv);
						VesselName_tv.setText(bean.getCPO_VesselName());
						// 重量
						TextView Weight_tv = (TextView) view.findViewById(R.id.Weight_tv);
						Weight_tv.setText(bean.getCPO_Weight());
						TextView Clearance_tv = (TextView) view.findViewById(R.id.Clearance_tv);
						Clearance_tv.setText(bean.getCPO_Clearance());
						TextView MonitoringE_tv = (TextView) view.findViewById(R.id.MonitoringE_tv);
						MonitoringE_tv.setText(bean.getCPO_MonitoringE().equals("自定义") ? bean.getCPO_MEExplain() : bean.getCPO_MonitoringE());
						// 取空日期
						TextView LoadSDate_tv = (TextView) view.findViewById(R.id.LoadSDate_tv);
						LoadSDate_tv.setText(StringUtils.SplitStr(box.getCPOD_Remark(), 0));
						// 装箱地址
						TextView LoadAdd_tv = (TextView) view.findViewById(R.id.LoadAdd_tv);
						// Unlike the unload address above, the load address is used whole here
						// rather than split.
						LoadAdd_tv.setText(bean.getCPO_LoadProvince() + bean.getCPO_LoadCity() + bean.getCPO_LoadCounty() + bean.getCPO_LoadAddress());
						// 开航日期
						TextView HKSDate_tv = (TextView) view.findViewById(R.id.HKSDate_tv);
						HKSDate_tv.setText(bean.getCPO_HKSDate());
						// 取空场箱日期
						TextView takeBoxDate_tv = (TextView) view.findViewById(R.id.takeBoxDate_tv);
						takeBoxDate_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 1));
						// 取箱地址
						TextView StationName_tv = (TextView) view.findViewById(R.id.StationName_tv);
						StationName_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 0));

						// 回单备注
						TextView remark_tv = (TextView) view.findViewById(R.id.remark_tv);
						remark_tv.setText(StringUtils.SplitStr(bean.getCPO_Remark(), 0));
						ll.addView(view);
					}
				}
			}
		} else if (combineOrdersBean.getCPO_Type().equals("1")) {
			// Type "1" builds one row per order with no box loop, and its click intent carries no
			// "url" extra.
			for (final OrderBean order : combineOrdersBean.getCPO_Orders()) {
				View view = View.inflate(getBaseContext(), R.layout.order_item_detail1, null);
				TextView good_name_tv = (TextView) view.findViewById(R.id.good_name_tv);
				good_name_tv.setText(StringUtils.SplitStr(order.getCPO_GoodsName(), 1));
				Button confirm_bt = (Button) view.findViewById(R.id.confirm_bt);
				confirm_bt.setVisibility(View.VISIBLE);
				confirm_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SettleActivity.this, ConfirmDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("OrdersBean", order);
						intent.putExtras(bundle);
						intent.putExtra("type", combineOrdersBean.getCPO_Type());
						intent.putExtra("name", order.getCPO_ClientName());
						intent.putExtra("address", order.getCPO_LoadAddress());
						intent.putExtra("loadName", order.getCPO_LoadPerson());
						intent.putExtra("loadPhone", order.getCPO_LoadTel());
						startActivityForResult(intent, 0);
					}
				});
				TextView good_weight_tv = (TextView) view.findViewById(R.id.good_weight_tv);
				good_weight_tv.setText(order.getCPO_Weight());
				TextView good_volume_tv = (TextView) view.findViewById(R.id.good_volume_tv);
				good_volume_tv.setText(order.getCPO_Volume());
				// 地址
				TextView LoadAdd_tv = (TextView) view.findViewById(R.id.LoadAdd_tv);
				LoadAdd_tv.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + order.getCPO_LoadCounty() + order.getCPO_LoadAddress());
				// 装货日期
				TextView LoadSDate_tv = (TextView) view.findViewById(R.id.LoadSDate_tv);
				LoadSDate_tv.setText(order.getCPO_LoadSDate());
				// 地址
				TextView unLoadAdd_tv = (TextView) view.findViewById(R.id.unLoadAdd_tv);
				unLoadAdd_tv.setText(order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + order.getCPO_UnloadCounty() + StringUtils.SplitStr(order.getCPO_UnloadAddress(), 0));
				// 日期
				TextView UnloadDate_tv = (TextView) view.findViewById(R.id.UnloadDate_tv);
				UnloadDate_tv.setText(order.getCPO_UnloadDate());
				TextView remark_tv = (TextView) view.findViewById(R.id.remark_tv);
				remark_tv.setText(StringUtils.SplitStr(order.getCPO_Remark(), 0));
				ll.addView(view);
			}
		}
		
		LinearLayout ll_ticket = (LinearLayout) findViewById(R.id.ll_ticket);//电子回单
		// The payment receipt panel appears only when IsAudit is exactly "1"; a null or any other
		// value hides it.
		if(combineOrdersBean.getIsAudit()!=null && combineOrdersBean.getIsAudit().equals("1")){
			ll_ticket.setVisibility(View.VISIBLE);
			TextView tv_ticket = (TextView) findViewById(R.id.tv_ticket);
			TextView tv_Dr_ticket = (TextView) findViewById(R.id.tv_Dr_ticket);
			TextView tv_ticket_remark = (TextView) findViewById(R.id.tv_ticket_remark);
			
			tv_ticket.setText("垫付金额："+combineOrdersBean.getPaymentTicketAmount());
			tv_Dr_ticket.setText("司机承担："+combineOrdersBean.getDriverPer());
			tv_ticket_remark.setText(combineOrdersBean.getRemark());
		}else{
			ll_ticket.setVisibility(View.GONE);
		}

		Settle_bt = (Button) findViewById(R.id.Settle_bt);
		Settle_bt.setOnClickListener(listener);
		Evaluate_ll = (LinearLayout) findViewById(R.id.Evaluate_ll);
		ll_khpj = (LinearLayout) findViewById(R.id.ll_khpj);
		CDEvaluate_tv = (TextView) findViewById(R.id.CDEvaluate_tv);
		CDEExplain_tv = (TextView) findViewById(R.id.CDEExplain_tv);
		
		Evaluate_bt = (Button) findViewById(R.id.Evaluate_bt);

		// A settle flag of "1" or "2" counts as settled: the settle button is hidden and the
		// rating panels depend on which ratings already exist. Otherwise the settle button shows,
		// the rating form is hidden, and ll_khpj keeps whatever visibility it already has.
		if("1".equals(combineOrdersBean.getCPCO_IsDSettle())|| "2".equals(combineOrdersBean.getCPCO_IsDSettle())){
			Settle_bt.setVisibility(View.GONE);
			// Taken together, these checks mean the rating form shows only while the driver's
			// rating is null or empty, so a driver cannot rate twice from this screen.
			if(""!=combineOrdersBean.getCPCO_DCEvaluate() && !"".equals(combineOrdersBean.getCPCO_DCEvaluate()) && null!=combineOrdersBean.getCPCO_DCEvaluate()){
				Evaluate_ll.setVisibility(View.GONE);
			}else{
				Evaluate_ll.setVisibility(View.VISIBLE);	
			}
			
			// The customer's rating of the driver and its explanation are shown only when that
			// rating holds text.
			if(""!=combineOrdersBean.getCPCO_CDEvaluate() && !"".equals(combineOrdersBean.getCPCO_CDEvaluate()) && null!=combineOrdersBean.getCPCO_CDEvaluate()){
				ll_khpj.setVisibility(View.VISIBLE);	
				CDEvaluate_tv.setText(combineOrdersBean.getCPCO_CDEvaluate());
				CDEExplain_tv.setText(combineOrdersBean.getCPCO_CDEExplain());					
			}else{
				ll_khpj.setVisibility(View.GONE);
			}
			
		}else{
			Settle_bt.setVisibility(View.VISIBLE);
			Evaluate_ll.setVisibility(View.GONE);
		}
		
		// Attached in every case, but the button can only be tapped while Evaluate_ll is visible.
		Evaluate_bt.setOnClickListener(listener);
		Evaluate_content_et = (EditText) findViewById(R.id.Evaluate_content_et);

		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		// Copies the checked button's text into EvaluateString. The evaluate request sends this
		// text as its content and folds it into the check string, and until the choice changes it
		// keeps its default value.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//获取当前被选中的单选控件的id
				int index = group.getCheckedRadioButtonId();
				//获取RadioButton
				RadioButton radioButton = (RadioButton) findViewById(index);
				EvaluateString = radioButton.getText().toString(); //把按钮上的文本作为评价内容
		  }
		});
	}

	// 0等待，2没网络，4结算成功，5结束，6错误，7评价成功
	private final int Start = 0, No_Net = 2, Submit = 4, Evaluate_Submit = 7, End = 5, Error = 6;
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread. The worker
	 * Runnables only post codes here and never touch views through it.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Start:
				UIHelper.showDialogForLoading(SettleActivity.this, "正在提交...", true);
				break;
			case End:
				finish();
				UIHelper.hideDialogForLoading();
				break;
			case No_Net:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
				break;
			case Submit:
				// The dialog cannot be cancelled, so the rebuild always goes through OK. OK
				// broadcasts "action.flushHistoryList" so list screens can reload, then sets the
				// flag to "1" so that the rebuild hides the settle button and may show the rating
				// form.
				new AlertDialog.Builder(SettleActivity.this).setTitle("订单结算成功！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendBroadcast(new Intent("action.flushHistoryList"));
						combineOrdersBean.setCPCO_IsDSettle("1");
						// initOrderInfo only appends, so without this every detail row would
						// appear twice after settling.
						ll.removeAllViews();
						initOrderInfo();
					}
				}).show();
				UIHelper.hideDialogForLoading();
				break;
			case Evaluate_Submit:
				// After a rating, only the form needs hiding, so no full rebuild is done here.
				new AlertDialog.Builder(SettleActivity.this).setTitle("订单评价成功！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendBroadcast(new Intent("action.flushHistoryList"));
						Evaluate_ll.setVisibility(View.GONE);
					}
				}).show();
				UIHelper.hideDialogForLoading();
				break;
			case Error:
				UIHelper.hideDialogForLoading();
				if ("5".equals(Error_Code)) {
					Toast.makeText(getApplicationContext(), "结算失败，订单尚未支付！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "提交失败！错误码：" + Error_Code, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Default rating text, sent unchanged if the driver never touches the radio group. The worker
	 * thread reads it at the moment the request is built.
	 */
	protected String EvaluateString = "好评";

	/**
	 * One listener is shared by both buttons and picks the action by view id. Each action shows
	 * the loading dialog first and then hands the network call to a new thread.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Settle_bt:
				// The request blocks on the network, so it runs on a new thread and reports back
				// only through mhandler. The loading dialog keeps a second tap out until it ends.
				mhandler.sendEmptyMessage(Start);
				new Thread(settleRunnable).start();
				break;
			case R.id.Evaluate_bt:
				mhandler.sendEmptyMessage(Start);
				new Thread(evaluateRunnable).start();
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread. It checks connectivity, then calls OrderEvaluate with the waybill,
	 * the chosen rating, the trimmed remark and a timestamp.
	 */
	private Runnable evaluateRunnable = new Runnable() {
		@Override
		public void run() {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Webservice.NetWorkStatus(manager)) {
				String order_url = Params.SERVER + "interface/order.asmx";
				String nameSpace = "http://tempuri.org/";
				String methodName = "OrderEvaluate";

				// The time is formatted once, so the "update" field and the check string below
				// carry the same value.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateNow = format.format(new Date());

				HashMap<String, Object> requestHashMap = new HashMap<String, Object>();

				requestHashMap.put("waybill", combineOrdersBean.getCPCO_Waybill());
				requestHashMap.put("content", EvaluateString);
				requestHashMap.put("remark", Evaluate_content_et.getText().toString().trim());
				requestHashMap.put("update", dateNow);
				// The check string is Webservice.getVerCode over waybill + rating + remark +
				// timestamp in that exact order. Any change to a sent field must be mirrored here,
				// or the two will not match.
				requestHashMap.put("verifyStr", Webservice.getVerCode(combineOrdersBean.getCPCO_Waybill() + EvaluateString + Evaluate_content_et.getText().toString().trim() + dateNow));
				String result = Webservice.getData(order_url, nameSpace, methodName, requestHashMap);
				// Only the reply "1" counts as success. Any other reply is kept in Error_Code and
				// shown by mhandler's Error case.
				if ("1".equals(result)) {
					// A log entry is written only after success, tagged with the driver's phone
					// from the application object.
					Webservice.addLog("手机app司机评价", "单号：" + combineOrdersBean.getCPCO_Waybill() + "，"+EvaluateString+"，备注："+Evaluate_content_et.getText().toString().trim(), userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(Evaluate_Submit);
				} else {
					Error_Code = result;
					mhandler.sendEmptyMessage(Error);
				}
			} else {
				ToastUtil.text("请开启网络连接,否则影响使用！");
				UIHelper.hideDialogForLoading();
			}
		}
	};

	
	/**
	 * Same flow as evaluateRunnable but calls DriverSettle with only the waybill and timestamp.
	 * For waybill "W1" and timestamp T, verifyStr is getVerCode("W1" + T).
	 */
	private Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Webservice.NetWorkStatus(manager)) {
				String order_url = Params.SERVER + "interface/order.asmx";
				String nameSpace = "http://tempuri.org/";
				String methodName = "DriverSettle";

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateNow = format.format(new Date());

				HashMap<String, Object> requestHashMap = new HashMap<String, Object>();

				requestHashMap.put("waybill", combineOrdersBean.getCPCO_Waybill());
				requestHashMap.put("update", dateNow);
				requestHashMap.put("verifyStr", Webservice.getVerCode(combineOrdersBean.getCPCO_Waybill() + dateNow));
				String result = Webservice.getData(order_url, nameSpace, methodName, requestHashMap);
				// On success the Submit case runs the confirmation dialog and the rebuild; any
				// other reply goes to the Error case, where "5" means the order is not yet paid.
				if ("1".equals(result)) {
					Webservice.addLog("手机app司机结算", "单号：" + combineOrdersBean.getCPCO_Waybill(), userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(Submit);
				} else {
					Error_Code = result;
					mhandler.sendEmptyMessage(Error);
				}
			} else {
				ToastUtil.text("请开启网络连接,否则影响使用！");
				UIHelper.hideDialogForLoading();
			}
		}
	};

	/**
	 * Receives the reply from the confirmation page opened with request code 0. The body takes no
	 * action, so returning from that page does not redraw this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
