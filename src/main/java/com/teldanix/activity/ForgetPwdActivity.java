/*
 * Drives a password reset: the user enters a phone number, requests an SMS code, then submits that
 * code so a new password is issued. A TextWatcher on the phone field enables the get-code button
 * only when the field holds 11 characters. Tapping that button starts sendSMSRunnable on a new
 * thread, which calls ForgetPwd2SendSMS2 and keeps a 32-character reply in smsVer. Submitting
 * starts subRunnable, which sends the phone, the typed code and that smsVer to ForgetPwd2Update2.
 * Both threads report back to mUIHandler by message code, which drives the 120-second countdown,
 * the toasts and closing with result 7015.
 */
package com.teldanix.activity;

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
import java.util.Random;

/**
 * 功能：密码重置
 */
public class ForgetPwdActivity extends BaseActivity {
    private String TAG = "ForgetPwdActivity";
    /**
     * Filled from the code field in onClick only to validate it; subRunnable reads the field again
     * itself.
     */
    private String code = "";//验证码
    /**
     * Written on a worker thread with the raw server reply just before message 4444 is posted; the
     * handler shows it in the failure toast.
     */
    private String Error = "";//异常信息
    private EditText register_id_editText;
    private EditText register_security_editText;
    private TextView register_get_security_tv;
    /**
     * Created in init with 120000 ms total and 1000 ms ticks; started on message 3002 and
     * cancelled whenever the phone field reaches 11 characters.
     */
    private TimeCount time;
    /**
     * Holds the 32-character reply of the SMS request. It is sent back as "hash" and folded into
     * verifyStr on submit, so it stays empty until a code request has succeeded.
     */
    private String smsVer = "";
    /**
     * Static, so the value is shared across instances of this screen; set when message 3002
     * arrives.
     */
    private static long RGTIME; // 请求验证码的时间
    /**
     * Static; refilled with six digits on each code request and cleared on every edit of the phone
     * field.
     */
    private static String RandNum = ""; // 随机数
    private boolean get_security_flag = false; // 获取验证码是否可用
    /**
     * 监听手机号输入，位数正确时允许获取验证码
     */
    TextWatcher mEditText = new TextWatcher() {

        // Captured in beforeTextChanged so that afterTextChanged can test its length.
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Exactly 11 characters cancels any running countdown and re-enables the button, even
            // in the middle of a countdown. Any other length, for example 10 after a deletion,
            // greys it out and blocks clicks.
            if (temp.length() == 11) {
                time.cancel();
                register_get_security_tv.setText("获取");
                register_get_security_tv.setBackground(MyApplication
                        .getContext().getResources()
                        .getDrawable(R.drawable.register_shape));
                register_get_security_tv.setClickable(true);
            } else {
                register_get_security_tv.setBackground(MyApplication.getContext()
                        .getResources().getDrawable(R.drawable.shapet));
                register_get_security_tv.setClickable(false);
            }
            // Clearing here discards digits generated for the previous number whenever the number
            // changes.
            RandNum = "";
        }
    };

    /**
     * Created with the activity on the main thread, so the worker runnables post results here to
     * touch views. 3002, 3003 and 4444 come from sendSMSRunnable; 4002 and 4444 come from
     * subRunnable.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 3005:
                    UIHelper.hideDialogForLoading();
                    ToastUtil.text("操作失败，请重试！  ");
                    // 继续执行下面的重置成功处理
                case 4002: // 重置成功
                    ToastUtil.text("重置成功！ 新密码已发送到你的手机，请安全保存！ ");
                    Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
                    // The caller receives result code 7015 before ActivityCollector.removeActivity
                    // is called with this screen.
                    setResult(7015, intent);
                    ActivityCollector.removeActivity(ForgetPwdActivity.this);
                    break;
                case 4444: // 未知异常
                    UIHelper.hideDialogForLoading();
                    ToastUtil.text("操作失败，code:" + Error);
                    break;

                case 3001: // 验证码错误
                    ToastUtil.text("验证码错误！  ");
                    break;

                case 3002: // 获取验证码
                    // Marks the request time and starts the countdown, whose ticks keep the button
                    // disabled until onFinish.
                    RGTIME = new Date().getTime();
                    time.start();
                    break;

                case 3003: // 手机号未注册
                    ToastUtil.text("手机号未注册！  ");
                    break;

                case 3004:
                    UIHelper.hideDialogForLoading();
                    ToastUtil.text("访问网络超时，请重试！  ");
                    break;

            }

        }

    };
    /**
     * -1 means no back press is pending; the first press raises it to 0 and the second one exits.
     */
    private int out_flag = -1;//是否重复退出
    private String phone = "";
    private Map<String, Object> registerMap = new HashMap<>();
    /**
     * Read from ChannelUtil in init; in this class it is only logged.
     */
    private String source = "";// 渠道号

    private void init() {
        source = ChannelUtil.getChannelCode(this);
        LogUtil.e(TAG, "source===" + source);
        // 实例化
        time = new TimeCount(120000, 1000);
        register_id_editText = (EditText) findViewById(R.id.register_id_editText);
        register_security_editText = (EditText) findViewById(R.id.register_security_editText);

        // Attached only after time is built, because afterTextChanged calls time.cancel() and
        // would fail on a null timer.
        register_id_editText.addTextChangedListener(mEditText);

        Button register_sure_button = (Button) findViewById(R.id.register_sure_button);
        //获取
        register_get_security_tv = (TextView) findViewById(R.id.register_get_security_tv);

        // The activity itself handles both clicks; onClick tells them apart by view id.
        register_sure_button.setOnClickListener(this);
        register_get_security_tv.setOnClickListener(this);

        //标题栏
        TextView titleText = (TextView) findViewById(R.id.title_textview);
        titleText.setText("密码重置");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.register_get_security_tv:
                // 获取验证码
                phone = register_id_editText.getText().toString();
                if (Util.verifPhone(phone)) {
                    // Disabled before the thread starts, so repeated taps cannot start a second
                    // request. After a 3003 or 4444 reply nothing re-enables it until the phone
                    // field is edited back to 11 characters.
                    register_get_security_tv.setClickable(false);// 防止用户多次点击
                    RandNum = getRandNum(6);
                    new Thread(sendSMSRunnable).start();
                } else {
                    LogUtil.e(TAG, "手机号格式不对，请重新输入！");
                    ToastUtil.text("手机号格式不对，请重新输入！");
                }
                break;
            case R.id.register_sure_button:
                code = register_security_editText.getText().toString();
                phone = register_id_editText.getText().toString();
                LogUtil.e(TAG, "phone=====" + phone);
                // The checks run in order: phone format, then a non-empty code, then exactly six
                // characters. For example, "12345" shows 验证码错误 and makes no network call. Only a
                // code that passes all three starts subRunnable.
                if (Util.verifPhone(phone)) {
                    if (code.isEmpty()) {
                        ToastUtil.text("请输入验证码！  ");
                    } else if (code.length() != 6) {
                        ToastUtil.text("验证码错误！  ");
                    } else {
                        new Thread(subRunnable).start();
                    }
                } else {
                    ToastUtil.text("手机号格式错误，请重新输入!");
                }
                break;
        }
    }

    /**
     * Builds num decimal digits, each being char 48 ('0') plus a value from 0 to 9. For example,
     * the draws 3, 0, 7 give "307", so the length always equals num.
     */
    private String getRandNum(int num) {
        String val = "";
        for (int i = 0; i < num; i++) {
            char ran = (char) (48 + randomInt(0, 10));
            val += String.valueOf(ran);
        }

        return val;
    }

    /**
     * Returns a value in [from, to); randomInt(0, 10) yields 0 to 9. A new SecureRandom is built
     * per call. The range must be non-empty, since nextInt rejects a bound of zero or less.
     */
    private int randomInt(int from, int to) {
        Random r = new SecureRandom();
        return from + r.nextInt(to - from);
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            register_get_security_tv.setText("获取");
            register_get_security_tv.setBackground(MyApplication.getContext()
                    .getResources().getDrawable(R.drawable.register_shape));
            register_get_security_tv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick re-disables the button. The label shows whole seconds left by integer
            // division: 119500 ms shows 重新获取(119秒).
            register_get_security_tv.setClickable(false);
            register_get_security_tv.setBackground(MyApplication.getContext()
                    .getResources().getDrawable(R.drawable.register_shapes));
            register_get_security_tv.setText("重新获取(" + millisUntilFinished
                    / 1000 + "秒)");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        init(); // 初始化
    }

    /**
     * The request is signed with getVerCode over phone + datetime, and the same datetime string is
     * sent as "update". A 32-character reply is taken as the SMS hash, "4" means the phone is
     * unregistered, and anything else is shown as an error code.
     */
    private Runnable sendSMSRunnable = new Runnable() {

        @Override
        public void run() {
            // 判断网络状态

            if (Webservice.NetWorkStatus((ConnectivityManager) ForgetPwdActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE))) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String datetime = sdf.format(new Date());
                HashMap mapr = new HashMap<>();
                String code = RandNum;
                mapr.put("phone", phone);
                mapr.put("update", datetime);

                mapr.put("verifyStr", Webservice.getVerCode(phone + datetime));

                String vallg = Webservice.getData(Params.SERVER
                                + "interface/login.asmx", "http://tempuri.org/",
                        "ForgetPwd2SendSMS2", mapr);

                if (vallg.length() == 32) {
                    smsVer = vallg;
                    mUIHandler.sendEmptyMessage(3002);// 获取短信验证码
                } else if ("4".equals(vallg)) {
                    mUIHandler.sendEmptyMessage(3003);// 手机号未注册
                } else {
                    Error = vallg;
                    mUIHandler.sendEmptyMessage(4444);
                }
            } else {
                ToastUtil.text("请开启网络连接,否则影响使用！");
                UIHelper.hideDialogForLoading();

            }
        }
    };

    /**
     * Runs on a worker thread and reads the code field again there. verifyStr covers phone, code,
     * smsVer and datetime in that order, matching the fields sent. Only the reply "1" counts as
     * success.
     */
    private Runnable subRunnable = new Runnable() {
        @Override
        public void run() {
            // 判断网络状态
            if (Webservice.NetWorkStatus((ConnectivityManager) ForgetPwdActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE))) {
                String code = register_security_editText.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String datetime = sdf.format(new Date());
                HashMap mapupdate = new HashMap<>();
                mapupdate.put("phone", phone);
                mapupdate.put("smsCode", code);
                mapupdate.put("hash", smsVer);
                mapupdate.put("update", datetime);
                mapupdate.put(
                        "verifyStr",
                        Webservice.getVerCode(phone + code + smsVer
                                + datetime));
                String vallgupdate = Webservice.getData(Params.SERVER
                                + "interface/login.asmx", "http://tempuri.org/",
                        "ForgetPwd2Update2", mapupdate);

                if ("1".equals(vallgupdate)) {
                    mUIHandler.sendEmptyMessage(4002);
                } else {
                    Error = vallgupdate;
                    mUIHandler.sendEmptyMessage(4444);
                }
            } else {
                ToastUtil.text("请开启网络连接,否则影响使用！");
                UIHelper.hideDialogForLoading();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:   // 监控/拦截/屏蔽返回键
                // Only the first event of a press is handled; held-key repeats fall through to
                // return false.
                if (event.getRepeatCount() == 0) {
                    if (out_flag != -1) {
                        out_flag = -1;// 还原
                        LogUtil.e(TAG, "重置密码界面退出程序！");
                        Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
                        setResult(7015, intent);
                        ActivityCollector.removeActivity(ForgetPwdActivity.this);
                        return true;
                    } else {
                        ToastUtil.text("再按一次退出！  ");
                        // The first press shows the hint and returns false, leaving the event
                        // unconsumed.
                        out_flag++;
                        return false;
                    }
                }
                break;
        }

        return false;
    }
}
