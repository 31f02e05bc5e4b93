/*
 * The last page of a multi-page vehicle-information form. It shows whether each of eleven document
 * photos in the shared application vehicle record already has a stored URL, lets the user pick a
 * new picture for any of them, and sends the whole record to the server. onCreate sets userInfo
 * and then calls initResource, which reads the vehicle from MyApplication and wires every button
 * to onClick. Each upload button opens SelectPicActivity with its own request code, and
 * onActivityResult writes the returned imageUrl into the same vehicle object. The finish button
 * runs subRunnable on a new thread, which posts Start, Submit or Error to mhandler.
 */
package com.teldanix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.VehicleBean;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;
import com.teldanix.view.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 车辆信息补全 第四页
 */
public class DataPerfectFourActivity extends BaseActivity {
	private String TAG = "DataPerfectOneActivity";
	private Intent intent = null;
	/**
	 * Read in initResource from the "param" extra, and 0 when the starting intent has no such
	 * extra.
	 */
	private int intent_flag;
	private Map<String, Object> submitMap = new HashMap<String,Object>();
	
	/**
	 * The application object, cast in onCreate before initResource runs, whose vehicle field is
	 * the record shared between the form pages.
	 */
	private MyApplication userInfo;
	/**
	 * The same object as userInfo.vehicle after initResource: onActivityResult changes its URL
	 * fields and subRunnable serializes it, so edits made on other pages and on this one are sent
	 * together.
	 */
	private VehicleBean vehicle;
	
	/**
	 * Written by the submit thread just before it sends Error, and read by mhandler to build the
	 * toast text.
	 */
	protected String ErrorCode;
	/**
	 * Message codes handled by mhandler; only 0, 4 and 6 are used here.
	 */
	private final int Start = 0;
	private final int Submit = 4;
	private final int Error = 6;
	
	/**
	 * Request codes for the picker screen, also set as the intent's flags and "flag" extra in
	 * onClick and matched in onActivityResult. Head policy is 1008 and trailer
	 * policy is 1007, which is not the on-screen order.
	 */
	private final int user_id_card = 1001;
	private final int user_driving_licence = 1002;
	private final int head_car_licences = 1003;
	private final int trailer_car_licences = 1004;
	private final int certified_licences = 1005;
	private final int user_transport = 1006;
	private final int trailer_policy = 1007;
	private final int head_policy = 1008;
	private final int cargo_insurance = 1009;
	private final int business_license = 1010;
	private final int road_permitp = 1011;
	
