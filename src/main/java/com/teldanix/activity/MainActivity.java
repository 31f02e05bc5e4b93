/*
 * Shows the main screen: a four-page ViewPager of order and personal-center fragments under a
 * bottom button bar, plus a background check of whether the logged-in phone number has an
 * electronic-contract account. onCreate sets the layout and application object, then initResource
 * reads the launch extras into static flags and builds the pages, wiring the tab buttons and pager
 * unless intent_falg is 7017. onClick and onPageSelected both lead to setButton, so the
 * highlighted button follows the page shown. CheckESignStatusRunnable runs on a worker thread and
 * hands a matching server reply to mhandler, which shows a prompt on the main thread that can open
 * WebViewActivity. The back key is intercepted to confirm before MyApplication.exit().
 */
package com.teldanix.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.teldanix.R;
import com.teldanix.ada.AbFragmentPagerAdapter;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.OrderBean;
import com.teldanix.data.Collectors;
import com.teldanix.fragment.OrderCenterFragment;
import com.teldanix.fragment.OrderHistoryFragment;
import com.teldanix.fragment.PersonalCenterFragment;
import com.teldanix.fragment.ReceivedOrdersFragment;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private TextView											 titleTv;
	private Button												 orderCenterBtn, receivedOrdersBtn, orderHistoryBtn, personalCenterBtn;
	private ViewPager											 mainFragmentVp;
	private String												 TAG	= MainActivity.class.getSimpleName();
	private MyApplication										 userInfo;
	/**
	 * The order of this list fixes the page indexes 0 to 3 that onClick and setButton use.
	 */
	public ArrayList<Fragment>									 fragments	= new ArrayList<Fragment>();
	// 订单振动
	public static  Vibrator mVibrator;
	/**
	 * Assigned in onCreate; being static, the value is shared by every MainActivity and outlives
	 * this instance.
	 */
	public static  AudioManager am;

	private TextView											 title_kefu_tv;
	/**
	 * Static, and initResource passes the current value as the getIntExtra default, so when a
	 * launch carries no such extra the value from an earlier launch is kept.
	 */
	public static int											 intent_falg,intent_falgs;
	private OrderBean											 orderBean;
	public static int											 register_falg;
	private OrientationEventListener							 mOrientationListener;
	/**
	 * Only builds the dialog; the caller must show it. Confirming calls MyApplication.exit(),
	 * while the cancel button has an empty handler and simply closes the dialog.
	 */
	private Dialog ExitDialog(Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);// 创建一个对话框
		builder.setIcon(R.drawable.logo);// 设置对话框的icon
		builder.setTitle(R.string.dialog_sysmessage);// 设置对话框的标签
		builder.setMessage(R.string.dialog_sureexit);// 设置要展示的信息
		builder.setPositiveButton(R.string.dialog_sure, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.exit();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();// 生成对话框
	}

	/**
	 * Must run after setContentView, because every view here is looked up with findViewById.
	 */
	private void initResource() {
		mVibrator = (Vibrator) getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		Intent intent = getIntent();
		orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
		intent_falg = intent.getIntExtra("intent_falg", intent_falg);
		intent_falgs = intent.getIntExtra("intent_falgs", intent_falgs);
		register_falg = intent.getIntExtra("register", register_falg);
		LogUtil.e(TAG, "intent_falg======1" + intent_falg);
		fragments.add(new OrderCenterFragment());
		fragments.add(new ReceivedOrdersFragment());
		fragments.add(new OrderHistoryFragment());
		fragments.add(new PersonalCenterFragment());
		titleTv = (TextView) findViewById(R.id.title_textview);
		titleTv.setText(R.string.orders_center);
		ImageView iv = (ImageView) findViewById(R.id.title_little_logo);
		Button back = (Button) this.findViewById(R.id.back_btn);
		title_kefu_tv = (TextView) this.findViewById(R.id.title_kefu_tv);
		iv.setVisibility(View.GONE);
		title_kefu_tv.setVisibility(View.VISIBLE);
		title_kefu_tv.setOnClickListener(this);
		back.setOnClickListener(this);
		// With 7017 the back button is hidden and the tab buttons and pager are never looked up or
		// given an adapter, so those fields stay null for this instance.
		if (intent_falg == 7017) {
			back.setVisibility(View.GONE);
		} else {
			orderCenterBtn = (Button) findViewById(R.id.order_center_button);
			receivedOrdersBtn = (Button) findViewById(R.id.received_orders_button);
			orderHistoryBtn = (Button) findViewById(R.id.order_history_button);
			personalCenterBtn = (Button) findViewById(R.id.personal_center_button);
			orderCenterBtn.setOnClickListener(this);
			receivedOrdersBtn.setOnClickListener(this);
			orderHistoryBtn.setOnClickListener(this);
			personalCenterBtn.setOnClickListener(this);
			orderCenterBtn.setBackgroundResource(R.drawable.main_btn_true);
			orderCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.order_true), null, null);
			mainFragmentVp = (ViewPager) findViewById(R.id.main_fragment_viewpager);
			AbFragmentPagerAdapter adapter = new AbFragmentPagerAdapter(
					getSupportFragmentManager(), fragments);
			mainFragmentVp.setAdapter(adapter);
			// A limit of 4 covers every other page from any position, so all four fragments stay
			// alive while the user switches pages.
			mainFragmentVp.setOffscreenPageLimit(4);
			mainFragmentVp.setOnPageChangeListener(this);
		}
		// Second pass over back visibility: 7018 forces it visible. Otherwise it changes only when
		// the shared order map holds key "3": with intent_falg 200 the button is hidden and the
		// entry removed, so a later launch no longer finds it; any other value shows the button.
		// Without the entry, the visibility from the first pass stays.
		if (intent_falg == 7018) {
			back.setVisibility(View.VISIBLE);
		} else {
			if (Collectors.getDoOrderMap().get("3") != null) {
				if (intent_falg == 200) {
					back.setVisibility(View.GONE);
					Collectors.getDoOrderMap().remove("3");
				} else {
					back.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Tab buttons only move the pager; the resulting page change calls onPageSelected, which
	 * restyles the bar.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_center_button:
			mainFragmentVp.setCurrentItem(0);
			break;
		case R.id.received_orders_button:
			mainFragmentVp.setCurrentItem(1);
			break;
		case R.id.order_history_button:
			mainFragmentVp.setCurrentItem(2);
			orderHistoryBtn.setBackgroundResource(R.drawable.main_btn_true);
			break;
		case R.id.personal_center_button:
			mainFragmentVp.setCurrentItem(3);
			break;
		case R.id.back_btn:
			// An order stored under key "3" in the shared map takes precedence over the one passed
			// in the launch intent.
			if (Collectors.getDoOrderMap().get("3") != null) {
				orderBean = (OrderBean) Collectors.getDoOrderMap().get("3");
			}
			Intent intent = new Intent(this, OrderHistoryFragment.class);
			Bundle b = new Bundle();
			b.putSerializable("orderBean", orderBean);
			intent.putExtras(b);
			// Returns result code 7016 with the chosen order in "orderBean" to the activity that
			// started this one, then closes.
			MainActivity.this.setResult(7016, intent);
			this.finish();
			LogUtil.e(TAG, "走");
			break;
		case R.id.title_kefu_tv:
			// Dials the number from the service_phone_num string resource directly with
			// ACTION_CALL.
			Uri uri = Uri.parse("tel:" + getResources().getString(R.string.service_phone_num));
			Intent intentPhone = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intentPhone);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be assigned before the check thread starts at the end of onCreate, since that
		// runnable reads userInfo.loginphone.
		userInfo = (MyApplication) getApplicationContext();
		LogUtil.e(TAG, TAG);
		initResource();
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The callback ignores every reading; the listener is enabled only when the device can
		// report orientation and is disabled again in onDestroy.
		mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(int rotation) {		
			}
		};
		if (mOrientationListener.canDetectOrientation()) {
			mOrientationListener.enable(); 
		}
		
		// The network call runs on its own thread so the main thread is not blocked; its outcome
		// comes back through mhandler.
		new Thread(CheckESignStatusRunnable).start();
	}

	private boolean isClsRunning(String cls) {
		ActivityManager am = (ActivityManager) getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
		Boolean isClsRunning = false;
		for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
			taskInfo.topActivity.getClassName();
			// 判断这个名称是否相同
			if (taskInfo.topActivity.getClassName().equals(cls)) {
				// 相同时将该任务移到前台
				am.moveTaskToFront(taskInfo.id, 0);
				isClsRunning = true;
				break;
			}
		}
		return isClsRunning;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOrientationListener.disable();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back (repeat count 0) opens the exit dialog and is consumed;
		// held-key repeats and every other key return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitDialog(MainActivity.this).show();
			return true;
		}

		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Runs for swipes as well as button taps, keeping the title and bar in step with the
		// visible page.
		setButton(position);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * position is a page index from 0 to 3, matching the fragments order. Other values change nothing.
	 * The customer-service text shows only on page 0.
	 */
	protected void setButton(int position) {
		// Each case gives one button the true background and icon and the other three the false
		// ones, so exactly one button looks selected; it also sets the title text.
		switch (position) {
		case 0:
			title_kefu_tv.setVisibility(View.VISIBLE);
			titleTv.setText(R.string.orders_center);
			orderCenterBtn.setBackgroundResource(R.drawable.main_btn_true);
			orderCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.order_true), null, null);
			receivedOrdersBtn.setBackgroundResource(R.drawable.main_btn_false);
			receivedOrdersBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.received_false), null, null);
			orderHistoryBtn.setBackgroundResource(R.drawable.main_btn_false);
			orderHistoryBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.order_history_false), null, null);
			personalCenterBtn.setBackgroundResource(R.drawable.main_btn_false);
			personalCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.personal_false), null, null);
			break;
		case 1:
			title_kefu_tv.setVisibility(View.GONE);
			titleTv.setText(R.string.received_orders);
			receivedOrdersBtn.setBackgroundResource(R.drawable.main_btn_true);
			receivedOrdersBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.received_true), null, null);
			orderCenterBtn.setBackgroundResource(R.drawable.main_btn_false);
			orderCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.order_false), null, null);
			orderHistoryBtn.setBackgroundResource(R.drawable.main_btn_false);
			orderHistoryBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.order_history_false), null, null);
			personalCenterBtn.setBackgroundResource(R.drawable.main_btn_false);
			personalCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.personal_false), null, null);
			break;
		case 2:
			title_kefu_tv.setVisibility(View.GONE);
			titleTv.setText(R.string.order_historys);
			orderHistoryBtn.setBackgroundResource(R.drawable.main_btn_true);
			orderHistoryBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.order_history_true), null, null);
			orderCenterBtn.setBackgroundResource(R.drawable.main_btn_false);
			orderCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.order_false), null, null);
			receivedOrdersBtn.setBackgroundResource(R.drawable.main_btn_false);
			receivedOrdersBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.received_false), null, null);
			personalCenterBtn.setBackgroundResource(R.drawable.main_btn_false);
			personalCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.personal_false), null, null);
			break;
		case 3:
			title_kefu_tv.setVisibility(View.GONE);
			titleTv.setText(R.string.personal_centers);
			personalCenterBtn.setBackgroundResource(R.drawable.main_btn_true);
			personalCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.personal_true), null, null);
			orderCenterBtn.setBackgroundResource(R.drawable.main_btn_false);
			orderCenterBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.order_false), null, null);
			orderHistoryBtn.setBackgroundResource(R.drawable.main_btn_false);
			orderHistoryBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.order_history_false), null, null);
			receivedOrdersBtn.setBackgroundResource(R.drawable.main_btn_false);
			receivedOrdersBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.received_false), null, null);
			break;
		}

	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may build dialogs, which the worker thread cannot do.
	 */
	Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The server reply can arrive after the user has left, so no dialog is shown on a
			// finishing or destroyed activity.
			if (isFinishing() || isDestroyed())
				return;
			String sign = msg.getData().getString("key");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this)
			.setTitle("温馨提示：")
			.setMessage("平台已启用电子合同，去开通账号？")
			.setCancelable(false)
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int whichButton) 
				{
					dlg.dismiss();
				} 
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{		
				@Override
				public void onClick(DialogInterface dialog, int which) 					
				{
					Intent intent = new Intent();
					// Decodes what the runnable encoded, so the query string is the raw reply: a
					// reply "loginX" gives Params.SERVER + "RegisterSign.aspx?loginX".
					intent.putExtra("url", Params.SERVER+"RegisterSign.aspx?"+Uri.decode(sign));
					intent.putExtra("title", "开通电子签名");
					intent.setClass(MainActivity.this, WebViewActivity.class);
					startActivityForResult(intent, 12); 
					
				}
			});
			alertDialog.show();
		};
	};
	
	// 检查签名是否申请了电子合同
	private Runnable CheckESignStatusRunnable = new Runnable() {
		// Does nothing offline. Otherwise it sends the login phone as the "name" header to the
		// CheckESignStatus call and prompts only when the reply starts with "login".
		public void run() {
			if (!Webservice.NetWorkStatus((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
				return;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime=sdf.format(new Date());
			HashMap header = new HashMap<String, String>();
			header.put("name", userInfo.loginphone);
			String result = Webservice.getData(Params.SERVER + "Interface/Login.asmx", "http://tempuri.org/", "CheckESignStatus", header);
			if (result.startsWith("login"))
			{
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				// Stored under "key", the name handleMessage reads back.
				b.putString("key", Uri.encode(result));
				msg.setData(b);
				mhandler.sendMessage(msg);
			}
		}
	};
			private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
				}
			};
	
}
