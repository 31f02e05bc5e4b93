/*
 * Drives the login screen: it checks the typed phone number and password, then runs a two-step
 * server login on worker threads and reports each outcome to a main-thread Handler as a string
 * under the Bundle key "value". LoginRunnable sends the credentials and, on a JSON reply, stores
 * user and vehicle beans on the shared MyApplication object. UpdateIMSIRunnable runs only after an
 * "action.loginchecked" broadcast brings a code, and its "200" reply is the one place that sends
 * LOGIN_SUCCESS. onResume requests the SMS-receive permission and, once it is granted, stores the
 * device ID that signs the second step.
 */
package com.teldanix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.UserBean;
import com.teldanix.bean.VehicleBean;
import com.teldanix.bean.VersionBean;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.OnlineService;
import com.teldanix.service.Params;
import com.teldanix.service.SMSReceiver;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;
import com.teldanix.util.LogUtil;
import com.teldanix.util.MD5;
import com.teldanix.util.PhoneInfoUtils;
import com.teldanix.util.SPUtils;
import com.teldanix.util.ToastUtil;
import com.teldanix.util.Util;
import com.teldanix.view.AlphaTextView;
import com.teldanix.view.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity{
	/**
	 * Keys into loginMap; the UI thread writes them in submit and LoginRunnable and
	 * UpdateIMSIRunnable read them on worker threads.
	 */
	public static String PHONE_NUM = "account";
	public static String PASSWORD = "password";
	public static String TYPE = "type";
	public static String SOURCE = "source";
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	private static final String ACTION_SMS_SEND = "lab.demo.sms.send";
	private static final String ACTION_SMS_DELIVERY = "lab.demo.sms.delivery";
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
	 * carrying any other code.
	 */
	private static final int REQUEST = 10001; //请求码
	private SMSReceiver smsReceiver;
	private LayoutInflater inflater;
	private AlertDialog dialog;
	private Button loginBtn;
	private EditText login_id_editText;
	private EditText login_password_editText;
	private AlphaTextView tv_user_protocol;
	private AlphaTextView tv_privacy_protocol;

	private MyApplication userInfo;
	/**
	 * Code taken from the "action.loginchecked" broadcast and sent with the device hash in
	 * UpdateIMSIRunnable; it stays null until that broadcast arrives.
	 */
	private String dac;
	private String dachash;

	private Dialog phoneCallDialog;
	/**
	 * Name of the private preferences file where LOGIN_SUCCESS saves the username and head number.
	 */
	private final String PREFERENCE_NAME = "survey";
	private String TAG="LoginActivity";

	/**
	 * Written on the UI thread before LoginRunnable starts, so each login reads the values from
	 * the latest button press.
	 */
	private Map<String,Object> loginMap = new HashMap<String,Object>();
	private final int BEGIN = 1;
	private final int LOGIN_FAIL = 4002;
	private final int LOGIN_TIMEOUT = 4001;
	private final int LOGIN_SUCCESS = 4000;

	private BroadcastReceiver doingReceiver;

	private String oldVersionName = "";
	private int oldVersion = 0;
	private VersionBean res;

	private String[] PERMISSIONS_STORAGE = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_SMS
	};


	/**
	 * Binds the views and click listeners. Each listener goes to this activity's onClick, so a new
	 * clickable view needs a matching case there.
	 */
	private void initResource() {
		// A missing extra counts as 1, so only a caller that passes first_flag 0 skips the
		// auto-login check below.
		int first_flag = getIntent().getIntExtra("first_flag", 1);
		inflater = LayoutInflater.from(this.getApplicationContext());
		login_id_editText = (EditText) findViewById(R.id.login_id_editText);
		login_password_editText = (EditText) findViewById(R.id.login_password_editText);
		loginBtn = (Button) findViewById(R.id.login_login_button);
		loginBtn.setOnClickListener(this);
		tv_privacy_protocol = (AlphaTextView)findViewById(R.id.tv_privacy_protocol);
		tv_privacy_protocol.setOnClickListener(this);
		tv_user_protocol = (AlphaTextView)findViewById(R.id.tv_user_protocol);
		tv_user_protocol.setOnClickListener(this);
		TextView forget_password_tv = (TextView) findViewById(R.id.forget_password_tv);
		forget_password_tv.setOnClickListener(this);
		TextView register_tv = (TextView) findViewById(R.id.register_tv);
		register_tv.setOnClickListener(this);
		//已登录时自动进入主界面
		if (first_flag != 0) {
			// A stored "login" flag of true skips the form and opens MainActivity with intent_falg
			// 100.
			boolean isAutoLogin = (Boolean) SPUtils.get(this, "login", false);
			if (isAutoLogin) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("intent_falg", 100);
				startActivity(intent);
				ActivityCollector.removeActivity(LoginActivity.this);
			}
		}
	}

	private void submit(String loginphone,String passwd) {

	   // Overwrites the previous attempt's values before the worker thread reads them, so they
	   // have to be written before start() is called.
	   loginMap.put(PHONE_NUM, loginphone);
	   loginMap.put(PASSWORD,passwd);
		new Thread(LoginRunnable).start();
	}


	@Override
	public void onClick(View v) {
		// Every branch that leaves the login form uses request code 0. The login case does its own
		// checks before any network call.
		switch (v.getId()) {
			// 忘记密码
			case R.id.forget_password_tv:
				Intent intent1 = new Intent();
				intent1.setClass(LoginActivity.this, ForgetPwdActivity.class);
				this.startActivityForResult(intent1, 0);
				break;
			// 登陆
			case R.id.login_login_button:
				String id = login_id_editText.getText().toString();
				String pwd = login_password_editText.getText().toString();
				// The button stays disabled until a failure message in mUIHandlerNew enables it
				// again. On success the activity finishes instead.
				loginBtn.setClickable(false);
				// The "BEGIN" message shows the loading dialog before validation, so each failure
				// branch below has to send a message that hides it again.
				Message  msg= new Message();
				Bundle data = new Bundle();
				data.putString("value","BEGIN");
				msg.setData(data);
				mUIHandlerNew.sendMessage(msg);
		        // The phone number is checked before the password. For example, a bad phone number
		        // with a bad password shows only the "4004" phone-format toast.
		        if (Util.verifPhone(id)){
					if(Util.verifPsw(pwd)){

						// 网络检测
						if (Util.checkNet(getApplicationContext())) {
							submit(id,pwd);
						}else {
							// With no network this hides the dialog here, and the LOGIN_TIMEOUT
							// message then enables the button and shows the timeout toast.
							UIHelper.hideDialogForLoading();
							Message msgnet = new Message();
							Bundle datanet = new Bundle();
							datanet.putString("value", "LOGIN_TIMEOUT");
							msgnet.setData(datanet);
							mUIHandlerNew.sendMessage(msgnet);
						}
					}else {
						Message msg4003 = new Message();
						Bundle data4003 = new Bundle();
						data4003.putString("value", "4003");
						msg4003.setData(data4003);
						mUIHandlerNew.sendMessage(msg4003);
					}
				}else{
					Message msg4004 = new Message();
					Bundle data4004 = new Bundle();
					data4004.putString("value", "4004");
					msg4004.setData(data4004);
					mUIHandlerNew.sendMessage(msg4004);
		        }
				break;

			// 注册
			case R.id.register_tv:
				Intent intent2 = new Intent();
				intent2.setClass(LoginActivity.this, RegisterActivity.class);
				this.startActivityForResult(intent2,0);
				break;
			// Both protocol links open WebViewActivity with a fixed URL and a title passed as
			// extras.
			case R.id.tv_user_protocol:
				Intent intentp = new Intent(LoginActivity.this,WebViewActivity.class);
				intentp.putExtra("url","http://www.app-site.example/Protocol/Registration.html");
				intentp.putExtra("title","注册协议");
				startActivityForResult(intentp,0);
				break;

			case R.id.tv_privacy_protocol:
				Intent intent3 = new Intent(LoginActivity.this,WebViewActivity.class);
				intent3.putExtra("url","http://www.app-site.example/Protocol/private.html");
				intent3.putExtra("title","隐私政策");
				startActivityForResult(intent3,0);
				break;
            default:
				break;
        }
    }
			

	/**
	 * 处理登录过程中的界面提示
	 */
	Handler mUIHandlerNew = new Handler() {
		// Runs on the main thread and maps each "value" string to dialog, button and toast
		// changes. Worker threads send these messages because they must not touch views directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String  value = data.getString("value");
			switch (value){
				case "BEGIN":
				// The default label shares the "BEGIN" branch, so any string not listed here also
				// shows the loading dialog.
				default:
					UIHelper.showDialogForLoading(LoginActivity.this,"正在登录...",false);
					break;
				case "LOGIN_FAIL":
					UIHelper.hideDialogForLoading();
					loginBtn.setClickable(true);
					ToastUtil.text("用户名和密码不匹配！");
					break;
				case "4003":
					UIHelper.hideDialogForLoading();
					loginBtn.setClickable(true);
					ToastUtil.text("密码格式错误！");
					break;
				case "4004":
					UIHelper.hideDialogForLoading();
					loginBtn.setClickable(true);
					ToastUtil.text("手机号格式错误！");
					break;
				case "4005":
					// Acts only while the loading dialog is showing, so a "4005" that arrives
					// after another outcome has closed it changes nothing.
					if(UIHelper.mLoadingDialog.isShowing()) {
						UIHelper.hideDialogForLoading();
						loginBtn.setClickable(true);
						ToastUtil.text("登陆失败!请确保登陆手机号在当前手机中,并能正常接收短信!");
					}
					break;
				case "LOGIN_TIMEOUT":
					UIHelper.hideDialogForLoading();
					ToastUtil.text("访问网络超时，请重试！");
					loginBtn.setClickable(true);
					break;
				case "LOGIN_SUCCESS":
					UIHelper.hideDialogForLoading();
					// commit() writes synchronously. The "password" key is removed, so only the
					// username and head number are kept in this file.
					SharedPreferences sharedPrefreences = getSharedPreferences(
							PREFERENCE_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPrefreences.edit();
					editor.putString("username",login_id_editText.getText().toString());
					editor.remove("password");
					// Reads the vehicle bean that LoginRunnable stored on the application object
					// after the JSON reply.
					editor.putString("headNo",userInfo.vehicle.getCPV_HeadNumber());
					editor.commit();

					// Marks the shared application state as logged in and fills the user bean from
					// the form fields before MainActivity starts.
					userInfo.loginFlag = true;
					userInfo.loginphone = login_id_editText.getText().toString();
					UserBean user = userInfo.user;
					user.setLoginState(1);
					user.setLoginTime(new Date().getTime());
					user.setPassWord(login_password_editText.getText().toString());
					user.setPhoneNum(login_id_editText.getText().toString());
					userInfo.user = user;
					// Sends the online service a "RESET" command under the "CMD" extra once login
					// has succeeded.
					startService(new Intent(LoginActivity.this, OnlineService.class).putExtra("CMD", "RESET"));

					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
					break;
			}
			}
	};





