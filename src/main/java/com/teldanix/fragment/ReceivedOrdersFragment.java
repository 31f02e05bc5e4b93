/*
 * Shows the vehicle's received combined orders in a pull-to-refresh list and opens their detail
 * screen. Pages are fetched on a background executor by dataRunnable and parsed from JSON into
 * CombineOrdersBean objects, each holding OrderBean and BoxBean lists. They collect in orderList,
 * and the main-thread handler either rebuilds the adapter (init true: first load, refresh, reload)
 * or appends just that page (init false: load more). A broadcast receiver starts full reloads or
 * fetches one order by waybill, and handler message 2 passes that order to ReceivedDetailActivity.
 * The flag field blocks refresh, load-more and reload until the current page request ends.
 */
package com.teldanix.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.teldanix.R;
import com.teldanix.activity.ReceivedDetailActivity;
import com.teldanix.ada.ListItemAdapter;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.BoxBean;
import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.bean.OrderBean;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;
import com.teldanix.view.ExpandTabView;
import com.teldanix.view.UIHelper;
import com.teldanix.view.ViewLeft;
import com.teldanix.view.ViewMiddle;
import com.teldanix.view.ViewRight;
import com.teldanix.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All list state lives in fields shared by the background request threads and the handler, which
 * applies results on its own thread.
 */
public class ReceivedOrdersFragment extends Fragment {

    private View localView;
    private LayoutInflater inflater;
    private ExpandTabView expandTabView;
    private ViewLeft viewLeft;
    private ViewMiddle viewMiddle;
    private ViewRight viewRight;
    private ArrayList<View> mViewArray = new ArrayList<>();
    private XListView order_receivedXlv;
    private ListItemAdapter mAdapter;
    private MyApplication userInfo;
    /**
     * Every combined order loaded since the last refresh or reload, in reply order; item clicks
     * index into it, so it must stay aligned with the list rows.
     */
    private ArrayList<CombineOrdersBean> orderList = new ArrayList<>();
    //存储更多的Order对象数组
    private List<CombineOrdersBean> orderListMore = new ArrayList<>();
    //首次加载标志
    private boolean init;
    //请求订单页数
    private int pageNum = 1;
    //订单加载的状态标识
    private int loadOrderState;
    /**
     * Handler message codes: 0 shows the loading dialog and 1 applies a finished page; code 2,
     * which opens the detail view, is written as a literal.
     */
    private final int bingin = 0;
    private final int load = 1;
    private int start = 0;

    /**
     * Set by the RecievedDetailShow broadcast just before getOrderInfoRunnable starts, which reads
     * it on its own thread.
     */
    protected String waybill = "";
    /**
     * Last combined order parsed by getOrderInfoRunnable; message 2 sends it to the detail screen.
     */
    private CombineOrdersBean coBean;
    private static int refreshCnt = 0;

