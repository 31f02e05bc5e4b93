/*
 * Shows and edits the first step of a driver's vehicle profile, the tractor-head details, then
 * submits it to a web service before moving on to the second step. initResource fills the form
 * from the shared application vehicle and locks it when the vehicle is audited. onClick checks and
 * copies each field back into that vehicle, then starts subRunnable on a worker thread. The worker
 * posts Start, Submit or Error to mhandler, which shows the loading dialog, opens
 * DataPerfectTwoActivity, or shows the error text on the UI thread.
 */
package com.teldanix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.VehicleBean;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;
import com.teldanix.util.ToastUtil;
import com.teldanix.view.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 完善资料（第一步）：车头信息
 */
public class DataPerfectOneActivity extends BaseActivity {

    private String TAG="DataPerfectOneActivity";

    /**
     * Filled from vehicle in initResource and read back, trimmed, in onClick; they are made
     * non-focusable when the vehicle is audited.
     */
    private EditText head_com_name_et,//公司名称
                     head_car_name_et,//车头名称
                     head_car_num_et,//车头车牌号
                     car_fdj_num_et,//发动机号
                     head_car_qyl_et,//车头牵引力
                     head_car_date_et,//车头生产日期
                     head_car_xcz_num_et,//行车证号
                     head_car_bx_et,//保险
                     gabarite_length_et,//车辆长度
                     gabarite_width_et, //车辆宽度
                     gabarite_height_et, //车辆高度
                     transport_license_number_et;//道路运输证号
    //车辆颜色
    private Spinner color_sp;
    /**
     * Backs color_sp with the R.array.cp_color entries; onClick treats position 0 as no color
     * chosen.
     */
    private ArrayAdapter<CharSequence> adapter;
    /**
     * Assigned from userInfo.vehicle in initResource, so it is the same object and the setters in
     * onClick change the shared application vehicle before any submit.
     */
    private VehicleBean vehicle;
    private MyApplication userInfo;
    /**
     * Written by the worker thread just before it sends Error, and read by mhandler when it shows
     * the toast.
     */
    protected String ErrorCode;


    private Button data_perfect_one_dismiss=null;
    private Button data_perfect_one_next=null;

    /**
     * Taken from the "param" extra, defaulting to 0 when the extra is absent.
     */
    private int intent_flag=0;
    private Intent intent=null;

    private Map<String,Object> submitMap=new HashMap();
    /**
     * 标记符
     */
    private final int Start=0, Submit=4,Error=6;
    /**
     * Created during construction on the UI thread with no looper given, so it is bound to that
     * thread's looper and every message sent from the worker runs here.
     */
    Handler mhandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Start is posted first by the worker, before the network check.
                case Start:
                    UIHelper.showDialogForLoading(DataPerfectOneActivity.this, "正在提交...", true);
                    break;
                // Reached after a "1" reply from the server, or straight from onClick when the
                // vehicle is audited. It stores vehicle on the application so step two sees the
                // same data, then finishes this screen.
                case Submit:
                    UIHelper.hideDialogForLoading();
                    userInfo.vehicle=vehicle;
                    Intent intent=new Intent(DataPerfectOneActivity.this,DataPerfectTwoActivity.class);
                    startActivityForResult(intent,0);
                    finish();
                    break;
                case Error:
                    UIHelper.hideDialogForLoading();
                    // Shows whatever message the worker put in ErrorCode.
                    Toast.makeText(getApplicationContext(), ""+ErrorCode, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs on the thread started in onClick. Looper.prepare gives that thread a looper, which
     * Toast creation in the offline branch needs.
     */
    private Runnable subRunnable=new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            mhandler.sendEmptyMessage(Start);
            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean netWorkState = Webservice.NetWorkStatus(conMan);
            if (netWorkState){
                // The timestamp is sent as "update" and is also part of the verification input.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                String update=df.format(new java.util.Date());// new Date()为获取当前系统时间
                Map<String,Object> map=new HashMap<>();
                // Wraps the single vehicle's JSON in brackets, so the server gets a one-element
                // array.
                String json = "["+JsonHelper.toJSON(vehicle).toString()+"]";
                map.put("json",json);
                map.put("update",update);
                // The check string is computed from json followed by update, in that order, so
                // changing either value or the order changes verifyStr.
                map.put("verifyStr", Webservice.getVerCode(json+update));
                // Calls UpdateDriverInfo2 with the json, update and verifyStr parameters. The
                // reply is compared as a string: "1" succeeds, "6" and "7" map to fixed messages,
                // and anything else is shown with the raw code.
                String result = Webservice.getData(Params.SERVER + "interface/Login.asmx", "http://tempuri.org/", "UpdateDriverInfo2", map);
                if ("1".equals(result))
                {
                    // Logs the submitted JSON against the driver phone of the shared vehicle,
                    // before Submit is posted.
                    Webservice.addLog("手机app修改信息",json,userInfo.vehicle.getCPV_DriverPhone());
                    mhandler.sendEmptyMessage(Submit);
                }else if ("6".equals(result)){
                    ErrorCode="车辆信息已审核，不能修改资料！";
                    mhandler.sendEmptyMessage(Error);
                }else if ("7".equals(result)){
                    ErrorCode="车头号已经与其他账号绑定！";
                    mhandler.sendEmptyMessage(Error);
                }else{
                    ErrorCode="提交失败！错误码：" + result;
                    mhandler.sendEmptyMessage(Error);
                }
            }else{
                // No network: the worker shows a toast and hides the dialog itself instead of
                // posting Error, so ErrorCode is left unchanged.
                Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
                UIHelper.hideDialogForLoading();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_perfect_one);
        // userInfo must be set before initResource, which reads userInfo.vehicle.
        userInfo = (MyApplication) getApplicationContext();
        initResource();
    }