@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is the shared store for user, vehicle, IMSI and login state
		// between this screen, the receiver and the worker threads.
		userInfo =(MyApplication) this.getApplicationContext();//显示全局变量共享
		setContentView(R.layout.activity_login);
		initResource();
		userInfo.mTextSpeaker.speak("欢迎使用临沂港集卡平台");
		// 短信接收器的注册
		smsReceiver = new SMSReceiver();

		IntentFilter filter = new IntentFilter(ACTION_SMS_RECEIVER);
		// Priority 1000 puts this receiver early in the ordered delivery of the SMS-received
		// broadcast.
		filter.setPriority(1000);
		this.registerReceiver(smsReceiver, filter);

		IntentFilter refresh_filter = new IntentFilter();
		refresh_filter.addAction("action.loginchecked");
		// From API 33 the export flag is given to the platform method directly. Older versions go
		// through ContextCompat. In both cases the receiver stays unexported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mRefreshBroadcastReceiver, refresh_filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver, refresh_filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that may still be showing so it does not outlive the activity.
		UIHelper.hideDialogForLoading();
		// 注销更新登陆广播
		if (mRefreshBroadcastReceiver != null) {
			// Both receivers were registered in onCreate. The null checks only cover fields that
			// were never assigned.
			this.unregisterReceiver(mRefreshBroadcastReceiver);
		}

		// 注销短信接收器的广播
		if (smsReceiver != null) {
			this.unregisterReceiver(smsReceiver);
		}
	}
	
	/**
	 * 更新登录状态,把动态码发送至服务器
	 */
	private Runnable UpdateIMSIRunnable = new Runnable() {
		// Second login step. It sends the account, the broadcast code, its hash and the MD5 of the
		// stored IMSI to the "Device2" operation, and turns the reply into a Handler message.
		@Override
		public void run() {
			boolean networkEnable = Webservice.NetWorkStatus((ConnectivityManager)LoginActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE));
			if(networkEnable)
			{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
			Date curDate = new Date(System.currentTimeMillis());  //获取当前时间       
			String str = formatter.format(curDate);  

	    	Map<String,Object> map = new HashMap<String,Object>();
			map.put("name", loginMap.get(PHONE_NUM).toString());
			map.put("dac", dac);
			map.put("hash", dachash);
			map.put("device", MD5.get32MD5Str(userInfo.IMSI));
			map.put("datetime", str);
			 // The verification string covers the same four values in the same order as the map
			 // entries above. Changing one without the other would make the request fail.
			 map.put("verStr",Webservice.getVerCode(loginMap.get(PHONE_NUM).toString() +dac+dachash+MD5.get32MD5Str(userInfo.IMSI)));
			String url =Params.SERVER+"interface/login.asmx";
			String json = Webservice.getData(url,"http://tempuri.org/","Device2",map);
			// Only the exact reply "200" counts as success. "995" and every other reply send
			// LOGIN_FAIL.
			if(json.equals("200"))
				 {
				     Webservice.addLog("手机app登录", "登录时间："+str,userInfo.vehicle.getCPV_DriverPhone());
				     Message msg4000 = new Message();
					Bundle data1 = new Bundle();
					data1.putString("value", "LOGIN_SUCCESS");
					msg4000.setData(data1);
					mUIHandlerNew.sendMessage(msg4000);
					}
			else  if(json.equals("995"))
			    {
					//登陆失败
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("value", "LOGIN_FAIL");
					msg.setData(data);
					mUIHandlerNew.sendMessage(msg);
				}
			else
			{
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", "LOGIN_FAIL");
				msg.setData(data);
				mUIHandlerNew.sendMessage(msg);
			}
			}
			else
			{
				// When the network check fails, LOGIN_TIMEOUT is sent and no request is made.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", "LOGIN_TIMEOUT");
				msg.setData(data);
				mUIHandlerNew.sendMessage(msg);
				UIHelper.hideDialogForLoading();
			}
		}
	};
	
	/**
	 * 管理平台登陆
	 */
	private Runnable LoginRunnable = new Runnable() {
		
		 
		// First login step. It sends the account and password to "VerLogin2". A JSON reply fills
		// the shared beans and writes a log entry but sends no message, so the dialog stays up
		// until the second step reports.
		@Override
		public void run() {
			
			boolean networkEnable = Webservice.NetWorkStatus((ConnectivityManager)LoginActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE));
			if(networkEnable)
			{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
			Date curDate = new Date(System.currentTimeMillis());  //获取当前时间       
			String str = formatter.format(curDate);  

	    	Map<String,Object> map = new HashMap<String,Object>();
		    map.put("name", loginMap.get(PHONE_NUM).toString());
			map.put("pwd", loginMap.get(PASSWORD).toString());
			map.put("datetime", str);
			// The verification string is the account followed by the password. For example,
			// account "a" with password "b" gives getVerCode("ab").
			map.put("verStr",Webservice.getVerCode(loginMap.get(PHONE_NUM).toString() +loginMap.get(PASSWORD).toString()));
			String url =Params.SERVER+"interface/login.asmx";
			String json = Webservice.getData(url,"http://tempuri.org/","VerLogin2",map);
			UserBean res=new UserBean();
			// A reply that starts with "{" is treated as a JSON object. Anything else is a failure
			// code or an error text.
			if(json.startsWith("{"))
			{
				try {
					JSONObject jsonObject = new JSONObject(json);
					// The same JSON text fills both beans. UserBean and VehicleBean each take
					// their own fields from the one object.
					JsonHelper.toJavaBean(res,jsonObject.toString());
					VehicleBean vec=new VehicleBean();
					JsonHelper.toJavaBean(vec, jsonObject.toString());
					userInfo.vehicle=vec;
					userInfo.user=res;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//验证成功
		        Webservice.addLog("手机app登录", "登录时间："+str,userInfo.vehicle.getCPV_DriverPhone());
			}
			else
			{
				//登陆失败
				Message msg = new Message();
				Bundle data = new Bundle();
				// "995" means the account and password do not match, and any other non-JSON reply
				// is shown as a network timeout.
				data.putString("value", json.equals("995") ? "LOGIN_FAIL" : "LOGIN_TIMEOUT");
				msg.setData(data);
				mUIHandlerNew.sendMessage(msg);
				UIHelper.hideDialogForLoading();
			}
	     }
			else  
			{
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", "LOGIN_TIMEOUT");
				msg.setData(data);
				mUIHandlerNew.sendMessage(msg);
				UIHelper.hideDialogForLoading();
			}  
		}
	};

	
	/**
	 * Links the two steps: it stores the broadcast's "dac" extra and the DACHash of the current
	 * vehicle, then starts UpdateIMSIRunnable.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			dac = intent.getStringExtra("dac");
			userInfo = (MyApplication) context.getApplicationContext();
			VehicleBean user=userInfo.vehicle;
			// Reads the hash from whatever vehicle the application object holds at that moment,
			// which LoginRunnable sets after a JSON reply.
			dachash=user.getDACHash();
			if (action.equals("action.loginchecked")) {
				new Thread(UpdateIMSIRunnable).start();
			}

		}
	};


	/**
	 * Checked on every onResume while isNeedCheck is true. RECEIVE_SMS is the only entry.
	 */
	protected String[] needPermissions  = {
			Manifest.permission.RECEIVE_SMS
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press event exits. Repeats from a held key fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			LogUtil.e(TAG,"登陆界面退出程序！");

			MyApplication.exit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 6.0以上，运行时权限检测
	 */
	private boolean isNeedCheck = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Set to false after a refused request, so returning from the settings dialog does not
		// request the permission again in a loop.
		if(isNeedCheck){
			checkPermissions(needPermissions);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST) {
			// Any denial shows the settings dialog. Full approval reads the device ID, as
			// checkPermissions does when nothing is missing.
			if (!verifyPermissions(grantResults)) {
				showMissingPermissionDialog();
				isNeedCheck = false;
			}else {
				//获取短信信息，如手机IMSI码等
				final	PhoneInfoUtils utils=new PhoneInfoUtils(this);
				String theIMSI =utils.getDeviceId();
				userInfo.IMSI=theIMSI;
			}
		}
	}

	/**
	 * 检查权限
	 */
	private void checkPermissions(String... permissions) {
		// A permission counts as missing when it is not granted or when the system says to show a
		// rationale. Below API 23 the list is always empty.
		List<String> needRequestPermissonList = findDeniedPermissions(permissions);
		if (null != needRequestPermissonList
				&& needRequestPermissonList.size() > 0) {
			// Without API 23 or later nothing is requested, and because the list is not empty the
			// device ID is not read either.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(needRequestPermissonList.toArray(
						new String[needRequestPermissonList.size()]),
						REQUEST);
			}
		}else {
			//获取短信信息，如手机IMSI码等
			final	PhoneInfoUtils utils=new PhoneInfoUtils(this);
			String theIMSI =utils.getDeviceId();
			userInfo.IMSI=theIMSI;
		}
	}

	/**
	 * 获取权限集中需要申请权限的列表
	 */
	private List<String> findDeniedPermissions(String[] permissions) {
		// The result is never null. An empty list means nothing needs to be requested.
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED
						|| shouldShowRequestPermissionRationale(perm)) {
					needRequestPermissonList.add(perm);
				}
			}
		}
		return needRequestPermissonList;
	}
	/**
	 * 检测是否所有的权限都已经授权
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// Returns false at the first result that is not granted. An empty array gives true.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 显示提示对话框
	 */
	private void showMissingPermissionDialog() {
		// The dialog cannot be dismissed. "Cancel" closes this activity and "Settings" opens the
		// app's system details page.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("软件需要开启短信权限!");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.this.finish();
					}
				});
		builder.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * 启动应用的设置
	 */
	private void startAppSettings() {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI with this app's package name tells the settings screen which app's
		// details to show.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