	/**
	 * Created with no Looper argument while the activity is constructed, so its messages are
	 * handled on that thread's looper rather than on the submit thread.
	 */
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Start:
				UIHelper.showDialogForLoading(DataPerfectFourActivity.this,
						"正在提交...", true);
				break;
			case Error:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(), ""
						+ ErrorCode, Toast.LENGTH_SHORT).show();
				break;
			// On success the handler first hides the loading dialog, then stores vehicle back into
			// the application object so the other pages read the submitted record.
			case Submit:
				UIHelper.hideDialogForLoading();
				userInfo.vehicle = vehicle;
				AlertDialog.Builder builder = new AlertDialog.Builder(DataPerfectFourActivity.this);			
		    	// The dialog cannot be cancelled, so the page closes only through its confirm
		    	// button.
		    	builder.setTitle("已成功提交您的资料，等待系统审核！").setCancelable(false)
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	finish();
		                }
		            })
		            .show();
				break;
			}
		}
		
	};


	/**
	 * Left empty: the layout is set in onCreate and the views are bound in initResource.
	 */
	public void setContentView() {
	}

	
	public void findViews() {
	}


	public void getData() {
			
	}


	public void showContent() {
	}


	/**
	 * Needs userInfo to be set and the layout to be inflated first, because it reads
	 * userInfo.vehicle and looks up every view by id. It also needs a vehicle record to be
	 * present, because the first field check dereferences it.
	 */
	private void initResource() {
		ActivityCollector.activitie1.add(this);
		intent = getIntent();
		intent_flag = intent.getIntExtra("param", 0);
		
		vehicle = userInfo.vehicle;
		((TextView) findViewById(R.id.title_textview))
		.setText(R.string.title_activity_data_perfect_four);
		//身份证
		user_id_card_sumit_btn = (Button) findViewById(R.id.user_id_card_sumit_btn);
		user_id_card_sumit_tv = (TextView) findViewById(R.id.user_id_card_sumit_tv);
		user_id_card_sumit_btn.setOnClickListener(this);
		// A field counts as uploaded only when it is not null, not empty and not the literal text
		// "null". For example, a field holding "null" leaves the default labels. The equals calls
		// are made on the string literals, so a null field fails only the last test and does not
		// throw.
		if(!"null".equals(vehicle.getCPV_IDP()) && !"".equals(vehicle.getCPV_IDP()) && vehicle.getCPV_IDP() != null){
			user_id_card_sumit_btn.setText("重新上传");
			user_id_card_sumit_tv.setText("已上传");
			user_id_card_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//驾驶证
		user_driving_licence_sumit_btn = (Button) findViewById(R.id.user_driving_licence_sumit_btn);
		user_driving_licence_sumit_tv = (TextView) findViewById(R.id.user_driving_licence_sumit_tv);
		user_driving_licence_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_DLicenceP()) && !"".equals(vehicle.getCPV_DLicenceP()) && vehicle.getCPV_DLicenceP() != null){
			user_driving_licence_sumit_btn.setText("重新上传");
			user_driving_licence_sumit_tv.setText("已上传");
			user_driving_licence_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//车头行驶
		head_car_licences_sumit_btn = (Button) findViewById(R.id.head_car_licences_sumit_btn);
		head_car_licences_sumit_tv = (TextView) findViewById(R.id.head_car_licences_sumit_tv);
		head_car_licences_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_HLicenseP()) && !"".equals(vehicle.getCPV_HLicenseP()) && vehicle.getCPV_HLicenseP() != null){
			head_car_licences_sumit_btn.setText("重新上传");
			head_car_licences_sumit_tv.setText("已上传");
			head_car_licences_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//挂车行驶
		trailer_car_licences_sumit_btn = (Button) findViewById(R.id.trailer_car_licences_sumit_btn);
		trailer_car_licences_sumit_tv = (TextView) findViewById(R.id.trailer_car_licences_sumit_tv);
		trailer_car_licences_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_TLicenseP()) && !"".equals(vehicle.getCPV_TLicenseP()) && vehicle.getCPV_TLicenseP() != null){
			trailer_car_licences_sumit_btn.setText("重新上传");
			trailer_car_licences_sumit_tv.setText("已上传");
			trailer_car_licences_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//从业资格证
		certified_licences_sumit_btn = (Button) findViewById(R.id.certified_licences_sumit_btn);
		certified_licences_sumit_tv = (TextView) findViewById(R.id.certified_licences_sumit_tv);
		certified_licences_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_QCodeP()) && !"".equals(vehicle.getCPV_QCodeP()) && vehicle.getCPV_QCodeP() != null){
			certified_licences_sumit_btn.setText("重新上传");
			certified_licences_sumit_tv.setText("已上传");
			certified_licences_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//道路运输
		user_transport_sumit_btn = (Button) findViewById(R.id.user_transport_sumit_btn);
		user_transport_sumit_tv = (TextView) findViewById(R.id.user_transport_sumit_tv);
		user_transport_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_RoadPermitP()) && !"".equals(vehicle.getCPV_RoadPermitP()) && vehicle.getCPV_RoadPermitP() != null){
			user_transport_sumit_btn.setText("重新上传");
			user_transport_sumit_tv.setText("已上传");
			user_transport_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//车头保险
		head_policy_sumit_btn = (Button) findViewById(R.id.head_policy_sumit_btn);
		head_policy_sumit_tv = (TextView) findViewById(R.id.head_policy_sumit_tv);
		head_policy_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_HPolicyP()) && !"".equals(vehicle.getCPV_HPolicyP()) && vehicle.getCPV_HPolicyP() != null){
			head_policy_sumit_btn.setText("重新上传");
			head_policy_sumit_tv.setText("已上传");
			head_policy_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//挂车保险
		trailer_policy_sumit_btn = (Button) findViewById(R.id.trailer_policy_sumit_btn);
		trailer_policy_sumit_tv = (TextView) findViewById(R.id.trailer_policy_sumit_tv);
		trailer_policy_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_TPolicyP()) && !"".equals(vehicle.getCPV_TPolicyP()) && vehicle.getCPV_TPolicyP() != null){
			trailer_policy_sumit_btn.setText("重新上传");
			trailer_policy_sumit_tv.setText("已上传");
			trailer_policy_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//货运险
		cargo_insurance_sumit_btn = (Button) findViewById(R.id.cargo_insurance_sumit_btn);
		cargo_insurance_sumit_tv = (TextView) findViewById(R.id.cargo_insurance_sumit_tv);
		cargo_insurance_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_CargoInsurance()) && !"".equals(vehicle.getCPV_CargoInsurance()) && vehicle.getCPV_CargoInsurance() != null){
			cargo_insurance_sumit_btn.setText("重新上传");
			cargo_insurance_sumit_tv.setText("已上传");
			cargo_insurance_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//营业执照
		business_license_sumit_btn = (Button) findViewById(R.id.business_license_sumit_btn);
		business_license_sumit_tv = (TextView) findViewById(R.id.business_license_sumit_tv);
		business_license_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_BusinessLicense()) && !"".equals(vehicle.getCPV_BusinessLicense()) && vehicle.getCPV_BusinessLicense() != null){
			business_license_sumit_btn.setText("重新上传");
			business_license_sumit_tv.setText("已上传");
			business_license_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
		//道路运输许可证
		road_permitp_sumit_btn = (Button) findViewById(R.id.road_permitp_sumit_btn);
		road_permitp_sumit_tv = (TextView) findViewById(R.id.road_permitp_sumit_tv);
		road_permitp_sumit_btn.setOnClickListener(this);
		if(!"null".equals(vehicle.getCPV_TransportLicense()) && !"".equals(vehicle.getCPV_TransportLicense()) && vehicle.getCPV_TransportLicense() != null){
			road_permitp_sumit_btn.setText("重新上传");
			road_permitp_sumit_tv.setText("已上传");
			road_permitp_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
		}
	
		// The previous and finish buttons are looked up here and wired after the audit check
		// below.
		data_perfect_four_last = (Button) findViewById(R.id.data_perfect_four_last);
		data_perfect_four_finish = (Button) findViewById(R.id.data_perfect_four_finish);
		
		// When the record's audit flag is "1", all eleven buttons are relabelled to view. This
		// overrides the re-upload labels set above, so it has to come after the per-row blocks. In
		// the same state, onClick closes the page without submitting.
		if("1".equals(userInfo.vehicle.getCPV_Audit())){
			user_id_card_sumit_btn.setText("查看");
			user_driving_licence_sumit_btn.setText("查看");
			head_car_licences_sumit_btn.setText("查看");
			trailer_car_licences_sumit_btn.setText("查看");
			head_policy_sumit_btn.setText("查看");
			certified_licences_sumit_btn.setText("查看");
			user_transport_sumit_btn.setText("查看");
			trailer_policy_sumit_btn.setText("查看");
			cargo_insurance_sumit_btn.setText("查看");
			business_license_sumit_btn.setText("查看");
			road_permitp_sumit_btn.setText("查看");
		}
		
		data_perfect_four_last.setOnClickListener(this);
		data_perfect_four_finish.setOnClickListener(this);
		
	
		data_perfect_four_last.setText("上一步");
		data_perfect_four_finish.setText("完成");
	}

	private Button user_id_card_sumit_btn; 
	private TextView user_id_card_sumit_tv; 
	private Button user_driving_licence_sumit_btn; 
	private TextView user_driving_licence_sumit_tv; 
	private Button head_car_licences_sumit_btn; 
	private TextView head_car_licences_sumit_tv;
	private Button trailer_car_licences_sumit_btn; 
	private TextView trailer_car_licences_sumit_tv;
	private Button certified_licences_sumit_btn; 
	private TextView certified_licences_sumit_tv;
	private Button user_transport_sumit_btn; 
	private TextView user_transport_sumit_tv;
	private Button head_policy_sumit_btn; 
	private TextView head_policy_sumit_tv;
	private Button trailer_policy_sumit_btn; 
	private TextView trailer_policy_sumit_tv;
	private Button cargo_insurance_sumit_btn; 
	private TextView cargo_insurance_sumit_tv;
	private Button business_license_sumit_btn; 
	private TextView business_license_sumit_tv;
	private Button road_permitp_sumit_btn; 
	private TextView road_permitp_sumit_tv;
	private Button data_perfect_four_last; // 上一步按钮
	private Button data_perfect_four_finish; // 完成按钮

	
	/**
	 * Page three is started and this page is finished, so both the previous button and the back
	 * key replace this page instead of going back to an earlier instance.
	 */
	private void backDismiss(){
		Intent intent_3 = new Intent(DataPerfectFourActivity.this,
			          DataPerfectThreeActivity.class);
				startActivityForResult(intent_3, 0);
				finish();
	}
	
	@Override
	public void onClick(View v) {
		// The base class's click handling runs before this page's own switch.
		super.onClick(v);
		// The picker intent is built on every click, but only the upload cases use it. The "from"
		// extra is the same for every document.
		Intent intent = new Intent(DataPerfectFourActivity.this,SelectPicActivity.class);
		intent.putExtra("from", "data");
		switch (v.getId()) {
		case R.id.data_perfect_four_last: // 上一步
			backDismiss();
			break;
		case R.id.data_perfect_four_finish:
			// An audited record closes the page without sending anything. Otherwise the submit
			// runs on a new thread because the server call blocks.
			if("1".equals(userInfo.vehicle.getCPV_Audit())){
				finish();
			} else {
				new Thread(subRunnable).start();
			}
			break;
		case R.id.user_id_card_sumit_btn:
			// The same code serves as the intent flags, as the "flag" extra and as the request
			// code. The picker also receives the current stored URL, which may be null or "null".
			intent.setFlags(user_id_card);
			intent.putExtra("flag", user_id_card);
			intent.putExtra("url", vehicle.getCPV_IDP());
			startActivityForResult(intent, user_id_card);
			break;
		case R.id.user_driving_licence_sumit_btn:
			intent.setFlags(user_driving_licence);
			intent.putExtra("flag", user_driving_licence);
			intent.putExtra("url", vehicle.getCPV_DLicenceP());
			startActivityForResult(intent, user_driving_licence);
			break;
		case R.id.head_car_licences_sumit_btn:
			intent.setFlags(head_car_licences);
			intent.putExtra("flag", head_car_licences);
			intent.putExtra("url", vehicle.getCPV_HLicenseP());
			startActivityForResult(intent, head_car_licences);
			break;
		// The cases are not in the order of the request codes. Each button is matched by its view
		// id, so the order does not matter.
		case R.id.user_transport_sumit_btn:
			intent.setFlags(user_transport);
			intent.putExtra("flag", user_transport);
			intent.putExtra("url", vehicle.getCPV_RoadPermitP());
			startActivityForResult(intent, user_transport);
			break;
		case R.id.trailer_car_licences_sumit_btn:
			intent.setFlags(trailer_car_licences);
			intent.putExtra("flag", trailer_car_licences);
			intent.putExtra("url", vehicle.getCPV_TLicenseP());
			startActivityForResult(intent, trailer_car_licences);
			break;
		case R.id.certified_licences_sumit_btn:
			intent.setFlags(certified_licences);
			intent.putExtra("flag", certified_licences);
			intent.putExtra("url", vehicle.getCPV_QCodeP());
			startActivityForResult(intent, certified_licences);
			break;
		case R.id.head_policy_sumit_btn:
			intent.setFlags(head_policy);
			intent.putExtra("flag", head_policy);
			intent.putExtra("url", vehicle.getCPV_HPolicyP());
			startActivityForResult(intent, head_policy);
			break;
		case R.id.trailer_policy_sumit_btn:
			intent.setFlags(trailer_policy);
			intent.putExtra("flag", trailer_policy);
			intent.putExtra("url", vehicle.getCPV_TPolicyP());
			startActivityForResult(intent, trailer_policy);
			break;
		case R.id.cargo_insurance_sumit_btn:
			intent.setFlags(cargo_insurance);
			intent.putExtra("flag", cargo_insurance);
			intent.putExtra("url", vehicle.getCPV_CargoInsurance());
			startActivityForResult(intent, cargo_insurance);
			break;
		case R.id.business_license_sumit_btn:
			intent.setFlags(business_license);
			intent.putExtra("flag", business_license);
			intent.putExtra("url", vehicle.getCPV_BusinessLicense());
			startActivityForResult(intent, business_license);
			break;
		case R.id.road_permitp_sumit_btn:
			intent.setFlags(road_permitp);
			intent.putExtra("flag", road_permitp);
			intent.putExtra("url", vehicle.getCPV_TransportLicense());
			startActivityForResult(intent, road_permitp);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 接收上传后返回的图片地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, leaves the
		// stored URLs and labels unchanged.
		if (resultCode == RESULT_OK) {
			// The request code says which document was picked. It is the same constant that
			// onClick passed to startActivityForResult.
			switch (requestCode) {
			
			case user_id_card:
				// The returned URL goes straight into the shared vehicle record. It reaches the
				// server only when the finish button submits the whole record.
				vehicle.setCPV_IDP(data.getStringExtra("imageUrl"));
				user_id_card_sumit_btn.setText("重新上传");
				user_id_card_sumit_tv.setText("已上传");
				user_id_card_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case user_driving_licence:
				vehicle.setCPV_DLicenceP(data.getStringExtra("imageUrl"));
				user_driving_licence_sumit_btn.setText("重新上传");
				user_driving_licence_sumit_tv.setText("已上传");
				user_driving_licence_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case head_car_licences:
				vehicle.setCPV_HLicenseP(data.getStringExtra("imageUrl"));
				head_car_licences_sumit_btn.setText("重新上传");
				head_car_licences_sumit_tv.setText("已上传");
				head_car_licences_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case trailer_car_licences:
				vehicle.setCPV_TLicenseP(data.getStringExtra("imageUrl"));
				trailer_car_licences_sumit_btn.setText("重新上传");
				trailer_car_licences_sumit_tv.setText("已上传");
				trailer_car_licences_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case certified_licences:
				vehicle.setCPV_QCodeP(data.getStringExtra("imageUrl"));
				certified_licences_sumit_btn.setText("重新上传");
				certified_licences_sumit_tv.setText("已上传");
				certified_licences_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case user_transport:
				vehicle.setCPV_RoadPermitP(data.getStringExtra("imageUrl"));
				user_transport_sumit_btn.setText("重新上传");
				user_transport_sumit_tv.setText("已上传");
				user_transport_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case trailer_policy:
				vehicle.setCPV_TPolicyP(data.getStringExtra("imageUrl"));
				trailer_policy_sumit_btn.setText("重新上传");
				trailer_policy_sumit_tv.setText("已上传");
				trailer_policy_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case head_policy:
				vehicle.setCPV_HPolicyP(data.getStringExtra("imageUrl"));
				head_policy_sumit_btn.setText("重新上传");
				head_policy_sumit_tv.setText("已上传");
				head_policy_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case cargo_insurance:
				vehicle.setCPV_CargoInsurance(data.getStringExtra("imageUrl"));
				cargo_insurance_sumit_btn.setText("重新上传");
				cargo_insurance_sumit_tv.setText("已上传");
				cargo_insurance_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
				
			case business_license:
				vehicle.setCPV_BusinessLicense(data.getStringExtra("imageUrl"));
				business_license_sumit_btn.setText("重新上传");
				business_license_sumit_tv.setText("已上传");
				business_license_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			case road_permitp:
				vehicle.setCPV_TransportLicense(data.getStringExtra("imageUrl"));
				road_permitp_sumit_btn.setText("重新上传");
				road_permitp_sumit_tv.setText("已上传");
				road_permitp_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
				break;
			}
		}
	}
	 /**
	  * The order matters: the layout must be set and userInfo assigned before initResource looks
	  * up views and reads the vehicle.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_data_perfect_four);
			userInfo = (MyApplication) getApplicationContext();
			initResource();
		}
	/**
	 * 手机返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press, with repeat count 0, goes to page three; repeats
		// while the key is held do nothing. Both branches return false, and super.onKeyDown is not
		// called.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backDismiss();
			return false;
		}
		return false;
	}
	/**
	 * 提交线程
	 */
	private Runnable subRunnable = new Runnable() {

		@Override
		public void run() {
			// Gives this worker thread a looper so the Toast in the offline branch can be created
			// here. Each tap on finish starts a new thread, so prepare runs once per thread.
			Looper.prepare();
			// Start is posted before the network check, so the loading dialog appears even when
			// offline. The offline branch hides it directly from this thread.
			mhandler.sendEmptyMessage(Start);
			// 检查网络
			if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
				
				// The same timestamp string is sent as "update" and is also used to build the
				// verification string.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timeStr = df.format(new Date());
				HashMap<String, String> map = new HashMap<String, String>();
				// The single vehicle record is wrapped in brackets to form a one-element JSON
				// array, for example "[{...}]".
				String json = "[" + JsonHelper.toJSON(vehicle).toString() + "]";
				map.put("json", json);
				map.put("update", timeStr);

				// The verification string is computed over json followed by timeStr, exactly as
				// both are placed in the map. Changing either value after this line would make
				// what is sent differ from what was signed.
				String verCode = Webservice.getVerCode(json + timeStr);
				map.put("verifyStr",verCode);
				
				// Calls UpdateDriverInfo2 on the Login.asmx service with the three parameters. The
				// reply is compared as a string code: "1" for success, "6" and "7" for the two
				// known refusals, and anything else shown with its code, so "3" gives
				// "提交失败！错误码：3".
				String result = Webservice.getData(Params.SERVER+"interface/Login.asmx", "http://tempuri.org/","UpdateDriverInfo2", map);
				if ("1".equals(result)) {
					// A successful submit is logged with the full JSON and the driver's phone
					// number before the success dialog is requested.
					Webservice.addLog("手机app修改信息", json, userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(Submit);
				} else if ("6".equals(result)) {
					// ErrorCode is set before the message is sent, so the handler reads the new
					// text when it builds the toast.
					ErrorCode = "车辆信息已审核，不能修改资料！";
					mhandler.sendEmptyMessage(Error);
				}else if ("7".equals(result)) {
					ErrorCode = "车头号已经与其他账号绑定！";
					mhandler.sendEmptyMessage(Error);
				} else {
					ErrorCode = "提交失败！错误码：" + result;
					mhandler.sendEmptyMessage(Error);
				}

			} else {
				Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
				UIHelper.hideDialogForLoading();
			}

		}
	};
	
}