    /**
     * The four hooks below stay empty; all view setup happens in initResource.
     */
    @Override
    public void findViews() {

    }

    @Override
    public void showContent() {

    }

    @Override
    public void setContentView() {

    }

    @Override
    public void getData() {

    }

    /**
     * 初始化控件
     */
    private  void initResource() {
        // Adds this screen to the shared ActivityCollector.activitie1 list.
        ActivityCollector.activitie1.add(this);
        intent=getIntent();
        intent_flag=intent.getIntExtra("param",0);
        TextView textView = (TextView) findViewById(R.id.title_textview);
        textView.setText(R.string.title_activity_user_finish_one);

        head_com_name_et=(EditText)findViewById(R.id.head_com_name_et);
        head_car_name_et=(EditText)findViewById(R.id.head_car_name_et);
        head_car_num_et=(EditText)findViewById(R.id.head_car_num_et);
        car_fdj_num_et=(EditText)findViewById(R.id.car_fdj_num_et);
        head_car_qyl_et=(EditText)findViewById(R.id.head_car_qyl_et);
        head_car_date_et=(EditText)findViewById(R.id.head_car_date_et);
        head_car_xcz_num_et=(EditText)findViewById(R.id.head_car_xcz_num_et);
        head_car_bx_et=(EditText)findViewById(R.id.head_car_bx_et);
        color_sp = (Spinner) findViewById(R.id.color_sp);
        gabarite_length_et = (EditText) findViewById(R.id.gabarite_length_et);
        gabarite_width_et = (EditText) findViewById(R.id.gabarite_width_et);
        gabarite_height_et = (EditText) findViewById(R.id.gabarite_height_et);
        transport_license_number_et = (EditText) findViewById(R.id.transport_license_number_et);
        data_perfect_one_dismiss=(Button)findViewById(R.id.data_perfect_one_dismiss);
        data_perfect_one_next = (Button) findViewById(R.id.data_perfect_one_next);

        vehicle=userInfo.vehicle;
        //给控件设置数据
        head_com_name_et.setText("null".equals(vehicle.getCPV_ComName())?"":vehicle.getCPV_ComName());
        head_car_name_et.setText("null".equals(vehicle.getCPV_HeadName())?"":vehicle.getCPV_HeadName());
        head_car_num_et.setText("null".equals(vehicle.getCPV_HeadNumber())?"":vehicle.getCPV_HeadNumber());
        car_fdj_num_et.setText("null".equals(vehicle.getCPV_HeadEngine())?"":vehicle.getCPV_HeadEngine());
        head_car_qyl_et.setText("null".equals(vehicle.getCPV_HeadTraction())?"":vehicle.getCPV_HeadTraction());
        // Keeps only the text before the first "T", so a value of the form dateThh:mm:ss shows
        // just its date part.
        head_car_date_et.setText("null".equals(vehicle.getCPV_HPDae())?"":vehicle.getCPV_HPDae().split("T")[0]);
        head_car_xcz_num_et.setText("null".equals(vehicle.getCPV_HDLicense())?"":vehicle.getCPV_HDLicense());
        head_car_bx_et.setText("null".equals(vehicle.getCPV_HeadInsurance())?"":vehicle.getCPV_HeadInsurance());

        //车辆颜色下拉框
        adapter=ArrayAdapter.createFromResource(this, R.array.cp_color,android.R.layout.simple_spinner_item);
        color_sp.setAdapter(adapter);
        // The closed spinner uses the platform item layout, while the open drop-down list uses
        // R.layout.spinner_item.
        adapter.setDropDownViewResource(R.layout.spinner_item);

        // Selects the first entry equal to the stored color. With no match, the spinner stays at
        // position 0, which onClick rejects as unselected.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(vehicle.getCPV_Color(), adapter.getItem(i).toString())) {
                color_sp.setSelection(i,true);
                break;
            }
        }
        gabarite_length_et.setText("null".equals(vehicle.getCPV_GabariteLength())?"":vehicle.getCPV_GabariteLength());
        gabarite_width_et.setText("null".equals(vehicle.getCPV_GabariteWidth())?"":vehicle.getCPV_GabariteWidth());
        gabarite_height_et.setText("null".equals(vehicle.getCPV_GabariteHeight())?"":vehicle.getCPV_GabariteHeight());
        transport_license_number_et.setText("null".equals(vehicle.getCPV_TransportLicenseNumber())?"":vehicle.getCPV_TransportLicenseNumber());

        //车辆已通过审核时，资料不可编辑
        if ("1".equals(userInfo.vehicle.getCPV_Audit()))
        {
            head_com_name_et.setFocusable(false);
            head_car_name_et.setFocusable(false);
            head_car_num_et.setFocusable(false);
            car_fdj_num_et.setFocusable(false);
            head_car_qyl_et.setFocusable(false);
            head_car_date_et.setFocusable(false);
            head_car_xcz_num_et.setFocusable(false);
            head_car_bx_et.setFocusable(false);
            color_sp.setFocusable(false);
            gabarite_length_et.setFocusable(false);
            gabarite_width_et.setFocusable(false);
            gabarite_height_et.setFocusable(false);
            transport_license_number_et.setFocusable(false);
        }

        // Both buttons go to onClick. Next is handled by id, and the dismiss button falls through
        // to the default branch.
        this.data_perfect_one_dismiss.setOnClickListener(this);
        this.data_perfect_one_next.setOnClickListener(this);
        this.data_perfect_one_dismiss.setText("返回");
        this.data_perfect_one_next.setText("下一步");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK event finishes; held-key repeats are ignored. Returning false leaves
        // the key unhandled, so default BACK handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            backDismiss();
        }
        return false;
    }

    /**
     * 返回
     */
    private void backDismiss()
    {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.data_perfect_one_next:
                // For audited vehicles, Submit is posted on the UI thread with no check or network
                // call, so step two opens with the data already shown.
                if ("1".equals(userInfo.vehicle.getCPV_Audit()))//如果车辆已经通过审核，提交时点击下一步不用校验直接进入下一页
                    mhandler.sendEmptyMessage(Submit);
                else {
                    //数据校验
                    if (!"".equals(head_com_name_et.getText().toString().trim())) {
                        vehicle.setCPV_ComName(head_com_name_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入公司名称！");
                        return;
                    }
                    if (!"".equals(head_car_name_et.getText().toString().trim())) {
                        vehicle.setCPV_HeadName(head_car_name_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入车头名称！");
                        return;
                    }
                    if (!"".equals(head_car_num_et.getText().toString().trim())) {
                        vehicle.setCPV_HeadNumber(head_car_num_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入车头车牌号！");
                        return;
                    }
                    if (!"".equals(car_fdj_num_et.getText().toString().trim())) {
                        vehicle.setCPV_HeadEngine(car_fdj_num_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入发动机号！");
                        return;
                    }
                    if (!"".equals(head_car_qyl_et.getText().toString().trim())) {
                        vehicle.setCPV_HeadTraction(head_car_qyl_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入车头牵引力！");
                        return;
                    }
                    if (!"".equals(head_car_date_et.getText().toString().trim())) {
                        vehicle.setCPV_HPDae(head_car_date_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入车头生产日期！");
                        return;
                    }
                    if (!"".equals(head_car_xcz_num_et.getText().toString().trim())) {
                        vehicle.setCPV_HDLicense(head_car_xcz_num_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入行车证号！");
                        return;
                    }
                    // Position 0 counts as no selection, so the first cp_color entry can never be
                    // submitted as a color.
                    if (color_sp.getSelectedItemPosition() > 0) {
                        vehicle.setCPV_Color(color_sp.getSelectedItem().toString());
                    } else {
                        ToastUtil.text("请选择车辆颜色！");
                        return;
                    }
                    if (!"".equals(gabarite_length_et.getText().toString().trim())) {
                        vehicle.setCPV_GabariteLength(gabarite_length_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入车辆长度！");
                        return;
                    }
                    if (!"".equals(gabarite_width_et.getText().toString().trim())) {
                        vehicle.setCPV_GabariteWidth(gabarite_width_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入车辆宽度！");
                        return;
                    }
                    if (!"".equals(gabarite_height_et.getText().toString().trim())) {
                        vehicle.setCPV_GabariteHeight(gabarite_height_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入车辆高度！");
                        return;
                    }
                    if (!"".equals(transport_license_number_et.getText().toString().trim())) {
                        vehicle.setCPV_TransportLicenseNumber(transport_license_number_et.getText().toString().trim());
                    } else {
                        ToastUtil.text("请输入道路运输证号！");
                        // Of all the checks, only this one moves focus to the failing field.
                        transport_license_number_et.requestFocus();
                        return;
                    }
                    //提交
                    new Thread(subRunnable).start();
                }
                break;
            default:
                // Any other click, the dismiss button here, closes the screen without saving to
                // the server.
                this.backDismiss();
                break;
        }
    }

}
