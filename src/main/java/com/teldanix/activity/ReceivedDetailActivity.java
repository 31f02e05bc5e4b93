/*
 * Shows one received combined freight order and lets the driver upload pickup, load, unload and
 * payment-ticket photos, or cancel the order. onCreate reads the order from the launching Intent
 * and initOrderInfo builds the order cards and binds every button to one shared click listener.
 * Upload buttons open SelectPicActivity for a result, and onActivityResult stores the returned
 * image URL in a field and starts a worker thread that calls the order web service. Worker threads
 * never touch views directly; they write Error_Code or the order bean and post a message to
 * mhandler, which updates the screen on the main thread. A local "action.addReView" broadcast
 * replaces the order and rebuilds the screen.
 */
package com.teldanix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.teldanix.util.ToastUtil;
import com.teldanix.util.Util;
import com.teldanix.view.UIHelper;
import com.king.base.util.ToastUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ReceivedDetailActivity extends BaseActivity {

    private Button back_bt;
    /**
     * Each image URL field is set in onActivityResult just before its worker thread starts, and
     * that thread reads it for the request and the log entry. Error_Code is written by a worker
     * thread right before it posts Error, and mhandler reads it when handling that message.
     */
    private String load_imageUrl, unload_imageUrl, ticket_imageUrl, takebox_imageUrl, Error_Code;
    /**
     * The application object; after each successful call, the driver phone of its current vehicle
     * goes into the Webservice log entry.
     */
    private MyApplication userInfo;
    private TextView load_sumit_tv, unload_sumit_tv, ticket_sumit_tv, takebox_sumit_tv;
    private Button load_sumit_btn, unload_sumit_btn, ticket_sumit_btn, takebox_sumit_btn;
    private EditText et_ticket, et_ticket_remark;
    private LinearLayout ll;
    /**
     * Each value plays several roles: the request code for startActivityForResult, the "flag"
     * extra sent to SelectPicActivity, the message "what" posted on a successful upload, and the
     * arg1 of an Error message. The 1000–1004 range keeps them apart from the 0–9 status codes
     * below, so one switch in mhandler can handle both.
     */
    private final int LOAD_PHOTO = 1001, TAKEBOX_PHOTO = 1000, UNLOAD_PHOTO = 1002,
            TICKET_PHOTO = 1003, VIEW_PHOTO = 1004;

    /**
     * The order being shown. It is replaced when an "action.addReView" broadcast arrives, and the
     * upload threads write new image URLs into it. Later button presses therefore pass the current
     * URL, and the unload check sees a load image that was just uploaded.
     */
    private CombineOrdersBean combineOrdersBean;
    private int param = 0;
    /**
     * Status codes used as Message.what by the worker threads. They must not overlap the photo
     * request codes, because both share the switch in mhandler.
     */
    private final int Start = 0, No_dealRate = 1, No_Net = 2, No_Car = 3, Submit = 4,
            End = 5, Error = 6, Confirm_End = 7, OUTTIME = 8,
            ERROR_NET = 9;

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there. This is why worker threads post results here instead of touching
     * views themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only backRunnable posts Start, so only the cancel flow shows the blocking
                // "submitting" dialog; the photo uploads run without it.
                case Start:
                    UIHelper.showDialogForLoading(ReceivedDetailActivity.this,
                            "正在提交...", true);
                    break;
                case No_dealRate:
                    UIHelper.hideDialogForLoading();
                    Toast.makeText(getApplicationContext(), "请先输入您的报价！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case No_Net:
                    UIHelper.hideDialogForLoading();
                    Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case No_Car:
                    UIHelper.hideDialogForLoading();
                    Toast.makeText(getApplicationContext(), "您当前信息不完整，不能接收订单！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case Submit:
                    UIHelper.hideDialogForLoading();
                    // A non-cancelable dialog. Pressing its button broadcasts "action.refreshlist"
                    // before finishing, so a list screen listening for that action can reload.
                    AlertDialog mdb = new AlertDialog.Builder(ReceivedDetailActivity.this).setTitle("已成功提交您的抢单信息，等待系统审核！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("action.refreshlist");
                            sendBroadcast(intent);
                            finish();
                        }
                    }).show();
                    break;
                case End:
                    finish();
                    UIHelper.hideDialogForLoading();
                    break;
                case Confirm_End:
                    // Shown after the server accepts the cancellation. The broadcast of
                    // "action.flushRecievedList" is sent before finish() so the received-order
                    // list refreshes while this screen closes.
                    AlertDialog db = new AlertDialog.Builder(ReceivedDetailActivity.this).setTitle("订单退单成功！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("action.flushRecievedList");
                            sendBroadcast(intent);
                            finish();
                        }
                    }).show();
                    UIHelper.hideDialogForLoading();
                    break;
                case Error:
                    UIHelper.hideDialogForLoading();
                    // arg1 names the upload that failed and selects which code-to-message table
                    // applies. For an unload failure, only code "5" (the 12-hour gap between
                    // pickup and unload photo) produces a toast; any other code just hides the
                    // dialog. For pickup or ticket failures, codes 0 and 2–6 each have a message
                    // and any other code is silent. A message with no arg1 (0) falls through to
                    // the generic branch. For example, a failed load upload that returns "7" shows
                    // "提交失败！错误码：7".
                    if (msg.arg1 == UNLOAD_PHOTO) {
                        if (Error_Code.equals("5")) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "提箱时间和上传卸车照片的时间至少需要12小时!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.arg1 == TAKEBOX_PHOTO || msg.arg1 == TICKET_PHOTO) {
                        if (Error_Code.equals("0")) {
                            Toast.makeText(getApplicationContext(), "提交失败！提交异常！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (Error_Code.equals("2")) {
                            Toast.makeText(getApplicationContext(), "提交失败！签名错误！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (Error_Code.equals("3")) {
                            Toast.makeText(getApplicationContext(), "提交失败！请求超时！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (Error_Code.equals("4")) {
                            Toast.makeText(getApplicationContext(), "提交失败！运单不存在！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (Error_Code.equals("5")) {
                            Toast.makeText(getApplicationContext(), "提交失败！车号错误！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (Error_Code.equals("6")) {
                            Toast.makeText(getApplicationContext(), "提交失败！上传失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "提交失败！错误码：" + Error_Code,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Posted by backRunnable when the cancel call returns "5", meaning the server
                // refused an online cancellation.
                case OUTTIME:
                    UIHelper.hideDialogForLoading();
                    Toast.makeText(getApplicationContext(), "订单已经超过30分钟，不能在线退单，请致电客服进行退单！", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_NET:
                    Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
                    UIHelper.hideDialogForLoading();
                    break;
                // The four photo-success cases work the same way. Each marks its row as uploaded
                // in dark blue, relabels the button to "re-upload" and broadcasts
                // "action.flushRecievedList" so the list screen shows the new state. The bean
                // already holds the new URL, because the worker set it before posting.
                case TAKEBOX_PHOTO:
                    takebox_sumit_tv.setText("已上传");
                    takebox_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
                    takebox_sumit_btn.setText("重新上传");
                    Intent intent_takebox = new Intent("action.flushRecievedList");
                    sendBroadcast(intent_takebox);
                    break;
                case LOAD_PHOTO:
                    load_sumit_tv.setText("已上传");
                    load_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
                    load_sumit_btn.setText("重新上传");
                    Intent intent_load = new Intent("action.flushRecievedList");
                    sendBroadcast(intent_load);
                    break;
                case UNLOAD_PHOTO:
                    unload_sumit_tv.setText("已上传");
                    unload_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
                    unload_sumit_btn.setText("重新上传");
                    Intent intent_unload = new Intent("action.flushRecievedList");
                    sendBroadcast(intent_unload);
                    break;
                case TICKET_PHOTO:
                    ticket_sumit_tv.setText("已上传");
                    ticket_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
                    ticket_sumit_btn.setText("重新上传");
                    Intent intent_ticket = new Intent("action.flushRecievedList");
                    sendBroadcast(intent_ticket);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = (MyApplication) getApplicationContext();
        // The layout must be set before initOrderInfo, because that method looks up every view by
        // id in it.
        setContentView(R.layout.activity_confirm);
        userInfo = (MyApplication) getApplicationContext();
        Intent intent = getIntent();
        // The "flag" extra, defaulting to the current value 0, is stored in param; the broadcast
        // receiver overwrites it the same way.
        param = intent.getIntExtra("flag", param);
        // initOrderInfo dereferences this bean without a null check, so every caller must supply
        // the "CombineOrdersBean" parcel.
        combineOrdersBean = intent
                .getParcelableExtra("CombineOrdersBean");
        TextView title_tv = (TextView) findViewById(R.id.title_textview);
        title_tv.setText("订单详情");
        initOrderInfo();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.addReView");
        // From API 33 on, a receiver for non-system actions must declare its export state.
        // NOT_EXPORTED keeps broadcasts from other apps out, below API 33 through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRefreshBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver, myIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * On "action.addReView", takes the new flag and order from the broadcast and rebuilds the
     * screen. ll must be cleared first because initOrderInfo only appends cards with addView;
     * without the clear, the old cards would stay above the new ones. ll is non-null here because
     * onCreate has already run initOrderInfo once.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.addReView")) {
                param = intent.getIntExtra("flag", param);
                combineOrdersBean = intent
                        .getParcelableExtra("CombineOrdersBean");
                ll.removeAllViews();
                initOrderInfo();
            }
        }
    };

    /**
     * Fills the header, builds one card per box or per order depending on CPO_Type, decides which
     * photo rows are visible, and binds every button to the shared listener. It runs again on each
     * refresh broadcast, so it reassigns the button and text fields and their listeners each time.
     */
    public void initOrderInfo() {
        TextView type_tv = (TextView) findViewById(R.id.order_type_tv);
        type_tv.setText(Util.getCPO_TypeName(combineOrdersBean.getCPO_Type()));
        TextView rate_tv = (TextView) findViewById(R.id.freightrates_tv);
        // The rate view shows the standard price and the deal rate joined by "/", for example
        // "800/750".
        rate_tv.setText(combineOrdersBean.getCPCO_StandardPrice() + "/" + combineOrdersBean.getCPCO_DealRate());
        TextView companyName_tv = (TextView) findViewById(R.id.companyName_tv);
        TextView companyEva_tv = (TextView) findViewById(R.id.companyEva_tv);
        companyName_tv.setText(combineOrdersBean.getCompanyName());
        companyEva_tv.setText(combineOrdersBean.getCompanyEvaluation());

        RelativeLayout rl_takebox = (RelativeLayout) findViewById(R.id.rl_takebox);
        RelativeLayout rl_ticket = (RelativeLayout) findViewById(R.id.rl_ticket);
        LinearLayout ll_ticket = (LinearLayout) findViewById(R.id.ll_ticket);

        ll = (LinearLayout) findViewById(R.id.ll);
        // Types "0" and "2" are box-based orders: every box of every order gets its own card, and
        // the layout depends on the import/export label. Type "1" gets one card per order. Any
        // other type value adds no cards and leaves these rows as the layout defines them.
        if (combineOrdersBean.getCPO_Type().equals("0") || combineOrdersBean.getCPO_Type().equals("2")) {
            for (final OrderBean bean : combineOrdersBean.getCPO_Orders()) {
                // Orders labelled "进口" (import) use order_item_detail2 and "出口" (export) uses
                // order_item_detail. An order with any other label adds no card but still reaches
                // the row-visibility code after this branch.
                if ("进口".equals(bean.getCPO_ImportAExport())) {
                    for (final BoxBean box : bean.getCPO_Box()) {
                        // Inflated without a parent and then added to ll, so each box card stacks
                        // vertically in the container that the refresh path clears.
                        View setmealView2 = View.inflate(getBaseContext(), R.layout.order_item_detail2, null);
                        Button confirm_bt = (Button) setmealView2.findViewById(R.id.confirm_bt);
                        confirm_bt.setVisibility(View.VISIBLE);
                        // The confirm button opens ConfirmDetailActivity with the whole order as a
                        // parcel, plus client and loading contact extras and a "url" taken from
                        // part 1 of this box's remark through StringUtils.SplitStr. It uses
                        // request code 0, which onActivityResult has no case for, so whatever that
                        // screen returns is ignored.
                        confirm_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(ReceivedDetailActivity.this, ConfirmDetailActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putParcelable("OrdersBean", bean);
                                intent.putExtras(mBundle);
                                intent.putExtra("type", combineOrdersBean.getCPO_Type());
                                intent.putExtra("name", bean.getCPO_ClientName());
                                intent.putExtra("address", bean.getCPO_LoadAddress());
                                intent.putExtra("loadName", bean.getCPO_LoadPerson());
                                intent.putExtra("loadPhone", bean.getCPO_LoadTel());
                                intent.putExtra("url", StringUtils.SplitStr(box.getCPOD_Remark(), 1));
                                ReceivedDetailActivity.this.startActivityForResult(intent, 0);
                            }
                        });
                        TextView box_type_tv = (TextView) setmealView2.findViewById(R.id.box_type_tv);
                        // A null box name or request becomes an empty string, so the text never
                        // shows "null"; the two parts are separated by two spaces.
                        box_type_tv.setText((box.getCPOD_BoxName() == null ? "" : box.getCPOD_BoxName()) + "  " + (box.getCPOD_BoxRequest() == null ? "" : box.getCPOD_BoxRequest()));
                        TextView port_type_tv = (TextView) setmealView2.findViewById(R.id.im_ex_port_tv);
                        port_type_tv.setText(bean.getCPO_ImportAExport());
                        TextView good_name_tv = (TextView) setmealView2.findViewById(R.id.good_name_tv);
                        // The goods-name field holds several values: part 1 feeds the goods name
                        // here, and part 2 feeds the port view below.
                        good_name_tv.setText(StringUtils.SplitStr(bean.getCPO_GoodsName(), 1));
                        TextView idg_tv = (TextView) setmealView2.findViewById(R.id.IsDangerousG_tv);
                        idg_tv.setText(bean.getCPO_IsDangerousG());
                        TextView gangkou_tv = (TextView) setmealView2.findViewById(R.id.GangkouName_tv);
                        gangkou_tv.setText(StringUtils.SplitStr(bean.getCPO_GoodsName(), 2));
                        TextView station_tv = (TextView) setmealView2.findViewById(R.id.StationName_tv);
                        station_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 0));
                        TextView clearance_tv = (TextView) setmealView2.findViewById(R.id.Clearance_tv);
                        clearance_tv.setText(bean.getCPO_Clearance());
                        TextView monitoringE_tv = (TextView) setmealView2.findViewById(R.id.MonitoringE_tv);
                        // When the monitoring value is "自定义" (custom), the free-text explanation
                        // is shown instead. getCPO_MonitoringE must not be null, because equals is
                        // called on it.
                        monitoringE_tv.setText(bean.getCPO_MonitoringE().equals("自定义") ? bean.getCPO_MEExplain() : bean.getCPO_MonitoringE());
                        TextView weight_tv = (TextView) setmealView2.findViewById(R.id.good_weight_tv);
                        weight_tv.setText(bean.getCPO_Weight());
                        TextView free_time_tv = (TextView) setmealView2.findViewById(R.id.free_time_tv);
                        free_time_tv.setText(StringUtils.SplitStr(bean.getCPO_Remark(), 2));
                        TextView unloadAdd_tv = (TextView) setmealView2.findViewById(R.id.UnloadAdd_tv);
                        unloadAdd_tv.setText(bean.getCPO_UnloadProvince() + bean.getCPO_UnloadCity() + bean.getCPO_UnloadCounty() + StringUtils.SplitStr(bean.getCPO_UnloadAddress(), 0));
                        TextView unloadDate_tv = (TextView) setmealView2.findViewById(R.id.UnloadDate_tv);
                        // The unload date comes from the combined order, not from the single
                        // order, so every card of this order shows the same date.
                        unloadDate_tv.setText(combineOrdersBean.getDaochangDate());

                        TextView takeboxDate_tv = (TextView) setmealView2.findViewById(R.id.takeBoxDate_tv);
                        // The station field also holds several values: part 1 is shown as the
                        // pickup date and part 0 as the station name.
                        takeboxDate_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 1));
                        TextView remark_tv = (TextView) setmealView2.findViewById(R.id.remark_tv);
                        remark_tv.setText(StringUtils.SplitStr(bean.getCPO_Remark(), 0));
                        ll.addView(setmealView2);
                    }
                    // Import orders show both the pickup row and the ticket row. rl_ticket's final
                    // state is still decided later by the audit check.
                    rl_takebox.setVisibility(View.VISIBLE);
                    rl_ticket.setVisibility(View.VISIBLE);
                } else if ("出口".equals(bean.getCPO_ImportAExport())) {

                    for (final BoxBean box : bean.getCPO_Box()) {
                        View setmealView1 = View.inflate(getBaseContext(), R.layout.order_item_detail, null);
                        Button confirm_bt = (Button) setmealView1.findViewById(R.id.confirm_bt);
                        confirm_bt.setVisibility(View.VISIBLE);
                        confirm_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(ReceivedDetailActivity.this, ConfirmDetailActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putParcelable("OrdersBean", bean);
                                intent.putExtras(mBundle);
                                intent.putExtra("type", combineOrdersBean.getCPO_Type());
                                intent.putExtra("name", bean.getCPO_ClientName());
                                intent.putExtra("address", bean.getCPO_LoadAddress());
                                intent.putExtra("loadName", bean.getCPO_LoadPerson());
                                intent.putExtra("url", StringUtils.SplitStr(box.getCPOD_Remark(), 1));
                                ReceivedDetailActivity.this.startActivityForResult(intent, 0);
                            }
                        });
                        TextView box_type_tv = (TextView) setmealView1.findViewById(R.id.box_type_tv);
                        box_type_tv.setText((box.getCPOD_BoxName() == null ? "" : box.getCPOD_BoxName()) + "  " + (box.getCPOD_BoxRequest() == null ? "" : box.getCPOD_BoxRequest()));
                        TextView port_type_tv = (TextView) setmealView1.findViewById(R.id.im_ex_port_tv);
                        port_type_tv.setText(bean.getCPO_ImportAExport());
                        TextView good_name_tv = (TextView) setmealView1.findViewById(R.id.good_name_tv);
                        good_name_tv.setText(StringUtils.SplitStr(bean.getCPO_GoodsName(), 1));
                        TextView idg_tv = (TextView) setmealView1.findViewById(R.id.IsDangerousG_tv);
                        idg_tv.setText(bean.getCPO_IsDangerousG());
                        TextView vessel_name = (TextView) setmealView1.findViewById(R.id.VesselName_tv);
                        vessel_name.setText(bean.getCPO_VesselName());
                        TextView weight_tv = (TextView) setmealView1.findViewById(R.id.Weight_tv);
                        weight_tv.setText(bean.getCPO_Weight());
                        TextView clearance_tv = (TextView) setmealView1.findViewById(R.id.Clearance_tv);
                        clearance_tv.setText(bean.getCPO_Clearance());
                        TextView monitoringE_tv = (TextView) setmealView1.findViewById(R.id.MonitoringE_tv);
                        monitoringE_tv.setText(bean.getCPO_MonitoringE().equals("自定义") ? bean.getCPO_MEExplain() : bean.getCPO_MonitoringE());
                        TextView gangkou_tv = (TextView) setmealView1.findViewById(R.id.GangkouName_tv);
                        gangkou_tv.setText(StringUtils.SplitStr(bean.getCPO_GoodsName(), 2));
                        TextView loadDate_tv = (TextView) setmealView1.findViewById(R.id.LoadSDate_tv);
                        // For export cards, the combined order's date fills the loading-date view,
                        // in the same way import cards use it for unloading.
                        loadDate_tv.setText(combineOrdersBean.getDaochangDate());
                        TextView loadAdd_tv = (TextView) setmealView1.findViewById(R.id.LoadAdd_tv);
                        loadAdd_tv.setText(bean.getCPO_LoadProvince() + bean.getCPO_LoadCity() + bean.getCPO_LoadCounty() + bean.getCPO_LoadAddress());
                        TextView HKSDate_tv = (TextView) setmealView1.findViewById(R.id.HKSDate_tv);
                        HKSDate_tv.setText(bean.getCPO_HKSDate());
                        TextView takeboxDate_tv = (TextView) setmealView1.findViewById(R.id.takeBoxDate_tv);
                        takeboxDate_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 1));
                        TextView station_tv = (TextView) setmealView1.findViewById(R.id.StationName_tv);
                        station_tv.setText(StringUtils.SplitStr(bean.getCPO_StationName(), 0));


                        TextView remark_tv = (TextView) setmealView1.findViewById(R.id.remark_tv);
                        remark_tv.setText(StringUtils.SplitStr(bean.getCPO_Remark(), 0));
                        ll.addView(setmealView1);
                    }
                }
                // This runs once per order, whatever its label, so any box-based order makes the
                // pickup row visible. The ticket row is shown only when a load image exists; null
                // and "" both count as no image, because "".equals(null) is false and the null
                // test then rejects it.
                rl_takebox.setVisibility(View.VISIBLE);
                if (!"".equals(combineOrdersBean.getCPCO_LoadImage())
                        && combineOrdersBean.getCPCO_LoadImage() != null) {
                    rl_ticket.setVisibility(View.VISIBLE);
                }
            }
        } else if (combineOrdersBean.getCPO_Type().equals("1")) {
            // Type "1" orders have no boxes, so each OrderBean becomes one card with weight,
            // volume and both addresses. The pickup and ticket rows are hidden for this type.
            for (final OrderBean or : combineOrdersBean.getCPO_Orders()) {
                View setmealView = View.inflate(getBaseContext(),
                        R.layout.order_item_detail1, null);
                TextView good_name_tv = (TextView) setmealView
                        .findViewById(R.id.good_name_tv);
                good_name_tv.setText(StringUtils.SplitStr(or.getCPO_GoodsName(), 1));
                Button confirm_bt = (Button) setmealView
                        .findViewById(R.id.confirm_bt);
                confirm_bt.setVisibility(View.VISIBLE);
                // Same hand-off to ConfirmDetailActivity as the box cards but without a "url"
                // extra, also with request code 0, so its result is ignored.
                confirm_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ReceivedDetailActivity.this,
                                ConfirmDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("OrdersBean", or);
                        intent.putExtras(mBundle);
                        intent.putExtra("type", combineOrdersBean.getCPO_Type());
                        intent.putExtra("name", or.getCPO_ClientName());
                        intent.putExtra("address", or.getCPO_LoadAddress());
                        intent.putExtra("loadName", or.getCPO_LoadPerson());
                        intent.putExtra("loadPhone", or.getCPO_LoadTel());
                        ReceivedDetailActivity.this.startActivityForResult(intent, 0);
                    }
                });
                TextView good_weight_tv = (TextView) setmealView
                        .findViewById(R.id.good_weight_tv);
                good_weight_tv.setText(or.getCPO_Weight());
                TextView good_volume_tv = (TextView) setmealView
                        .findViewById(R.id.good_volume_tv);
                good_volume_tv.setText(or.getCPO_Volume());
                TextView LoadAdd_tv = (TextView) setmealView
                        .findViewById(R.id.LoadAdd_tv);
                LoadAdd_tv.setText(or.getCPO_LoadProvince() + or.getCPO_LoadCity()
                        + or.getCPO_LoadCounty() + or.getCPO_LoadAddress());
                TextView LoadSDate_tv = (TextView) setmealView
                        .findViewById(R.id.LoadSDate_tv);
                LoadSDate_tv.setText(or.getCPO_LoadSDate());
                TextView unLoadAdd_tv = (TextView) setmealView
                        .findViewById(R.id.unLoadAdd_tv);
                unLoadAdd_tv.setText(or.getCPO_UnloadProvince()
                        + or.getCPO_UnloadCity() + or.getCPO_UnloadCounty()
                        + StringUtils.SplitStr(or.getCPO_UnloadAddress(), 0));
                TextView UnloadDate_tv = (TextView) setmealView
                        .findViewById(R.id.UnloadDate_tv);
                UnloadDate_tv.setText(or.getCPO_UnloadDate());
                TextView remark_tv = (TextView) setmealView
                        .findViewById(R.id.remark_tv);
                remark_tv.setText(StringUtils.SplitStr(or.getCPO_Remark(), 0));
                ll.addView(setmealView);
            }
            rl_takebox.setVisibility(View.GONE);
            rl_ticket.setVisibility(View.GONE);
        }

        LinearLayout ll_img = (LinearLayout) findViewById(R.id.ll_img);
        // Type "2" hides the whole photo-upload area; its buttons are still bound below, but they
        // cannot be seen.
        if (combineOrdersBean.getCPO_Type().equals("2")) {
            ll_img.setVisibility(View.GONE);
        }
        takebox_sumit_btn = (Button) findViewById(R.id.takebox_sumit_btn);
        takebox_sumit_tv = (TextView) findViewById(R.id.takebox_sumit_tv);
        // An existing pickup image switches the row to its uploaded look right away. This matches
        // what mhandler does after a fresh upload, so both paths give the same appearance.
        if (!"".equals(combineOrdersBean.getCasePickImg())
                && combineOrdersBean.getCasePickImg() != null) {
            takebox_sumit_btn.setText("重新上传");
            takebox_sumit_tv.setText("已上传");
            takebox_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
        }
        // Every button on this screen shares one listener that dispatches on the view id.
        takebox_sumit_btn.setOnClickListener(listener);

        load_sumit_btn = (Button) findViewById(R.id.load_sumit_btn);
        load_sumit_tv = (TextView) findViewById(R.id.load_sumit_tv);
        // A load image already on the order marks the load row as uploaded. This same field also
        // unlocks the unload button in the listener.
        if (!"".equals(combineOrdersBean.getCPCO_LoadImage())
                && combineOrdersBean.getCPCO_LoadImage() != null) {
            load_sumit_btn.setText("重新上传");
            load_sumit_tv.setText("已上传");
            load_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
        }
        load_sumit_btn.setOnClickListener(listener);

        RelativeLayout rl_unload = (RelativeLayout) findViewById(R.id.rl_unload);
        unload_sumit_btn = (Button) findViewById(R.id.unload_sumit_btn);
        unload_sumit_tv = (TextView) findViewById(R.id.unload_sumit_tv);
        if (!"".equals(combineOrdersBean.getCPCO_UnloadImage())
                && combineOrdersBean.getCPCO_UnloadImage() != null) {
            unload_sumit_btn.setText("重新上传");
            unload_sumit_tv.setText("已上传");
            unload_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
        }
        unload_sumit_btn.setOnClickListener(listener);

        ticket_sumit_btn = (Button) findViewById(R.id.ticket_sumit_btn);
        ticket_sumit_tv = (TextView) findViewById(R.id.ticket_sumit_tv);

        et_ticket = (EditText) findViewById(R.id.et_ticket);
        // Pre-filled from the order. The ticket button refuses to start while this field is blank,
        // and ticketImageRunnable reads its text at send time, so edits made before choosing the
        // photo are what get submitted.
        et_ticket.setText(combineOrdersBean.getPaymentTicketAmount());

        et_ticket_remark = (EditText) findViewById(R.id.et_ticket_remark);
        et_ticket_remark.setText(combineOrdersBean.getRemark());


        // This check fixes rl_ticket's final visibility for every order type and overrides the
        // earlier settings. Audit "1" replaces the editable ticket row with a read-only summary
        // (advance amount, driver share, remark) and a view button. A null or any other value
        // shows the editable row. getIsAudit is null-checked first, so a missing value counts as
        // not audited.
        if (combineOrdersBean.getIsAudit() != null && combineOrdersBean.getIsAudit().equals("1")) {
            rl_ticket.setVisibility(View.GONE);
            ll_ticket.setVisibility(View.VISIBLE);
            TextView tv_ticket = (TextView) findViewById(R.id.tv_ticket);
            TextView tv_Dr_ticket = (TextView) findViewById(R.id.tv_Dr_ticket);
            TextView tv_ticket_remark = (TextView) findViewById(R.id.tv_ticket_remark);
            tv_ticket.setText("垫付金额：" + combineOrdersBean.getPaymentTicketAmount());
            tv_Dr_ticket.setText("司机承担：" + combineOrdersBean.getDriverPer());
            tv_ticket_remark.setText(combineOrdersBean.getRemark());

            Button ticket_view_btn = (Button) findViewById(R.id.ticket_view_btn);
            ticket_view_btn.setOnClickListener(listener);
        } else {
            rl_ticket.setVisibility(View.VISIBLE);
            ll_ticket.setVisibility(View.GONE);
        }


        // Null is tested before equals here, so a missing ticket image leaves the row in its
        // default state.
        if (combineOrdersBean.getPaymentTicketImg() != null
                && !combineOrdersBean.getPaymentTicketImg().equals("")) {
            ticket_sumit_btn.setText("重新上传");
            ticket_sumit_tv.setText("已上传");
            ticket_sumit_tv.setTextColor(getResources().getColor(R.color.bg_blue_dark));
        }

        ticket_sumit_btn.setOnClickListener(listener);

        back_bt = (Button) findViewById(R.id.back_bt);
        // The back button shares the listener, and there it starts the order-cancellation flow,
        // not plain navigation.
        back_bt.setOnClickListener(listener);

    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The picker Intent is built before the switch, with "from" set to "order". Each
            // upload case then adds the current image URL and its flag and starts the picker with
            // the matching request code. The back case ignores it.
            Intent intent = new Intent(ReceivedDetailActivity.this, SelectPicActivity.class);
            intent.putExtra("from", "order");
            switch (v.getId()) {
                case R.id.back_bt:
                    // Elapsed milliseconds since the deal date, parsed with slashes, unlike the
                    // dash format used when sending. If parsing fails, time stays 0 and the check
                    // below treats it as expired, so cancellation is refused.
                    long time = 0;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(combineOrdersBean.getCPCO_DealDate());
                        time = new Date().getTime() - date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Integer division rounds down to whole minutes. A deal 10 min 59 s ago gives
                    // 659000 / 60000 = 10, which is allowed. At 11 min 0 s it gives 660000 / 60000
                    // = 11, and the toast refuses the cancellation.
                    if (time == 0 || time / 60000 > 10) {
                        Toast.makeText(getApplicationContext(), "订单已经超过10分钟，不能在线退单，请致电客服进行退单！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The dialog warns that cancelling deducts 200 in freight and cannot be
                    // dismissed by tapping outside. Only the positive button starts backRunnable
                    // on a new thread; the negative button just closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(ReceivedDetailActivity.this).setTitle("温馨提示：").setMessage("退单将扣除200元运费！确定退单吗？").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread(backRunnable).start();

                        }
                    }).show();

                    break;
                case R.id.takebox_sumit_btn:
                    intent.putExtra("url", combineOrdersBean.getCasePickImg());
                    intent.putExtra("flag", TAKEBOX_PHOTO);
                    startActivityForResult(intent, TAKEBOX_PHOTO);
                    break;
                case R.id.load_sumit_btn:
                    intent.putExtra("url", combineOrdersBean.getCPCO_LoadImage());
                    intent.putExtra("flag", LOAD_PHOTO);
                    startActivityForResult(intent, LOAD_PHOTO);
                    break;
                case R.id.unload_sumit_btn:
                    // The unload photo may be chosen only after a load image exists on the bean.
                    // Because loadImageRunnable stores the URL on success, a load upload made on
                    // this screen unlocks unload without a refresh.
                    if (combineOrdersBean.getCPCO_LoadImage() != null && !combineOrdersBean.getCPCO_LoadImage().equals("")) {
                        intent.putExtra("flag", UNLOAD_PHOTO);
                        intent.putExtra("url", combineOrdersBean.getCPCO_UnloadImage());
                        startActivityForResult(intent, UNLOAD_PHOTO);
                    } else {
                        ToastUtils.showToast(ReceivedDetailActivity.this, "请先上传装车照片！");
                    }
                    break;
                case R.id.ticket_sumit_btn:
                    // A blank advance amount, after trimming, blocks the picker and moves focus to
                    // the amount field; return and break have the same effect here.
                    if (et_ticket.getText().toString().trim().equals("")) {
                        ToastUtils.showToast(ReceivedDetailActivity.this, "请输入垫付金额！");
                        et_ticket.requestFocus();
                        return;
                    }

                    intent.putExtra("flag", TICKET_PHOTO);
                    intent.putExtra("url", combineOrdersBean.getPaymentTicketImg());
                    startActivityForResult(intent, TICKET_PHOTO);
                    break;
                // Opens the picker in view mode: "from" is overwritten with "view".
                // onActivityResult has no VIEW_PHOTO case, so nothing is uploaded afterwards.
                case R.id.ticket_view_btn:
                    intent.putExtra("url", combineOrdersBean.getPaymentTicketImg());
                    intent.putExtra("flag", VIEW_PHOTO);
                    intent.putExtra("from", "view");
                    startActivityForResult(intent, VIEW_PHOTO);
                    break;
                default:
                    break;
            }
        }


    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, and any result without data, stops here.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Each case stores the picker's "imageUrl" extra in its field before starting the worker.
        // Thread.start makes that write visible to the new thread, so the order of these two lines
        // matters. Request code 0 from the confirm cards and VIEW_PHOTO fall to default and are
        // ignored.
        switch (requestCode) {
            case TAKEBOX_PHOTO:
                takebox_imageUrl = data.getStringExtra("imageUrl");
                new Thread(takeBoxImageRunnable).start();
                break;
            case LOAD_PHOTO:
                load_imageUrl = data.getStringExtra("imageUrl");
                new Thread(loadImageRunnable).start();
                break;
            case UNLOAD_PHOTO:
                unload_imageUrl = data.getStringExtra("imageUrl");
                new Thread(unloadImageRunnable).start();
                break;
            case TICKET_PHOTO:
                ticket_imageUrl = data.getStringExtra("imageUrl");
                new Thread(ticketImageRunnable).start();
                break;
            default:
                break;
        }

    }

    /**
     * Cancels the order on the server. It posts Start to show the loading dialog, then, if the
     * network is up, calls BackOrder with the waybill, the current time and a verify code. "1"
     * logs the cancellation and posts Confirm_End, "5" posts OUTTIME, and any other result is
     * stored in Error_Code and posted as Error with arg1 0, so the generic code toast appears.
     */
    private Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            // Each cancel runs on a freshly created Thread, so Looper.prepare, which may be called
            // only once per thread, does not throw here.
            Looper.prepare();
            mhandler.sendEmptyMessage(Start);
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());
                HashMap rpc = new HashMap();
                rpc.put("waybill", combineOrdersBean.getCPCO_Waybill());
                rpc.put("update", time);
                // The verify code is computed from the waybill followed by the same time string
                // that is sent as "update". The two values must come from one format call for the
                // pair to stay consistent.
                rpc.put("verifyStr", Webservice.getVerCode(combineOrdersBean.getCPCO_Waybill()
                        + time));
                String result = Webservice.getData(Params.SERVER
                                + "interface/order.asmx", "http://tempuri.org/",
                        "BackOrder", rpc);
                if ("1".equals(result)) {
                    Webservice.addLog("手机app退单",
                            "单号：" + combineOrdersBean.getCPCO_Waybill(), userInfo.vehicle.getCPV_DriverPhone());
                    mhandler.sendEmptyMessage(Confirm_End);
                } else if ("5".equals(result)) {
                    mhandler.sendEmptyMessage(OUTTIME);
                } else {
                    Error_Code = result;
                    mhandler.sendEmptyMessage(Error);
                }
            } else {
                Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！",
                        Toast.LENGTH_SHORT).show();
                UIHelper.hideDialogForLoading();
            }
        }
    };

    /**
     * Records the pickup photo with UploadPickCaseRecord. No Start message is posted, so no
     * loading dialog appears. The image path is URL-encoded both in "imgPath" and in the verify
     * input, so the signed text matches the sent value. The verify input is waybill + head number
     * + encoded path + time, in that order.
     */
    private Runnable takeBoxImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                String result = "";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());
                HashMap rpc = new HashMap();
                rpc.put("waybill", combineOrdersBean.getCPCO_Waybill());
                rpc.put("headNumber", combineOrdersBean.getCPV_HeadNumber());
                rpc.put("imgPath", URLEncoder.encode(takebox_imageUrl));
                rpc.put("datetime", time);
                rpc.put("ver", Webservice.getVerCode(combineOrdersBean.getCPCO_Waybill()
                                + combineOrdersBean.getCPV_HeadNumber()
                                + URLEncoder.encode(takebox_imageUrl)
                                + time)
                );
                result = Webservice.getData(Params.SERVER
                                + "interface/order.asmx", "http://tempuri.org/",
                        "UploadPickCaseRecord", rpc);
                if ("1".equals(result)) {
                    Webservice.addLog("提箱照片", "单号：" + combineOrdersBean.getCPCO_Waybill()
                                    + "，地址：" + takebox_imageUrl,
                            userInfo.vehicle.getCPV_DriverPhone());
                    // The URL is written into the bean before the success message is posted, so
                    // when mhandler and the next button press read the bean, they see the new
                    // image.
                    combineOrdersBean.setCasePickImg(takebox_imageUrl);
                    mhandler.sendEmptyMessage(TAKEBOX_PHOTO);
                } else {
                    Error_Code = result;
                    Message msg = new Message();
                    msg.what = Error;
                    msg.arg1 = TAKEBOX_PHOTO;
                    mhandler.sendMessage(msg);
                }
            } else {
                mhandler.sendEmptyMessage(ERROR_NET);
            }
        }
    };

    /**
     * Uploads the payment-ticket photo together with the amount and remark typed in the two
     * EditTexts. Those texts are read when the thread runs, not when the button was pressed. The
     * verify input chains waybill, head number, encoded path, amount, remark and time in that
     * order, matching the parameters sent.
     */
    private Runnable ticketImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                String result = "";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());
                HashMap rpc = new HashMap();
                rpc.put("waybill", combineOrdersBean.getCPCO_Waybill());
                rpc.put("headNumber", combineOrdersBean.getCPV_HeadNumber());
                rpc.put("imgPath", URLEncoder.encode(ticket_imageUrl));
                rpc.put("amount", et_ticket.getText().toString());
                rpc.put("remark", et_ticket_remark.getText().toString());
                rpc.put("datetime", time);
                rpc.put("ver", Webservice.getVerCode(combineOrdersBean.getCPCO_Waybill()
                                + combineOrdersBean.getCPV_HeadNumber()
                                + URLEncoder.encode(ticket_imageUrl)
                                + et_ticket.getText().toString()
                                + et_ticket_remark.getText().toString()
                                + time)
                );
                result = Webservice.getData(Params.SERVER
                                + "interface/order.asmx", "http://tempuri.org/",
                        "UploadPaymentTickets", rpc);
                if ("1".equals(result)) {
                    Webservice.addLog("垫付小票照片", "单号：" + combineOrdersBean.getCPCO_Waybill()
                                    + "，地址：" + ticket_imageUrl + ",金额："
                                    + et_ticket.getText().toString() + ",备注："
                                    + et_ticket_remark.getText().toString(),
                            userInfo.vehicle.getCPV_DriverPhone());
                    // Storing the ticket URL lets a later press of the ticket button pass the
                    // current image to the picker.
                    combineOrdersBean.setPaymentTicketImg(ticket_imageUrl);
                    mhandler.sendEmptyMessage(TICKET_PHOTO);
                } else {
                    Error_Code = result;
                    Message msg = new Message();
                    msg.what = Error;
                    msg.arg1 = TAKEBOX_PHOTO;
                    mhandler.sendMessage(msg);
                }
            } else {
                mhandler.sendEmptyMessage(ERROR_NET);
            }
        }
    };

    /**
     * Records the load photo with DriverLoad, whose parameter names ("imgurl", "update",
     * "verifyStr") differ from the pickup and ticket calls. On success, the bean's load image is
     * set, which unlocks the unload button. A failure posts Error without arg1, so the toast shows
     * the raw result code.
     */
    private Runnable loadImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                String result = "";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());
                HashMap rpc = new HashMap();
                rpc.put("waybill", combineOrdersBean.getCPCO_Waybill());
                rpc.put("imgurl", URLEncoder.encode(load_imageUrl));
                rpc.put("update", time);
                rpc.put("verifyStr", Webservice.getVerCode(combineOrdersBean.getCPCO_Waybill()
                        + URLEncoder.encode(load_imageUrl)
                        + time));
                result = Webservice.getData(Params.SERVER
                                + "interface/order.asmx", "http://tempuri.org/",
                        "DriverLoad", rpc);
                if ("1".equals(result)) {
                    // The log entry pairs the waybill with the raw, unencoded image URL and the
                    // driver phone from the application's vehicle.
                    Webservice.addLog("手机app装车照片", "单号："
                                    + combineOrdersBean.getCPCO_Waybill() + "，地址："
                                    + load_imageUrl,
                            userInfo.vehicle.getCPV_DriverPhone());
                    combineOrdersBean.setCPCO_LoadImage(load_imageUrl);
                    mhandler.sendEmptyMessage(LOAD_PHOTO);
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
     * Records the unload photo with DriverUnLoad, signed over waybill + encoded path + time. A
     * failure posts Error with arg1 UNLOAD_PHOTO, so mhandler shows a message only for code "5",
     * the 12-hour rule between pickup and unload.
     */
    private Runnable unloadImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                String result = "";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());
                HashMap rpc = new HashMap();
                rpc.put("waybill", combineOrdersBean.getCPCO_Waybill());
                rpc.put("imgurl", URLEncoder.encode(unload_imageUrl));
                rpc.put("update", time);
                rpc.put("verifyStr", Webservice.getVerCode(combineOrdersBean.getCPCO_Waybill()
                        + URLEncoder.encode(unload_imageUrl)
                        + time));
                result = Webservice.getData(Params.SERVER
                                + "interface/order.asmx", "http://tempuri.org/",
                        "DriverUnLoad", rpc);
                if ("1".equals(result)) {
                    Webservice.addLog("手机app卸车照片", "单号："
                                    + combineOrdersBean.getCPCO_Waybill() + "，地址："
                                    + unload_imageUrl,
                            userInfo.vehicle.getCPV_DriverPhone());
                    // After a successful unload, the bean's unload URL is updated, so the next
                    // picker launch for this row receives the new image.
                    combineOrdersBean.setCPCO_UnloadImage(unload_imageUrl);
                    mhandler.sendEmptyMessage(UNLOAD_PHOTO);
                } else {
                    Error_Code = result;
                    Message msg = new Message();
                    msg.what = Error;
                    msg.arg1 = UNLOAD_PHOTO;
                    mhandler.sendMessage(msg);
                }
            } else {
                ToastUtil.text("请开启网络连接,否则影响使用！");
                UIHelper.hideDialogForLoading();
            }

        }
    };

    /**
     * Unregisters the receiver that onCreate registered, so the refresh broadcast no longer
     * reaches a destroyed activity. Every registration path in onCreate uses this same field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRefreshBroadcastReceiver != null) {
            unregisterReceiver(mRefreshBroadcastReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
