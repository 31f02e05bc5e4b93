/*
 * Shows the vehicle's grabbed-order history as a paged XListView with pull-to-refresh and
 * load-more. getservciesData clears flag and runs dataRunnable on a fresh single-thread executor.
 * dataRunnable fetches one page of GetUserOrderByPage for the vehicle's head number, parses each
 * combined order with its nested orders and boxes, adds them to orderList and orderListMore, then
 * posts load. The handler either rebuilds the adapter from orderList or appends the new page,
 * stops the indicators and sets flag so the next gesture is accepted. Tapping a row opens a detail
 * screen chosen by the order's owner and completion state.
 */
package com.teldanix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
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
import com.teldanix.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：抢单记录
 */
public class GrobeHistoryActivity extends BaseActivity {
    private XListView history_xListView;

    private MyApplication userInfo; // 全局变量
    /**
     * true means a refresh that rebuilds the whole list; false means a load-more that appends one
     * page. It starts false, so the first fetch from onCreate appends to the empty adapter.
     */
    private boolean init; // 判断是第一次加载订单还是刷新订单
    private ExpandTabView expandTabView;
    private int pageNum = 1; // 初始页数
    private ListItemAdapter mAdapter;

    /**
     * Set while parsing to the combined order whose waybill equals the waybill field.
     */
    private CombineOrdersBean coBean;

    private int loadOrderState; // 加载订单状态

    private ArrayList<View> mViewArray = new ArrayList<View>();

    /**
     * orderList keeps every loaded page in order, and item clicks index it. orderListMore holds
     * only the page just fetched.
     */
    private ArrayList<CombineOrdersBean> orderList = new ArrayList<CombineOrdersBean>();
    private ArrayList<CombineOrdersBean> orderListMore = new ArrayList<CombineOrdersBean>();

    private int start = 0;           //加载条目起始位置
    private static int refreshCnt = 0; //刷新数据个数
    protected String waybill = "";

    /**
     * Message codes for handler: bingin shows the loading dialog, and load shows the fetched data
     * and ends the loading state.
     */
    private final int bingin = 0;
    private final int load = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case bingin:
                    UIHelper.showDialogForLoading(GrobeHistoryActivity.this,"正在加载...",true);
                    break;
                case load:
                    // The adapter is replaced by one wrapping orderList, so a refresh shows only
                    // what was fetched since the list was cleared.
                    if (init) {
                        if (mAdapter != null) {
                            mAdapter.clearList();
                        }
                        mAdapter = new ListItemAdapter(GrobeHistoryActivity.this, orderList, 4);
                        history_xListView.setAdapter(mAdapter);
                        mAdapter.setList(orderList);
                    } else {
                        // The new page is appended to the items the adapter already holds.
                        for (int i = 0; i < orderListMore.size(); i++) {
                            mAdapter.addItem(orderListMore.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    onLoad();
                    UIHelper.hideDialogForLoading();

                    // Reopens the gesture gate that getservciesData closed.
                    flag = true;
                    break;

            }
        }
    };

