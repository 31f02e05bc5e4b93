/*
 * A screen where a driver changes their password or phone number, each through a dialog that
 * onClick inflates and shows. The save buttons check the input on the UI thread, then start a
 * worker thread running pwdChangeRunnable or phonoChangeRunnable. Each Runnable posts a signed
 * request to login.asmx and turns the server's result string into a message code for mUIHandler,
 * which shows a toast or refreshes the phone label. A phone change first needs a 6-digit code:
 * RandNum is made on the device and texted by sendSMSRunnable. Saving then compares the typed code
 * with RandNum, and TimeCount locks the request button for 120 seconds.
 */
package com.teldanix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.AlertDialogUtil;
import com.teldanix.util.LogUtil;
import com.teldanix.util.ToastUtil;
import com.teldanix.util.Util;
import com.teldanix.view.UIHelper;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 修改页面
 *
 */
public class ChangePersonalDataActivity extends BaseActivity {
    /**
     * Tag passed to LogUtil when the typed security code is logged.
     */
    private String TAG = "ChangePersonalDataActivity";
    /**
     * Rebound to the views of a newly inflated dialog each time a dialog opens; the save handlers
     * read them, so they are set only after the matching dialog has been shown once.
     */
    private EditText oldPasswordEt,
            newPasswordEt,
            newPasswordAgainEt,
            cellNumEt,
            numSecurityCodeEt;

    private TextView titleTv, change_personal_data_phone_tv;
    /**
     * ERRORCODE holds the raw server result when it matches no known code; the worker sets it
     * before posting 3007 so the handler can show it in the toast.
     */
    protected String Error, ERRORCODE;
    private Intent intent;
    private Button get_security_code_btn;
    /**
     * Static, so it is shared by every instance; it is set to the current time in milliseconds
     * when a code has been sent.
     */
    private static long RGTIME = 0L;
    private static final int WHAT_GET_DATA_SUCCESS = 5001;
    /**
     * A new countdown is created on each code request, started by the handler on 3002, and
     * cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * Code made on the device; it stays empty until the first request, and the save check rejects
     * empty input, so a save without a request cannot match it.
     */
    protected String RandNum = "";

    private int action = 0; // 0为默认值，1 为获取验证码，2为修改手机号，3为为修改密码
    /**
     * Both fields are written on the UI thread just before the worker starts, and the Runnables
     * read them as the new values to send.
     */
    private String newMobiles = null;
    private String newPassword = null;
    private boolean get_security_flag = false;

    private LayoutInflater inflater = null;
    /**
     * Each showDialog replaces this reference; the dismiss buttons null it, and the Runnables
     * dismiss it after a successful save.
     */
    private Dialog changePersonalDataDialog = null;

    /**
     * Application object whose vehicle holds the cached phone and password; the Runnables read it
     * to build requests and update it on success.
     */
    private MyApplication userInfo;

    /**
     * Built when the activity is constructed, so it handles messages on the main thread; the
     * workers send only empty messages whose what code selects the toast or update below.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3005:
                    ToastUtil.text("原始密码错误");
                    break;
                case 3003:
                    ToastUtil.text("手机号已经注册，不能再次注册！  ");
                    break;
                case 3001:
                    ToastUtil.text("验证码错误！  ");
                    break;
                case 3007:
                    ToastUtil.text("修改失败，code:" + ERRORCODE);
                    break;
                case 3008:
                    ToastUtil.text("修改失败,新手机号码已注册！");
                    break;
                case 3004:
                    // 3004 means success for both flows; the label is refreshed from the cache, so
                    // it shows the new number after a phone change and the same number after a
                    // password change.
                    change_personal_data_phone_tv.setText(userInfo.vehicle.getCPV_DriverPhone());
                    ToastUtil.text("修改成功");
                    break;
                case 3002:
                    // time is assigned in onClick before sendSMSRunnable starts, so it is not null
                    // when this message arrives.
                    RGTIME = new Date().getTime();//获取验证码成功
                    time.start();
                    break;
                case 3006:
                    ToastUtil.text("修改失败");
                    break;
            }
        }

        ;
    };

    /**
     * 修改密码
     */
    private Runnable pwdChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a network the request is skipped, and only a toast and hiding the loading
            // dialog happen.
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Timestamp to the second, sent both as a field and inside the verify string.
                String update = sdf.format(new Date());

                HashMap<String, Object> rpc = new HashMap<String, Object>();
                rpc.put("phone", userInfo.vehicle.getCPV_DriverPhone());
                rpc.put("newPwd", newPassword);
                rpc.put("oldPwd", oldPasswordEt.getText().toString());
                rpc.put("update", update);

