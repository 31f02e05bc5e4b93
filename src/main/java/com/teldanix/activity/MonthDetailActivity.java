/*
 * Shows the vehicle's orders from the server as a paged list with pull-to-refresh and load-more.
 * onCreate wires up the list and starts the first fetch. Each fetch runs dataRunnable on a new
 * thread, which asks for one page, parses it into nested order, sub-order and box beans, and sends
 * load to the handler. The handler runs on the main thread and, depending on init, either rebuilds
 * the adapter over orderList or appends orderListMore. page, init, orderList and orderListMore are
 * shared by the listeners, the worker thread and the handler; tapping a row opens SettleActivity
 * for that row's order.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MonthDetailActivity extends BaseActivity {
	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private int pageNum = 1;
	/**
	 * Every order fetched since the last refresh, in fetch order; row clicks index into this list.
	 */
	private List<CombineOrdersBean> orderList = new ArrayList<CombineOrdersBean>();
	/**
	 * Only the orders from the latest fetch, which the handler appends when loading more.
	 */
	private List<CombineOrdersBean> orderListMore = new ArrayList<CombineOrdersBean>();
	private int start = 0;
	private static int refreshCnt = 0;
	protected String waybill="";
	private XListView month_xListView;
	private ListItemAdapter mAdapter;
	private int loadOrderState;
	private final int bingin = 0;
	private final int load = 1;
	private MyApplication userInfo;
	private CombineOrdersBean coBean;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage runs there even though load is sent from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == load) {
				// init is true only after a pull-to-refresh and starts false, so the first fetch
				// from onCreate takes the append branch and adds its orders to the adapter built
				// there.
				if (init) {
					mAdapter = new ListItemAdapter(MonthDetailActivity.this,orderList,3);
					month_xListView.setAdapter(mAdapter);
					mAdapter.setList((ArrayList<CombineOrdersBean>) orderList);
				} else {
					for (int i = 0; i < orderListMore.size(); i++) {
						mAdapter.addItem(orderListMore.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}
				// dataRunnable sends load on success, on a failed request and with no network, so
				// the indicators and dialog stop in each case.
				onLoad();
				UIHelper.hideDialogForLoading();
			}
		};
	};
	private boolean init;

	/**
	 * The loading dialog shown here is hidden again by the handler when load arrives.
	 */
	private void getservciesData() {
		UIHelper.showDialogForLoading(MonthDetailActivity.this, "正在加载...", true);
		new Thread(dataRunnable).start();
	}

	/**
	 * The page number sent to the server: refresh resets it to 1, load more raises it before
	 * fetching, and a failed fetch steps it back.
	 */
	protected int page=1;
	private Runnable dataRunnable = new Runnable() {
		public void run() {
			// Gives this new thread a Looper, which Toast.makeText needs when called off the main
			// thread.
			Looper.prepare();
			ConnectivityManager connectivity = (ConnectivityManager) MonthDetailActivity.this
					.getSystemService(CONNECTIVITY_SERVICE);
			// A fresh list per request, so the handler appends only this page's orders (none when
			// the request fails).
			orderListMore = new ArrayList<CombineOrdersBean>();
			if (Webservice.NetWorkStatus(connectivity)) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String datetime = formatter.format(curDate);
				HashMap<String, String> p = new HashMap<String, String>();
				p.put("headNumber", userInfo.vehicle.getCPV_HeadNumber());
				p.put("type", "3");
				p.put("page", ""+page);
				p.put("datetime", datetime);
				// The check string joins the request's own values, e.g. head number H, type 3 and
				// page 2 give H32.
				p.put("verStr",
						Webservice.getVerCode(userInfo.vehicle.getCPV_HeadNumber()+"3"+page));
				String json = Webservice.getData(Params.SERVER+"interface/order.asmx", "http://tempuri.org/",
						"GetUserOrderByPage", p);
				
				try {
					JSONArray array = new JSONArray(json);
					JSONObject objone = null;
					for (int i = 0; i < array.length(); i++) {
						objone = array.getJSONObject(i);
						CombineOrdersBean orderBean = new CombineOrdersBean();
						JsonHelper.toJavaBean(orderBean, objone.toString());
						// Nested arrays are read by hand: CPO_Orders becomes OrderBean objects,
						// and each one's CPO_Box becomes BoxBean objects.
						JSONArray orders_array = (JSONArray) objone.get("CPO_Orders");
						
						List<OrderBean> orderbean_list = new ArrayList<OrderBean>();
						
						orderBean.setCPO_Orders(orderbean_list);
						for(int j = 0; j<orders_array.length(); j++) {
							JSONObject order_obj = (JSONObject) orders_array.get(j);
							OrderBean tempOrderBean = new OrderBean();
							
							JsonHelper.toJavaBean(tempOrderBean, order_obj.toString());
							
							JSONArray box_array = (JSONArray) order_obj.get("CPO_Box");
							List<BoxBean> boxBean_list = new ArrayList<BoxBean>();
							tempOrderBean.setCPO_Box(boxBean_list);
							for(int k = 0; k<box_array.length(); k++) {
								BoxBean boxBean = new BoxBean();
								JsonHelper.toJavaBean(boxBean, box_array.get(k).toString());
								tempOrderBean.getCPO_Box().add(boxBean);
							}
							orderBean.getCPO_Orders().add(tempOrderBean);
							
						}
						// coBean ends up as the last order on the page whose waybill equals
						// waybill.
						if(waybill.equals(orderBean.getCPCO_Waybill())){
							coBean=orderBean;
						}

						// Each order goes into both lists: orderList for the whole listing,
						// orderListMore for this page only.
						orderList.add(orderBean);
						orderListMore.add(orderBean);
					}

					handler.sendEmptyMessage(load);
				} catch (Exception e) {
					// A "995" reply is treated as the end of the data. The notice is only shown
					// when loading more pages. On any failure the page is asked again next time, and
					// load shows the list as it now is and stops the indicators.
					if(json.equals("995")){
						if(!init){
							Toast.makeText(getApplicationContext(), "数据已经全部加载，没有更多数据", Toast.LENGTH_SHORT).show();
						}
						
					}
					e.printStackTrace();
					// E.g. a failed load of page 3 leaves page at 2, so the next load more asks
					// for page 3 again; a failed refresh leaves it at 0, and the next load more
					// asks for page 1.
					page--;
					handler.sendEmptyMessage(load);
				}
			} else {
				Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
				page--;
				handler.sendEmptyMessage(load);
			}
		}
	};

	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_monthdetail);
		userInfo = (MyApplication) getApplicationContext();
		TextView text = ((TextView) findViewById(R.id.title_textview));
		text.setText("本月订单详情");

		month_xListView = (XListView) findViewById(R.id.month_detail_xListView);// ---xlistview
		month_xListView.setPullLoadEnable(true);
		Drawable drawable = getResources().getDrawable(R.color.button_gray);
		month_xListView.setSelector(drawable);
		// This local list shadows the orderList field, so the first adapter starts empty and is
		// not backed by the field.
		List<CombineOrdersBean> orderList = new ArrayList<CombineOrdersBean>();
		mAdapter = new ListItemAdapter(this, orderList,4);
		month_xListView.setAdapter(mAdapter);// --数据适配器
		month_xListView.setOnItemClickListener(listener);
		// 给控件设置监听器
		month_xListView.setXListViewListener(listen);
		
		getservciesData();
		
		super.onCreate(savedInstanceState);
		userInfo = (MyApplication) getApplicationContext();
	}

	// 刷新或者加载更多
	private XListView.IXListViewListener listen = new XListView.IXListViewListener() {
		public void onRefresh() {
			// Both actions are posted through the handler with a 200 ms delay, so they run on the
			// main thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					init = true;
					// Clearing before the fetch means the adapter rebuilt in the handler holds
					// only freshly fetched pages.
					orderList.clear();
					getservciesData();
				}
			}, 200);

		};

		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					init = false;
					page++;
					getservciesData();
					// Stops the indicators at once; the handler calls onLoad again when the page
					// arrives.
					onLoad();
				}
			}, 200);
		}
	};
	
	
	//列表各项点击监听
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MonthDetailActivity.this, SettleActivity.class);
			intent.putExtra("flag", 1);
			Bundle bundle = new Bundle();
			// The position is reduced by one before indexing orderList, so the row at position 1
			// opens the first order; the result comes back under request code 2.
			bundle.putParcelable("CombineOrdersBean", orderList.get(position-1));
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}
	};

	// ----listview刷新事件
	private void onLoad() {
		month_xListView.stopRefresh();
		month_xListView.stopLoadMore();
		month_xListView.setRefreshTime("刚刚");
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Closes the tab view and, if view is one of mViewArray's views, sets that tab's title when it
	 * differs.
	 */
	public void onRefresh(View view, String title) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(title)) {
			expandTabView.setTitle(title, position);
		}
	}

	/**
	 * Matches by identity (==), returning the first matching index, or -1 when the view is absent.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	public void onDestroy() {
		super.onDestroy();
	}

}