    /**
     * The page number sent to the server. It is reset to 1 on refresh, raised before each
     * load-more, and lowered again when a fetch fails or no network is found.
     */
    protected int page = 1;
    /**
     * Gestures are ignored while a fetch is running (flag false). Accepted ones run 200 ms later
     * on the main handler.
     */
    private XListView.IXListViewListener listen = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            if (flag ==true)
                {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The page is reset and orderList cleared before fetching, so the
                            // rebuilt list starts from page 1 only.
                            page = 1;
                            init = true;
                            orderList.clear();
                            getservciesData();

                        }
                    }, 200);
            }
        }

        @Override
        public void onLoadMore() {
            if (flag ==true)
                {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            init = false;
                            page++;
                            getservciesData();
                            // Stops the footer indicator at once; the handler calls onLoad again
                            // when the data arrives.
                            onLoad();

                        }
                    }, 200);
                }

        }
    };
    /**
     * Stays false until the first load message, so pulls made during the initial fetch are
     * ignored.
     */
    private boolean flag = false;
    private void getservciesData() {
        flag = false;
        // Each fetch runs on a new single-thread executor, shut down once its fetch ends.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(dataRunnable);
        exec.shutdown();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_grobe_history);
        userInfo = (MyApplication) getApplicationContext();
        // 标题栏
        TextView titleText = (TextView) findViewById(R.id.title_textview);
        titleText.setText("抢单记录");


        history_xListView = (XListView) findViewById(R.id.history_xListView);
        history_xListView.setPullLoadEnable(true);

        Drawable drawable = getResources().getDrawable(R.color.button_gray);
        history_xListView.setSelector(drawable);

        // Starts with an empty list so the first fetch, which runs with init false, has an adapter
        // to append to.
        mAdapter = new ListItemAdapter(GrobeHistoryActivity.this, new ArrayList<CombineOrdersBean>(), 4);
        history_xListView.setAdapter(mAdapter);

        history_xListView.setOnItemClickListener(listener);
        history_xListView.setXListViewListener(listen);
        getservciesData();

        super.onCreate(savedInstanceState);

        userInfo = (MyApplication) getApplicationContext();
    }

    private Runnable dataRunnable = new Runnable() {

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Each fetch runs on a new thread from its own executor, so prepare is called once per
            // thread (a second call on one thread would throw). It lets the Toasts below be built
            // off the main thread.
            Looper.prepare();
            /**
             * 加载数据
             */
            handler.sendEmptyMessage(bingin);
            // orderListMore is replaced per fetch so it holds only this page (empty when the fetch
            // fails), while orderList accumulates every page.
            orderListMore = new ArrayList<CombineOrdersBean>();
            // 判断是否联网
            if (Webservice
                    .NetWorkStatus((ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE))) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String datetime = sdf.format(new Date());

                HashMap map = new HashMap<>();
                // Sends head number, type "2", page and datetime. verStr signs head number + "2" +
                // page without the datetime; for page 3 it covers the head number followed by
                // "23".
                map.put("headNumber", userInfo.vehicle.getCPV_HeadNumber());
                map.put("type", "2");
                map.put("page", page + "");// 页数
                map.put("datetime", datetime);
                map.put("verStr", Webservice.getVerCode(userInfo.vehicle.getCPV_HeadNumber() + "2" + page));
                String val = Webservice.getData(Params.SERVER
                                + "interface/order.asmx", "http://tempuri.org/",
                        "GetUserOrderByPage", map);
                try {
                    System.out.print(val);
                    // The reply is expected to be a JSON array of combined orders. Each carries a
                    // CPO_Orders array, and each of those orders carries a CPO_Box array. Scalar
                    // fields are filled by JsonHelper.toJavaBean, and the nested lists are then
                    // replaced by freshly built ones.
                    JSONArray jsonArray = new JSONArray(val);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        CombineOrdersBean coBean = new CombineOrdersBean();
                        JsonHelper.toJavaBean(coBean, jsonObject.toString());
                        // 获取CPO_Orders
                        JSONArray jsonArrayOrders = (JSONArray) jsonObject.get("CPO_Orders");
                        ArrayList<OrderBean> orders = new ArrayList<OrderBean>();
                        coBean.setCPO_Orders(orders);

                        for (int k = 0; k < jsonArrayOrders.length(); k++) {
                            JSONObject jsonOrderBean = (JSONObject) jsonArrayOrders.get(k);
                            OrderBean orderBean = new OrderBean();
                            JsonHelper.toJavaBean(orderBean, jsonOrderBean.toString());
                            // 获取CPO_Box
                            JSONArray jsonArrayBoxs = (JSONArray) jsonOrderBean.get("CPO_Box");
                            ArrayList<BoxBean> boxs = new ArrayList<BoxBean>();
                            orderBean.setCPO_Box(boxs);

                            for (int i = 0; i < jsonArrayBoxs.length(); i++) {
                                BoxBean boxBean = new BoxBean();
                                JsonHelper.toJavaBean(boxBean, jsonArrayBoxs.get(i).toString());
                                orderBean.getCPO_Box().add(boxBean);
                            }

                            coBean.getCPO_Orders().add(orderBean);
                        }
                        // The matching order is also kept in the coBean field.
                        if (waybill.equals(coBean.getCPCO_Waybill()))
                        {
                            GrobeHistoryActivity.this.coBean = coBean;
                        }
                        orderList.add(coBean);
                        orderListMore.add(coBean);
                    }
                    handler.sendEmptyMessage(load);
                } catch (Exception e) {
                    // A non-JSON reply "995" during load-more means no further pages. Every parse
                    // failure ends here; the page is asked again next time, and load shows the list
                    // as it now is and stops the indicators.
                    if (val.equals("995") && !init) {
                        Toast.makeText(getApplicationContext(), "数据已经全部加载，没有更多数据",Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                    page--;
                    handler.sendEmptyMessage(load);

                }

            } else {
                // With no network the page is stepped back and load is still posted, so the
                // indicators stop and flag reopens.
                Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！",
                        Toast.LENGTH_SHORT).show();
                page--;
                handler.sendEmptyMessage(load);

            }

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops both pull indicators and sets the refresh label to 刚刚.
     */
    private void onLoad() {
        history_xListView.stopRefresh();
        history_xListView.stopLoadMore();
        history_xListView.setRefreshTime("刚刚");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closes the tab view's dropdown. The tab at the view's position is retitled only when it is
     * found and its title differs from showText.
     */
    public void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Matches by reference (==) and returns the first matching index, or -1 when the view is
     * absent.
     */
    private int getPositon(View tView) {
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

    /**
     * Every branch starts its detail screen with request code 2 and passes the clicked
     * CombineOrdersBean as a Parcelable. For example, tapping position 1 uses orderList.get(0).
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表首项为下拉头，position减1对应订单；按订单归属和状态跳转到对应详情页
            if (orderList.get(position - 1).getCPV_HeadNumber().equals(userInfo.vehicle.getCPV_HeadNumber())) {
                // For orders on this vehicle, "已完成" opens SettleActivity and any other state opens
                // ReceivedDetailActivity, both with flag 1.
                if (orderList.get(position - 1).getCPCO_IsComplete().equals("已完成")) {
                    Intent grobeHistoryIntent = new Intent(GrobeHistoryActivity.this,
                            SettleActivity.class);
                    grobeHistoryIntent.putExtra("flag", 1);
                    Bundle grobeHistoryBundle = new Bundle();
                    grobeHistoryBundle.putParcelable("CombineOrdersBean", orderList.get(position - 1));
                    grobeHistoryIntent.putExtras(grobeHistoryBundle);
                    startActivityForResult(grobeHistoryIntent, 2);
                } else {

                    Intent grobeHistoryIntent = new Intent(GrobeHistoryActivity.this,
                            ReceivedDetailActivity.class);
                    grobeHistoryIntent.putExtra("flag", 1);
                    Bundle grobeHistoryBundle = new Bundle();
                    grobeHistoryBundle.putParcelable("CombineOrdersBean", orderList.get(position - 1));
                    grobeHistoryIntent.putExtras(grobeHistoryBundle);
                    startActivityForResult(grobeHistoryIntent, 2);
                }
            } else {

                // Orders whose head number differs open OrdersDetailActivity with flag 5 and the
                // waybill as orderId.
                Intent grobeHistoryIntent = new Intent(GrobeHistoryActivity.this,
                        OrdersDetailActivity.class);
                grobeHistoryIntent.putExtra("flag", 5);
                Bundle grobeHistoryBundle = new Bundle();
                grobeHistoryBundle.putParcelable("CombineOrdersBean", orderList.get(position - 1));
                grobeHistoryBundle.putString("orderId",
                        orderList.get(position - 1).getCPCO_Waybill());
                grobeHistoryIntent.putExtras(grobeHistoryBundle);
                startActivityForResult(grobeHistoryIntent, 2);
            }
        }
    };
}
