/*
 * Drives phone-number registration: the user enters a phone number and asks for a six-digit code,
 * which the activity generates itself and sends by SMS through a web service call on a worker
 * thread. The user then submits the code, a password and the agreement tick. The typed code is
 * compared locally with the generated one before a second worker thread calls the AddUser service.
 * Worker results come back to the UI thread as message codes on mUIHandler, which either starts
 * the two-minute resend countdown or shows the outcome. Editing the phone number clears the
 * generated code, so a code must be requested again for the number being registered.
 */
package com.teldanix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.ChannelUtil;
import com.teldanix.util.LogUtil;
import com.teldanix.util.ToastUtil;
import com.teldanix.util.Util;
import com.teldanix.view.UIHelper;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册：
 * 获取验证码后2分钟内不能重新获取
 */
public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private String TAG = RegisterActivity.class.getSimpleName();
	private static long RGTIME = 0; //获取验证码的时间
	private TimeCount time; //倒计时
	private EditText register_id_editText, register_security_editText, register_password_editText; //用户名,验证码，密码
	private TextView register_get_security_tv; //获取验证码
	private CheckBox register_checkBox1; //协议
	/**
	 * Static, so it outlives this instance; holds the last generated code, which is the value the
	 * typed code must equal on submit. Every phone-number edit empties it.
	 */
	private static String RandNum = ""; //随即生成验证码
	private String code = "", Error = "";
	private boolean get_security_flag = false;
	/**
	 * Enables the get-code view only when the phone text length is 11, and also cancels a running
	 * countdown so a new code can be requested at once. Every edit, at any length, clears RandNum.
	 */
	TextWatcher mEditText = new TextWatcher() {
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(temp.length() == 11){
				time.cancel();
				register_get_security_tv.setText("获取");
				register_get_security_tv.setBackground(MyApplication.getContext().getResources().getDrawable(R.drawable.register_shape));
				register_get_security_tv.setClickable(true);
			} else {
				register_get_security_tv.setBackground(MyApplication.getContext().getResources().getDrawable(R.drawable.shapet));
				register_get_security_tv.setClickable(false);
			}
			RandNum = "";
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3001:
				ToastUtil.text("验证码错误！  ");
				break;

			// Sent after the SMS service answers "00"; starting the countdown here keeps the
			// get-code view disabled for two minutes.
			case 3002:
				RGTIME = new Date().getTime();
				time.start();
				break;

			case 3003:
				ToastUtil.text("手机号已经注册，不能再次注册！  ");
				break;

			case 3005:
				UIHelper.hideDialogForLoading();
				ToastUtil.text("操作失败，请重试！  ");
				break;
				
			case 3004:
				UIHelper.hideDialogForLoading();
				ToastUtil.text("访问网络超时，请重试！  ");
				break;
				
			// Sent when AddUser answers "1"; result code 7015 is handed back to the calling
			// screen.
			case 4002: //注册成功
				ToastUtil.text("注册成功！  ");
		        Intent it = new Intent(RegisterActivity.this, LoginActivity.class);
		        setResult(7015, it);
				ActivityCollector.removeActivity(RegisterActivity.this);
				break;
			
			case 4444:
				UIHelper.hideDialogForLoading();
				ToastUtil.text("操作失败，code:" + Error);
				break;
			
			default:
				break;
			}
		
		
		};
	};
	private String source = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_register);
		 init();
	}
	
	private void init()
	{
		source = ChannelUtil.getChannelCode(RegisterActivity.this);
		LogUtil.e(TAG, "source===" + source);
		register_checkBox1 = (CheckBox) findViewById(R.id.register_checkBox1);
		register_checkBox1.setOnCheckedChangeListener(this); //协议勾选框触发事件
		// 120000 ms with 1000 ms ticks, so onTick fires about once per second.
		time = new TimeCount(2 * 60 * 1000, 1000); //倒计时2分钟
		register_id_editText = (EditText) this.findViewById(R.id.register_id_editText);
		register_security_editText = (EditText) this.findViewById(R.id.register_security_editText);
		register_password_editText = (EditText) this.findViewById(R.id.register_password_editText);
		register_id_editText.addTextChangedListener(mEditText);
		Button register_sure_button = (Button) this.findViewById(R.id.register_sure_button);
		register_get_security_tv = (TextView) this.findViewById(R.id.register_get_security_tv);
		register_sure_button.setOnClickListener(this);
		register_get_security_tv.setOnClickListener(this);
		TextView title_textview = (TextView) this.findViewById(R.id.title_textview);
		TextView agreement_tv = (TextView) this.findViewById(R.id.agreement_tv);
		//设置文本
		title_textview.setText(R.string.registert);
		//设置按钮监听
		agreement_tv.setOnClickListener(this);
	}
	
	/**
	 * Toggles register_flag instead of reading isChecked, so the flag mirrors the box only while
	 * the box starts unchecked. A value of 1 means the agreement is accepted.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//注册协议的点选框，每次变化切换同意标志
		if(register_flag == 0)
		{
			register_flag = 1;
		}else{
			register_flag = 0;
		}
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_get_security_tv:
			phone = register_id_editText.getText().toString();
			if(Util.verifPhone(phone))
			{
				// Disabled before the request. It is re-enabled only by the countdown finishing or
				// by a phone edit that leaves 11 characters, so a failed send keeps it disabled
				// until one of those happens.
				register_get_security_tv.setClickable(false);
				// Generated here on the UI thread before the worker starts, because
				// sendSMSRunnable reads RandNum into the SMS text.
				RandNum = getRandNum(6);
				new Thread(sendSMSRunnable).start();
			}else {
				LogUtil.e(TAG, "手机号格式不对，请重新输入！");
				ToastUtil.text("手机号格式不对，请重新输入！");
			}
			break;
		case R.id.register_sure_button: 
			code = register_security_editText.getText().toString();
			phone = register_id_editText.getText().toString();
			LogUtil.e(TAG, "phone=====" + phone);
			// Checks run in this order: phone format, non-empty code, password format, agreement,
			// then code match. The non-empty check also stops an empty typed code from matching a
			// RandNum that a phone edit has cleared.
			if(Util.verifPhone(phone))
			{
				if(!code.isEmpty()) //判断验证码是否为空
				{
					psw1 = register_password_editText.getText().toString();
					if(Util.verifPsw(psw1)){
						if(register_flag == 1)
						{
							if(RandNum.equals(code)) //两个验证码对比
							{
								registerMap.put("account", phone);
								registerMap.put("password", psw1);
								new Thread(subRunnable).start();
							} else {
								ToastUtil.text("验证码错误！  ");
							}
						}else{
							ToastUtil.text("必须同意遵守《集卡服务协议》  ");
						}
					}else{
						UIHelper.hideDialogForLoading();
						ToastUtil.text("密码格式不对，请重新输入！");
					}
				}else{
					ToastUtil.text("请输入验证码！");
				}
			}else {
				ToastUtil.text("手机号格式错误，请重新输入!");
			}
			break;
		case R.id.agreement_tv:
			//打开网页
	        Intent it = new Intent(RegisterActivity.this, WebViewActivity.class);
	        it.putExtra("url", "http://www.sample-app.example/Protocol/Registration.html");
	        it.putExtra("title", "注册协议");
	        startActivityForResult(it, 7020);
			break;
		default:
			break;
		}
	}
	
	/** 
     * 生成指定位数的数字验证码
     */  
    private String getRandNum(int count) {  
        String RandNum = "";  
        for (int i = 0; i < count; i++) {  
            // randomInt(0, 10) yields 0 to 9, and adding 48 maps it to the characters '0' to '9';
            // for example, 7 + 48 = 55, which is '7'. Six calls give a six-digit string.
            RandNum += (char) (randomInt(0, 10) + 48);              
        }   
        return RandNum;  
    } 
    
    /** 
     * 获得区间[start, end)内的随机数
     * @param start 
     * @param end 
     * @return 
     */  
    private int randomInt(int start, int end) {  
        // nextInt(end - start) returns 0 up to end - start - 1, so the result lies in [start,
        // end). end must exceed start, or nextInt throws IllegalArgumentException.
        return start + (new SecureRandom().nextInt(end - start));  
    }
    
    /** 
     * 定义一个倒计时的内部类，倒计时结束后才能重新获取
     */  
    class TimeCount extends CountDownTimer {    
        public TimeCount(long millisInFuture, long countDownInterval) {    
            super(millisInFuture, countDownInterval);    
        }    
        @Override    
        public void onFinish() {
            // Restores the clickable get-code state once the two minutes have passed.
            register_get_security_tv.setText("获取");
            //计时结束，可以重新发送
            register_get_security_tv.setBackground(MyApplication.getContext().getResources().getDrawable(R.drawable.register_shape));
            register_get_security_tv.setClickable(true);
        }    

        @Override    
        public void onTick(long millisUntilFinished) {   
        		// millisUntilFinished / 1000 is integer division, so 119500 ms shows as 119
        		// seconds.
        		register_get_security_tv.setClickable(false);
        		register_get_security_tv.setBackground(MyApplication.getContext().getResources().getDrawable(R.drawable.register_shapes));
            register_get_security_tv.setText("重新获取(" + millisUntilFinished / 1000 + "秒)");    
        }    
    }
    
    /**
     * 注册,Thread
     */
	private String phone = "";
	private String psw1 = "";
	private Map<String, Object> registerMap = new HashMap<String, Object>();
	private int register_flag = 0;
	/**
	 * Runs on its own thread and reads the phone and psw1 values that onClick set just before
	 * starting it. A result of "1" means success; any other value is kept in Error and shown by
	 * the 4444 case.
	 */
	private Runnable subRunnable = new Runnable(){
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean can = Webservice.NetWorkStatus(cManager);
			if(can){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String DateTime = df.format(new Date());
				HashMap<String, String> subParamsMap = new HashMap<String, String>();
				subParamsMap.put("userid", phone);
				subParamsMap.put("pwd", psw1);
				subParamsMap.put("datetime", DateTime);
				// The check string is computed from the phone followed by the password, the same
				// two values sent as userid and pwd.
				subParamsMap.put("verStr", Webservice.getVerCode(phone + psw1)); //校验串
				String result = Webservice.getData(Params.SERVER + "interface/login.asmx", "http://tempuri.org/", "AddUser", subParamsMap);
				if("1".equals(result))
				{
					Error = result;
					mUIHandler.sendEmptyMessage(4002);
				}else {
						Error = result;
						mUIHandler.sendEmptyMessage(4444);
				}
			}else{
				ToastUtil.text("请开启网络连接,否则影响使用！");
				UIHelper.hideDialogForLoading();
			}
		}
	};
	
	/**
	 * 发送验证码
	 */
	private Runnable sendSMSRunnable = new Runnable(){
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean can = Webservice.NetWorkStatus(cManager);
			if(can){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String DateTime = df.format(new Date());
				HashMap<String, String> subParamsMap = new HashMap<String, String>();
				// The SMS text embeds the locally generated RandNum, and the check string covers
				// the phone plus this full text.
				String SM = "验证码：" + RandNum + "，用于平台司机车辆注册，请勿泄露";
				subParamsMap.put("PhoneNO", phone);
				subParamsMap.put("SMSContent", SM);
				subParamsMap.put("datetime", DateTime);
				subParamsMap.put("verStr", Webservice.getVerCode(phone + SM)); //校验串
				String result = Webservice.getData(Params.SERVER + "interface/login.asmx", "http://tempuri.org/", "sendSMS", subParamsMap);
				// "00" starts the countdown, "995" means the number is already registered, and any
				// other value is shown as a failure code.
				if("00".equals(result))
				{
					mUIHandler.sendEmptyMessage(3002);
				}else if("995".equals(result)) {
					//手机号已经注册,不能再次注册
					mUIHandler.sendEmptyMessage(3003);
				}
				else {
					Error = result;
					mUIHandler.sendEmptyMessage(4444);
				}
			}else{
				ToastUtil.text("请开启网络连接,否则影响使用！");
				UIHelper.hideDialogForLoading();
			}
		}
	};
	
	//获取回退键，点击两次，退出注册
	private int out_flag = -1;
	/**
	 * out_flag is -1 until the first back press, which only shows a warning and sets it to 0. The
	 * next back press with repeat count 0 resets it, sets result 7015 and removes this activity.
	 * Held-key repeats are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					if (out_flag != -1) {
						out_flag = -1;
						LogUtil.e(TAG, "注册界面退出程序！");
						//退出页面，返回登陆参数
						Intent it = new Intent(RegisterActivity.this, LoginActivity.class);
						setResult(7015, it);
						ActivityCollector.removeActivity(this);
						return true;
					} else {
						ToastUtil.text("再按一次退出注册！  ");
						out_flag = out_flag + 1;
					}
				}
		}
		return false;
	}
}