    //请求完成标志（保证请求完成的列表项才响应）
    private boolean flag;

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructs the fragment; the request runnables post to it so adapter and Toast work happen
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case bingin:
                    UIHelper.showDialogForLoading(getActivity(), "正在加载...", true);
                    break;
                case load:
                    // init true replaces the adapter with one over orderList, which holds every
                    // loaded page; init false appends only orderListMore, the page just fetched,
                    // to the existing adapter.
                    if (init) {
                        if (mAdapter != null) {
                            mAdapter.clearList();
                        }
                        mAdapter = new ListItemAdapter(getActivity(), orderList, 2);
                        order_receivedXlv.setAdapter(mAdapter);
                        mAdapter.setList(orderList);
                    } else {
                        for (int i = 0; i < orderListMore.size(); i++) {
                            mAdapter.addItem(orderListMore.get(i));
                        }
                    }
                    onLoad();
                    UIHelper.hideDialogForLoading();
                    // Re-enables refresh, load-more and visibility reloads now that the page is
                    // shown.
                    flag = true;
                    break;
                case 2:
                    // isClsRunning also brings an already running detail screen's task to the
                    // front; in that case the bean reaches it through the action.addReView
                    // broadcast instead of a second activity.
                    if (!isClsRunning(ReceivedDetailActivity.class.getName())) {
                        Intent intent = new Intent(getActivity(), ReceivedDetailActivity.class);
                        // Extra flag 0 marks this path; a list-item click sends 1.
                        intent.putExtra("flag", 0);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CombineOrdersBean", coBean);
                        intent.putExtras(bundle);

                        // Both branches announce the same fixed phrase through the application's
                        // speaker before handing over the bean.
                        userInfo.mTextSpeaker.speak("抢单成功");
                        startActivityForResult(intent, 2);
                    }else{
                        Intent intent = new Intent();
                        intent.setAction("action.addReView");
                        intent.putExtra("flag", 0);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CombineOrdersBean", coBean);
                        intent.putExtras(bundle);

                        userInfo.mTextSpeaker.speak("抢单成功");
                        getActivity().sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Page number sent to the server: refresh and reload set it to 1, load-more adds one, and a
     * failed request subtracts one.
     */
    protected int page = 1;

    //视图创建前不因可见性变化而加载数据
    private boolean firstLoad = true;

    /**
     * 查询订单信息线程
     */
    private Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(bingin);
            // A fresh list per request so the load message appends only this page's items (none
            // when the request fails).
            orderListMore = new ArrayList<CombineOrdersBean>();
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Webservice.NetWorkStatus(cm)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = sdf.format(new Date());
                // The type value "0" also goes into the check code, which joins head number, type
                // and page, so page 2 hashes the head number followed by "02"; the parameters and
                // this input must change together.
                Map<String, String> params = new HashMap<>();
                //车辆头编号
                params.put("headNumber", userInfo.vehicle.getCPV_HeadNumber());
                //表单类型
                params.put("type", "0");
                //查询分页的页数
                params.put("page", "" + page);
                //日期型时间
                params.put("datetime", time);
                //校验码
                params.put("verStr", Webservice.getVerCode(userInfo.vehicle
                        .getCPV_HeadNumber() + "0" + page
                ));
                // Blocking call to GetUserOrderByPage; it runs on the executor thread started by
                // getservciesData.
                String result = Webservice.getData(Params.SERVER
                        + "interface/order.asmx", "http://tempuri.org/",
                        "GetUserOrderByPage", params);
                try {
                    // A reply that is not a JSON array, such as "995", throws here and goes to the
                    // catch block.
                    JSONArray orderArr = new JSONArray(result);
                    for (int i = 0; i < orderArr.length(); i++) {
                        JSONObject jsonObject = orderArr.getJSONObject(i);
                        CombineOrdersBean item = new CombineOrdersBean();
                        JsonHelper.toJavaBean(item, jsonObject.toString());
                        // A missing CPO_Orders or CPO_Box key or a non-array value throws and
                        // aborts the rest of the page; the nested lists set by JsonHelper are
                        // replaced by the ones built here.
                        JSONArray orderJsonArr = (JSONArray) jsonObject
                                .get("CPO_Orders");
                        //根据拼单信息解析订单详情信息
                        item.setCPO_Orders(new ArrayList<OrderBean>());
                        for (int j = 0; j < orderJsonArr.length(); j++) {
                            JSONObject orderInfo = (JSONObject) orderJsonArr
                                    .get(j);
                            OrderBean orderItem = new OrderBean();
                            JsonHelper.toJavaBean(orderItem, orderInfo.toString());

                            JSONArray boxJsonArr = (JSONArray) orderInfo.get("CPO_Box");
                            orderItem.setCPO_Box(new ArrayList<>());
                            for (int k = 0; k < boxJsonArr.length(); k++) {
                                BoxBean boxItem = new BoxBean();
                                JsonHelper.toJavaBean(boxItem, boxJsonArr.get(k).toString());
                                orderItem.getCPO_Box().add(boxItem);
                            }

                            item.getCPO_Orders().add(orderItem);
                        }
                        // Each item goes into both lists: orderList for a full rebuild,
                        // orderListMore for appending.
                        orderList.add(item);
                        orderListMore.add(item);
                    }
                    handler.sendEmptyMessage(load);
                } catch (Exception e) {
                    // The "995" reply only produces a Toast during load-more (init false); on a
                    // first load or refresh it is silent.
                    if (result.equals("995") && !init) {
                        // Toast 只能在主线程显示
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), "数据已经全部加载，没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    e.printStackTrace();
                    UIHelper.hideDialogForLoading();
                    flag = true;
                    // Undoes the increment so the next load-more asks for the same page again:
                    // page 3 failing leaves 2, and the next gesture requests 3. After a failed
                    // refresh page becomes 0, so the next load-more requests 1.
                    page--;
                    // Still sent so the pull indicators stop; items parsed before the failure
                    // remain in both lists and are shown.
                    handler.sendEmptyMessage(load);
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
                    }
                });
                UIHelper.hideDialogForLoading();
                flag = true;
                page--;
                // Same rollback and load message as the parse failure, with nothing added to the
                // lists.
                handler.sendEmptyMessage(load);
            }
        }
    };

    /**
     * flag stays false until the request ends, which drops refresh and load-more gestures and
     * reloads meanwhile.
     */
    private void getservciesData() {
        flag = false;
        // A new single-thread executor per request; shutdown still lets the submitted task run,
        // and the thread exits afterwards.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(dataRunnable);
        exec.shutdown();
    }

    /**
     * 查询订单信息线程
     */
    private Runnable getOrderInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // Fetches one order by waybill for the RecievedDetailShow broadcast; unlike
            // dataRunnable it leaves flag, page and the lists untouched and never shows the
            // loading dialog.
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Webservice.NetWorkStatus(cm)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = sdf.format(new Date());
                // The update parameter and the check code share one timestamp; the hash input is
                // the waybill followed by that formatted time.
                Map<String, String> params = new HashMap<>();
                //运单号
                params.put("waybill", waybill);
                //日期型时间
                params.put("update", time);
                //校验码
                params.put("verifyStr", Webservice.getVerCode(waybill+time));

                String result = Webservice.getData(Params.SERVER
                        + "interface/order.asmx", "http://tempuri.org/",
                        "GetOrderInfo", params);
                try {
                    JSONArray orderArr = new JSONArray(result);
                    for (int i = 0; i < orderArr.length(); i++) {
                        JSONObject jsonObject = orderArr.getJSONObject(i);
                        CombineOrdersBean item = new CombineOrdersBean();
                        JsonHelper.toJavaBean(item, jsonObject.toString());
                        JSONArray orderJsonArr = (JSONArray) jsonObject
                                .get("CPO_Orders");
                        //根据拼单信息解析订单详情信息
                        item.setCPO_Orders(new ArrayList<OrderBean>());
                        for (int j = 0; j < orderJsonArr.length(); j++) {
                            JSONObject orderInfo = (JSONObject) orderJsonArr
                                    .get(j);
                            OrderBean orderItem = new OrderBean();
                            JsonHelper.toJavaBean(orderItem, orderInfo.toString());

                            JSONArray boxJsonArr = (JSONArray) orderInfo.get("CPO_Box");
                            orderItem.setCPO_Box(new ArrayList<>());
                            for (int k = 0; k < boxJsonArr.length(); k++) {
                                BoxBean boxItem = new BoxBean();
                                JsonHelper.toJavaBean(boxItem, boxJsonArr.get(k).toString());
                                orderItem.getCPO_Box().add(boxItem);
                            }

                            item.getCPO_Orders().add(orderItem);
                        }
                        // When the reply holds several entries, each overwrites coBean, so the
                        // last one is shown.
                        coBean = item;
                    }
                    UIHelper.hideDialogForLoading();
                    // The message is sent only after parsing succeeds; on failure or an empty
                    // reply no detail view is opened.
                    if (orderArr.length() > 0) {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // The Toast appears only when init is false, which here reflects the list's
                    // last load, not this request.
                    if (result.equals("995") && !init) {
                        // Toast 只能在主线程显示
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), "数据已经全部加载，没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    e.printStackTrace();
                    UIHelper.hideDialogForLoading();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
                    }
                });
                UIHelper.hideDialogForLoading();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Makes the first load message build a fresh adapter over orderList.
        init = true;
        userInfo = (MyApplication) getActivity()
                .getApplicationContext();
        localView = inflater.inflate(R.layout.fragment_received_order, container, false);
        order_receivedXlv = localView.findViewById(R.id.order_received_xListView);
        // 设置是否可加载更多
        order_receivedXlv.setPullLoadEnable(true);
        Drawable background = getResources().getDrawable(R.color.button_gray);
        order_receivedXlv.setSelector(background);

        // Starts with an empty adapter so the list can draw before the first page arrives.
        ArrayList<CombineOrdersBean> list1 = new ArrayList<CombineOrdersBean>();
        // 实例化适配器
        mAdapter = new ListItemAdapter(getActivity(), list1, 2);
        order_receivedXlv.setAdapter(mAdapter);
        order_receivedXlv.setOnItemClickListener(listener);
        order_receivedXlv.setXListViewListener(listen);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.flushRecievedList");
        filter.addAction("action.RecievedDetailShow");
        // Not exported, so only broadcasts from this app reach the receiver; it stays registered
        // until onDestroy.
        ContextCompat.registerReceiver(getActivity(), dodReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Cleared before the first request so later visibility changes may reload; flag stays
        // false until this request ends, so those reloads are skipped until then.
        firstLoad = false;
        getservciesData();

        return localView;
    }

    /**
     * 列表动态监听
     */
    private BroadcastReceiver dodReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取广播包含的字符串数据
            String action = intent.getAction();
            if (action.equals("action.flushRecievedList")) {
                // Reuses the visibility reload, which does nothing while a request is in flight.
                setUserVisibleHint(true);
            }

            if (action.equals("action.RecievedDetailShow")) {
                // waybill is assigned before the thread starts so the runnable reads the new
                // value.
                waybill = intent.getStringExtra("id");
                //获取最新数据
                new Thread(getOrderInfoRunnable).start();
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dodReceiver != null) {
            // Removes the registration made in onCreateView.
            getActivity().unregisterReceiver(dodReceiver);
        }
    }

    /**
     * 订单列表项单击监听
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Rows are one ahead of orderList indices, so position n opens orderList.get(n - 1);
            // positions past the last order are ignored.
            if (position > orderList.size()) {
                return;
            }
            Intent intent = new Intent(getActivity(), ReceivedDetailActivity.class);
            intent.putExtra("flag", 1);

            Bundle bundle = new Bundle();
            bundle.putParcelable("CombineOrdersBean", orderList.get(position - 1));
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    };
    /**
     * 下拉刷新监听
     */
    private XListView.IXListViewListener listen = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Ignored while a request is in flight; the work runs on the handler after 200 ms.
            if (flag) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        init = true;
                        // 刷新订单状态
                        orderList.clear();
                        getservciesData();
                    }
                }, 200);
            }
        }

        @Override
        public void onLoadMore() {
            if (flag) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init = false;
                        //加载更多
                        page++;
                        getservciesData();
                        // Stops the indicators right after starting the request, before the reply;
                        // the load message calls onLoad again once the page is applied.
                        onLoad();
                    }
                }, 200);
            }
        }
    };

    private void onLoad() {
        // Ends both pull indicators and sets the refresh time text to a fixed "just now" label.
        order_receivedXlv.stopRefresh();
        order_receivedXlv.stopLoadMore();
        order_receivedXlv.setRefreshTime("刚刚");
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * 收缩面版点击事件
     */
    public void onRefresh(View view, String showText) {
        // Closes the expanded panel, then retitles the tab whose view is the given one; nothing
        // changes when the view is not in mViewArray or the title already matches.
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    private int getPositon(View tView) {
        // Matches by reference, not equals, and returns -1 when the view is absent.
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each reload starts new lists and page 1, so earlier pages are dropped from orderList.
        // None starts while a request is in flight.
        if (isVisibleToUser && !firstLoad && flag) {
            // The flushRecievedList broadcast calls this with true to force the same reload; fresh
            // list objects are assigned instead of clearing the old ones.
            orderList = new ArrayList<>();
            orderListMore = new ArrayList<>();
            init = true;
            page = 1;
            getservciesData();
        }
    }

    /**
     * 判断类是否在运行 *
     */
    private boolean isClsRunning(String mClsName) {
        // Checks the top activity of up to 100 running tasks against the class name; on a match it
        // moves that task to the front before returning true.
        ActivityManager manager = (ActivityManager) getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = manager
                .getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : mRunningTaskInfo) {
            runningTaskInfo.topActivity.getClassName();
            // 在运行
            if (runningTaskInfo.topActivity.getClassName().equals(mClsName)) {
                manager.moveTaskToFront(runningTaskInfo.id, 0);
                return true;
            }
        }
        return false;
    }
}