                // getVerCode gets phone, new password, old password and timestamp joined with no
                // separators in that order; reordering them changes the string being signed.
                String verCode = Webservice.getVerCode(userInfo.vehicle.getCPV_DriverPhone()
                        + newPassword + oldPasswordEt.getText().toString()
                        + update);
                rpc.put("verifyStr", verCode);
                String result = Webservice.getData(Params.SERVER + "interface/login.asmx",
                        "http://tempuri.org/", "UpdatePwd", rpc);
                // Result "1" means success, "3" becomes 3005 (old password wrong), "4" becomes
                // 3006, and anything else is kept in ERRORCODE and becomes 3007.
                if (result.equals("1")) {//成功
                    Webservice.addLog("手机app修改密码", "手机app修改密码", userInfo.vehicle.getCPV_DriverPhone());
                    // The cached password changes only after the server reports success, so a
                    // failed request leaves local state as it was.
                    userInfo.vehicle.setCPV_Password(newPassword);
                    mUIHandler.sendEmptyMessage(3004);
                    changePersonalDataDialog.dismiss();
                } else if (result.equals("3")) {//失败
                    mUIHandler.sendEmptyMessage(3005);
                } else if (result.equals("4")) {
                    mUIHandler.sendEmptyMessage(3006);
                } else {
                    ERRORCODE = result;
                    mUIHandler.sendEmptyMessage(3007);
                }
            } else {
                ToastUtil.text("请开启网络连接,否则影响使用！");
                UIHelper.hideDialogForLoading();
            }
        }
    };

    /**
     * 修改手机号
     */
    private Runnable phonoChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String update = sdf.format(new Date());

                HashMap<String, Object> rpc = new HashMap<String, Object>();
                rpc.put("oldPhone", userInfo.vehicle.getCPV_DriverPhone());
                rpc.put("newPhone", newMobiles);
                rpc.put("update", update);
                // Signs old phone, new phone and timestamp in that order.
                String verCode = Webservice.getVerCode(userInfo.vehicle.getCPV_DriverPhone()
                        + newMobiles + update);
                rpc.put("verifyStr", verCode);
                String result = Webservice.getData(Params.SERVER + "interface/login.asmx",
                        "http://tempuri.org/", "UpdatePhone", rpc);
                // Result "1" means success, "3" becomes 3006, "6" becomes 3008 (new number already
                // registered), and anything else becomes 3007.
                if (result.equals("1")) {//成功
                    Webservice.addLog("手机app修改手机号", "手机app修改手机号", userInfo.vehicle.getCPV_DriverPhone());
                    // The cache is updated before 3004 is posted, because the handler reads the
                    // phone from the cache to refresh the label.
                    userInfo.vehicle.setCPV_DriverPhone(newMobiles);
                    mUIHandler.sendEmptyMessage(3004);
                    changePersonalDataDialog.dismiss();
                } else if (result.equals("3")) {//失败
                    mUIHandler.sendEmptyMessage(3006);
                } else if (result.equals("6")) {//新手机号已注册
                    mUIHandler.sendEmptyMessage(3008);
                } else {
                    ERRORCODE = result;
                    mUIHandler.sendEmptyMessage(3007);
                }
            } else {
                ToastUtil.text("请开启网络连接,否则影响使用！");
                UIHelper.hideDialogForLoading();
            }
        }
    };

    /**
     * Texts the code to the phone currently cached, not to the new number typed in the dialog.
     */
    private Runnable sendSMSRunnable = new Runnable() {
        @Override
        public void run() {
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String update = sdf.format(new Date());

                HashMap<String, Object> rpc = new HashMap<String, Object>();
                // The code travels only inside this message text; the server is not sent it as a
                // separate field.
                String content = "验证码：" + RandNum + "，用于平台司机车辆手机修改，请勿泄露";
                rpc.put("phone", userInfo.vehicle.getCPV_DriverPhone());
                rpc.put("content", content);
                rpc.put("update", update);
                String verCode = Webservice.getVerCode(userInfo.vehicle.getCPV_DriverPhone()
                        + content + update);
                rpc.put("verifyStr", verCode);
                String result = Webservice.getData(Params.SERVER + "interface/login.asmx",
                        "http://tempuri.org/", "SendVerifyCode", rpc);
                // "00" becomes 3002, which starts the countdown, "995" becomes 3003, and anything
                // else becomes 3007.
                if ("00".equals(result)) {//成功
                    mUIHandler.sendEmptyMessage(3002);
                } else if ("995".equals(result)) {//手机号已注册
                    mUIHandler.sendEmptyMessage(3003);
                } else {//失败
                    ERRORCODE = result;
                    mUIHandler.sendEmptyMessage(3007);
                }
            } else {
                ToastUtil.text("请开启网络连接,否则影响使用！");
                UIHelper.hideDialogForLoading();
            }
        }
    };

    @Override
    public void setContentView() {

    }

    @Override
    public void findViews() {

    }

    /**
     * 页面初始化
     */
    private void initResource() {
        // Inflater for both dialog layouts that onClick opens.
        inflater = LayoutInflater.from(getApplicationContext());
        titleTv = (TextView) findViewById(R.id.title_textview);
        titleTv.setText(R.string.change_data); // 設置標題
        TextView change_personal_data_name_tv = (TextView) findViewById(R.id.change_personal_data_name_tv);
        change_personal_data_phone_tv = (TextView) findViewById(R.id.change_personal_data_phone_tv);
        change_personal_data_name_tv.setText(userInfo.vehicle.getCPV_DriverName());
        change_personal_data_phone_tv.setText(userInfo.vehicle.getCPV_DriverPhone());
        Button change_phonenum_btn = (Button) findViewById(R.id.change_phonenum_btn); // 修改手机号
        Button change_password_btn = (Button) findViewById(R.id.change_password_btn); // 修改密码
        // Both buttons, and every dialog button wired below, go through this activity's onClick.
        change_phonenum_btn.setOnClickListener(this);
        change_password_btn.setOnClickListener(this);
    }

    /**
     * 页面点击
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        View dialogView;
        switch (v.getId()) {
            case R.id.change_password_btn:
                // A fresh dialog is inflated and shown on every tap, so values typed earlier are
                // not kept.
                dialogView = inflater.inflate(R.layout.dialog_change_password, null);
                showDialog(dialogView);

                oldPasswordEt = (EditText) dialogView.findViewById(R.id.old_password_et);
                newPasswordEt = (EditText) dialogView.findViewById(R.id.new_password_et);
                newPasswordAgainEt = (EditText) dialogView.findViewById(R.id.new_password_again_et);
                Button changePasswordSaveBtn = (Button) dialogView.findViewById(R.id.change_password_save_btn);
                Button changePasswordDismissBtn = (Button) dialogView.findViewById(R.id.change_password_dismiss_btn);

                changePasswordSaveBtn.setOnClickListener(this);
                changePasswordDismissBtn.setOnClickListener(this);
                break;

            case R.id.change_phonenum_btn:
                dialogView = inflater.inflate(R.layout.dialog_change_phonenum, null);
                showDialog(dialogView);

                numSecurityCodeEt = (EditText) dialogView.findViewById(R.id.num_security_code_et);
                cellNumEt = (EditText) dialogView.findViewById(R.id.cell_num_et);
                Button get_security_code_btn2 = (Button) dialogView.findViewById(R.id.get_security_code_btn);
                // Both lookups return the same button; the field keeps it so TimeCount can change
                // its text after onClick returns.
                get_security_code_btn = (Button) dialogView.findViewById(R.id.get_security_code_btn);
                Button changePhonenumDismissBtn = (Button) dialogView.findViewById(R.id.change_phonenum_dismiss_btn);
                Button changePhonenumSaveBtn = (Button) dialogView.findViewById(R.id.change_phonenum_save_btn);

                changePhonenumDismissBtn.setOnClickListener(this);
                changePhonenumSaveBtn.setOnClickListener(this);
                get_security_code_btn2.setOnClickListener(this);
                break;

            case R.id.change_phonenum_save_btn:
                action = 2;
                String securityCode = numSecurityCodeEt.getText().toString();
                LogUtil.e(TAG, "securityCode:" + securityCode);
                newMobiles = cellNumEt.getText().toString();

                // The code must pass Util.noSpace, be non-empty and equal RandNum; with RandNum
                // "048213", typing "048213" passes but "48213" fails.
                if (!Util.noSpace(securityCode) || securityCode.equals("") || !securityCode.equals(RandNum)) {
                    ToastUtil.text("验证码不正确！");
                } else {
                    //验证新手机是否是不是老手机
                    if (newMobiles.equals(userInfo.vehicle.getCPV_DriverPhone())) {
                        ToastUtil.text("新手机号码与原号码一样！");
                    } else {// 验证手机号是否正确
                        // The new number reaches the server only if it differs from the cached one
                        // and passes Util.verifPhone.
                        if (Util.verifPhone(newMobiles)) {
                            new Thread(phonoChangeRunnable).start();
                        } else {
                            ToastUtil.text("请输入正确的手机号！");
                        }
                    }
                }
                break;

            case R.id.change_password_save_btn:
                action = 3;
                String oldPassword = oldPasswordEt.getText().toString(); // 原密码
                newPassword = newPasswordEt.getText().toString(); // 新密码
                String newPasswordAgain = newPasswordAgainEt.getText().toString(); // 确认新密码
                // Checks run in order: old password non-empty with no spaces, then the new
                // password's format, then that both new entries match.
                if (Util.noSpace(oldPassword) && !oldPassword.equals("")) {//验证原密码
                    if (Util.verifPsw(newPassword)) {// 新密码验证
                        if (newPassword.equals(newPasswordAgain)) { // 两个新密码是否一致
                            new Thread(pwdChangeRunnable).start();
                        } else {
                            ToastUtil.text("两个新密码不一致！");
                        }
                    } else {
                        ToastUtil.text("新密码格式不正确！");
                    }
                } else {
                    ToastUtil.text("原密码格式错误");
                }
                break;

            case R.id.get_security_code_btn:
                action = 1;
                // Locked at once, before the send finishes, so a second tap cannot make another
                // code while this request is running.
                get_security_code_btn.setClickable(false);
                RandNum = getRandNum(6);
                // 120000 ms total with a tick every 1000 ms gives a 120-second lockout.
                time = new TimeCount(120000, 1000);
                new Thread(sendSMSRunnable).start();
                break;

            case R.id.change_password_dismiss_btn: // 弹窗取消按钮
                // Nulling the reference lets the next showDialog start clean.
                if (changePersonalDataDialog != null) {
                    changePersonalDataDialog.dismiss();
                    changePersonalDataDialog = null;
                }
                break;

            case R.id.change_phonenum_dismiss_btn: // 弹窗取消按钮
                if (changePersonalDataDialog != null) {
                    changePersonalDataDialog.dismiss();
                    changePersonalDataDialog = null;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void getData() {

    }

    @Override
    public void showContent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initResource, which reads the driver name and phone from it.
        userInfo = (MyApplication) getApplicationContext();
        // This is Activity's setContentView(int) overload, not the empty no-argument override
        // above.
        setContentView(R.layout.activity_personal_data_change);
        initResource();
    }

    /**
     * 弹出修改资料窗口
     */
    private void showDialog(View dialogView) {
        // Keeps the dialog so dismiss buttons and successful saves can close it.
        changePersonalDataDialog = AlertDialogUtil.orderDetailDialog(this,
                dialogView, R.style.MyDialogs, false);
        changePersonalDataDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time is null if no code was ever requested; cancelling stops onTick and onFinish from
        // touching the button after the screen is gone.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Result code 7022 is set before super handles the back key and finishes the activity, so
        // the caller receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent = new Intent(ChangePersonalDataActivity.this,
                    MainActivity.class);
            setResult(7022, intent);
            ActivityCollector.removeActivity(ChangePersonalDataActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 随机产生验证码
     */
    private String getRandNum(int length) {
        // Builds the code one character at a time; each digit 0–9 is added to '0', so leading
        // zeros are kept, for example "048213".
        String rand = "";
        for (int i = 0; i < length; i++) {
            rand += String.valueOf((char) ('0' + randomInt(0, 10)));
        }
        return rand;
    }

    /**
     * 产生[min, max)范围内的随机整数
     */
    private int randomInt(int min, int max) {
        // nextInt(max - min) gives a value in [0, max - min), so (0, 10) gives 0 through 9; max
        // must be greater than min or nextInt throws IllegalArgumentException.
        return min + new SecureRandom().nextInt(max - min);
    }

    /**
     * Inner class, so it reaches the activity's get_security_code_btn field and changes whichever
     * button was last bound there.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the original label, background and clickability when the countdown ends.
            get_security_code_btn.setText("获取");
            Drawable bg = MyApplication.getContext().getResources()
                    .getDrawable(R.drawable.register_shape);
            get_security_code_btn.setBackground(bg);
            get_security_code_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set again on every tick, so the button stays locked for the whole countdown.
            get_security_code_btn.setClickable(false);
            Drawable bg = MyApplication.getContext().getResources()
                    .getDrawable(R.drawable.register_shapes);
            get_security_code_btn.setBackground(bg);
            // Integer division truncates, so 119500 ms left shows as "重新获取(119秒)".
            get_security_code_btn.setText("重新获取(" + millisUntilFinished / 1000 + "秒)");
        }
    }
}
