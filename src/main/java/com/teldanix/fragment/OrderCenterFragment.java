/*
 * Shows a paged list of combined orders fetched from the order web service, lets the user re-sort
 * it or pull it to refresh or extend it, and opens a detail screen for a tapped order. Fetches run
 * on worker threads and post message codes to a main-thread Handler, which rebuilds or extends the
 * adapter and re-enables gestures. The page counter, the init mode, flag and the two order lists
 * are shared across those threads. A broadcast receiver starts two fetches for a waybill: one
 * loads that order to open its details, the other reports it as received.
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
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.teldanix.R;
import com.teldanix.activity.OrdersDetailActivity;
import com.teldanix.ada.ListItemAdapter;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.BoxBean;
import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.bean.OrderBean;
import com.teldanix.bean.OrderInfo;
import com.teldanix.dao.OrderInfoDao;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;
import com.teldanix.util.ToastUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OrderCenterFragment.java
 * 接活
 */
public class OrderCenterFragment extends Fragment {
	private LayoutInflater inflater;
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private View localView;
	private XListView orderCenterXlv;
	/**
	 * Chooses how the load message applies a fetch: true rebuilds the adapter over orderList,
	 * false appends only orderListMore to the adapter that already exists.
	 */
	private boolean init = true;
	private int pageNum = 1;
	private ListItemAdapter mAdapter;
	private MyApplication userInfo;
	private RadioGroup rg;
	private RadioButton rb_daochang,rb_xiadan;
	
	/**
	 * Tab views in the order given to expandTabView; an entry's index is the tab position that
	 * getPositon returns.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Every order fetched since the last reset, in arrival order; the item click listener indexes
	 * this list directly.
	 */
	private ArrayList<CombineOrdersBean> orderList = new ArrayList<CombineOrdersBean>();
	/**
	 * Only the orders parsed by the latest fetch, which the load message appends when init is
	 * false.
	 */
	private ArrayList<CombineOrdersBean> orderListMore = new ArrayList<CombineOrdersBean>();
	
	private String sort = "";//接单排序 空：默认（下单时间） 1：到场时间
	private int start = 0;
	private static int refreshCnt = 0;
	protected String waybill = "";
	
	/**
	 * Message codes the handler switches on: 0 shows the loading dialog, 1 applies fetched data, 2
	 * opens order details.
	 */
	private final int bingin = 0;
	private final int load = 1;
	private final int jump = 2;
	
	private List<Map<String, String>> menuData1;
	private List<Map<String, String>> menuData2;
	private List<Map<String, String>> menuData3;
	private int loadOrderState;
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the fragment, and
	 * worker threads post to it instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case bingin:
				UIHelper.showDialogForLoading(getActivity(), "正在加载...", true);
				break;
			case load:
				// A full reload drops the old adapter's items and binds a new adapter to
				// orderList, so that orderList and the adapter share one list.
				if(init){
					if(null != mAdapter){
						mAdapter.clearList();
					}
					mAdapter = new ListItemAdapter(getActivity(),orderList,1);
					orderCenterXlv.setAdapter(mAdapter);
					mAdapter.setList(orderList);
				}else{
					// Load-more appends just this page's orders; with a page of 10 on top of 20
					// rows, the list ends up with 30 rows.
					for(int i = 0;i < orderListMore.size();i++){
						mAdapter.addItem( orderListMore.get(i));
					}
				}
				onLoad();
				UIHelper.hideDialogForLoading();
				// Re-enables the refresh and load-more gestures now that the fetch has ended.
				flag = true;
				break;
			case jump:
				// isClsRunning also brings a matching task to the front, so an open detail screen
				// receives the bean by broadcast instead of being started a second time.
				if(isClsRunning(OrdersDetailActivity.class.getName())){
					 Intent intent = new Intent();
					 intent.setAction("action.addView");
					 intent.putExtra("flag", 1);
					 Bundle bundle = new Bundle();
					 bundle.putParcelable("CombineOrdersBean", coBean);
					 intent.putExtras(bundle);
					 getActivity().sendBroadcast(intent);
				}else{
					Intent intent = new Intent(getActivity(),OrdersDetailActivity.class);
					intent.putExtra("flag", 1);
					Bundle bundle = new Bundle();
					bundle.putParcelable("CombineOrdersBean", coBean);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
				break;
			}
		}
	};
	
	/**
	 * Order most recently parsed by getOrderInfoRunnable; the jump message reads it when the
	 * message is handled.
	 */
	private CombineOrdersBean coBean;
	
	/**
	 * One-based page index sent to the service; each failed fetch lowers it by one, so the same
	 * page is asked for again.
	 */
	private int page = 1;
	/**
	 * Cleared in onCreateView before the first fetch, so that visibility changes before the view
	 * exists start no fetch.
	 */
	private boolean firstLoad = true;
	/**
	 * Fetches one page for the current page and sort, parses it into the two lists and posts load
	 * on success and on failure alike.
	 */
	private Runnable dataRunnable = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread a Looper so that the Toasts below can be created on it.
			Looper.prepare();
			handler.sendEmptyMessage(bingin);
			// A fresh list per fetch means orderListMore holds only this page (none when the fetch
			// fails), which the load message appends.
			orderListMore = new ArrayList<CombineOrdersBean>();
			Log.i("<><><>", "dataRunnable");
			Params.getIpAddress();
			// Stops here once the fragment is detached, because the ConnectivityManager is reached
			// through the activity.
			if(getActivity() == null){
				return;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().
					getSystemService(Context.CONNECTIVITY_SERVICE); 
			boolean networkState = Webservice.NetWorkStatus(connectivityManager);
			if(networkState){
				String url = Params.SERVER + "interface/order.asmx";
				String namespace = "http://tempuri.org/";
				String methodName = "GetOrderList";
				Map<String, Object> data = new HashMap<String, Object>();
				String datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
				data.put("phoneNumber", userInfo.loginphone);
				data.put("headNumber", userInfo.vehicle.getCPV_HeadNumber());
				data.put("pageIndex", "" + page);
				data.put("datetime", datetime);
				data.put("sort",sort);
				// Verification input is the fields joined without separators, e.g. phone, head
				// number, page "2", datetime and sort "1"; the server must rebuild the same string
				// from the same datetime.
				String verStr = userInfo.loginphone+userInfo.vehicle.getCPV_HeadNumber() + "" + page + datetime + sort;
				data.put("verStr", Webservice.getVerCode(verStr));
				String returnVal = Webservice.getData(url, namespace, methodName, data);
				try {
					System.out.println(returnVal);
					int i = 0;
					// The reply is an array of combined orders; each has a CPO_Orders array, and
					// every order in it has a CPO_Box array.
					JSONArray cpcoArray = new JSONArray(returnVal);
					for (i = 0; i < cpcoArray.length(); i++) {
						JSONObject cpcoJSONObject = cpcoArray.getJSONObject(i);
						CombineOrdersBean cpcobean = new CombineOrdersBean();
						JsonHelper.toJavaBean(cpcobean, cpcoJSONObject.toString());
						// JsonHelper fills only the flat fields, so the nested lists are rebuilt
						// here by hand, one level at a time.
						JSONArray cpoArray = (JSONArray) cpcoJSONObject.get("CPO_Orders");
						cpcobean.setCPO_Orders(new ArrayList<OrderBean>());
						for (int j = 0; j < cpoArray.length(); j++) {
							JSONObject cpoJSONObject = (JSONObject) cpoArray.get(j);
							OrderBean cpobean = new OrderBean();
							JsonHelper.toJavaBean(cpobean, cpoJSONObject.toString());
							JSONArray boxArray = (JSONArray) cpoJSONObject.get("CPO_Box");
							cpobean.setCPO_Box(new ArrayList<BoxBean>());
							for (int k = 0; k < boxArray.length(); k++) {
								BoxBean boxbean = new BoxBean();
								JsonHelper.toJavaBean(boxbean, boxArray.get(k).toString());
								cpobean.getCPO_Box().add(boxbean);
							}
							cpcobean.getCPO_Orders().add(cpobean);
						}
						// Each combined order goes into both lists: orderList for item clicks and
						// full rebuilds, orderListMore for appending this page.
						orderList.add(cpcobean);
						orderListMore.add(cpcobean);
					}
					handler.sendEmptyMessage(load);
				} catch (Exception e) {
					// A reply of "995" does not parse as a JSON array, so it ends up here and is
					// reported as no more data. On any failure the page is asked again next time,
					// and load shows the list as it now is and stops the indicators.
					if(returnVal.equals("995")){
						Toast.makeText(getActivity(), "数据已经全部加载，没有更多数据", Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
					UIHelper.hideDialogForLoading();
					flag = true;
					page--;
					handler.sendEmptyMessage(load);
				}
			}else{
				// Without a network connection the fetch takes the same path as a failed parse:
				// flag is restored, the page is lowered and load is posted.
				Toast.makeText(getActivity(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
				UIHelper.hideDialogForLoading();
				flag = true;
				page--;
				handler.sendEmptyMessage(load);
			}
		}
	};
	/**
	 * Opens details for a tapped order that no vehicle has yet taken, and records its waybill for
	 * the user in the local t_Order_info table.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows map to orderList at position - 1, so position 1 is the first order; positions
			// beyond the list size are ignored.
			if(position > orderList.size()){
				return;
			}
			// A non-empty head number means another vehicle already took the order, so a Toast is
			// shown in place of the details.
			if(orderList.get(position-1).getCPV_HeadNumber()!= null &&
					!orderList.get(position-1).getCPV_HeadNumber().equals("")){
				Toast.makeText(getActivity(), "订单已被抢，不能查看详情！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(getActivity(),OrdersDetailActivity.class);
			intent.putExtra("flag", 0);
			Bundle bundle = new Bundle();
			bundle.putParcelable("CombineOrdersBean", orderList.get(position-1));
			intent.putExtras(bundle);
			
			OrderInfoDao orderinfoDao = new OrderInfoDao(getActivity());
			OrderInfo orderinfo = new OrderInfo();
			orderinfo.CPO_OrderNumber = orderList.get(position-1).getCPCO_Waybill();
			orderinfo.Userid = userInfo.loginphone;
			List<OrderInfo> orderinfoList = orderinfoDao.rawQuery(
					" select * from t_Order_info where orderNumber =? and userid =? ",
					new String[]{orderinfo.CPO_OrderNumber,orderinfo.Userid});
			// Inserts the record only when no row matches this waybill and user, so tapping the
			// same order again adds no duplicate.
			if(orderinfoList.size()==0){
				int insertedId = (int) orderinfoDao.insert(orderinfo);
				orderinfo.id = insertedId;
			}
			
			mAdapter.notifyDataSetChanged();
			startActivityForResult(intent, 2);
		}
	};
	/**
	 * Gate for the pull gestures: getservciesData clears it, and handling of the load message or a
	 * failed fetch sets it again.
	 */
	protected boolean flag = false;
	private XListView.IXListViewListener listen = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			if(flag){
				// While a fetch is running, flag is false and the pull is ignored; otherwise the
				// reload starts after a 200 ms delay.
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						page = 1;
						// 如果用户已经下来刷新过，刷新基础数据并且刷新界面
						init = true;
						// orderList is cleared before the fetch, because the worker appends to it
						// and the load message then binds it afresh.
						orderList.clear();
						getservciesData();
					}
				}, 200);
			}
		}

		@Override
		public void onLoadMore() {
			if(flag){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Load-more asks for the next page in append mode; with page 2 shown, page
						// 3 is requested.
						init = false;
						page += 1;
						getservciesData();

						// Stops the header and footer indicators right away, before the fetched
						// page has arrived.
						onLoad();
					}
				}, 200);
			}
		}
	};
	/**
	 * Fetches the single order for waybill and posts jump for each combined order in the reply;
	 * parse errors only close the dialog.
	 */
	private Runnable getOrderInfoRunnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(bingin);
			Log.i("<><><>", "getOrderInfoRunnable");
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean networkstate = Webservice.NetWorkStatus(cm);
			if (networkstate) {
				String update = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("waybill", waybill);
				data.put("update", update);
				// The verification input is the waybill followed directly by the timestamp that is
				// sent as update.
				data.put("verifyStr", Webservice.getVerCode(waybill+update));
				String returnVal = Webservice.getData(Params.SERVER
						+ "interface/order.asmx",
						"http://tempuri.org/",
						"GetOrderInfoCache",
						data);
				try {
					JSONArray orderArray = new JSONArray(returnVal);
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject jsonObject = orderArray.getJSONObject(i);
						CombineOrdersBean cob = new CombineOrdersBean();
						JsonHelper.toJavaBean(cob, jsonObject.toString());
						JSONArray orderArray1 = (JSONArray) jsonObject.get("CPO_Orders");
						cob.setCPO_Orders(new ArrayList<OrderBean>()) ;
						for (int j = 0; j < orderArray1.length(); j++) {
							JSONObject jsonObject2 = (JSONObject) orderArray1.get(j);
							OrderBean pb = new OrderBean();
							JsonHelper.toJavaBean(pb, jsonObject2.toString());
							JSONArray boxArray = (JSONArray) jsonObject2.get("CPO_Box");
							pb.setCPO_Box(new ArrayList<BoxBean>());
							for (int k = 0; k < boxArray.length(); k++) {
								BoxBean bb = new BoxBean();
								JsonHelper.toJavaBean(bb, boxArray.get(k).toString());
								pb.getCPO_Box().add(bb);
							}
							cob.getCPO_Orders().add(pb);
						}
						// The bean is stored in a field, because the jump message carries no
						// payload and reads coBean when it is handled.
						coBean = cob;
						UIHelper.hideDialogForLoading();
						handler.sendEmptyMessage(jump);
					}
                } catch (Exception localException) {
                	localException.printStackTrace();
                	UIHelper.hideDialogForLoading();
				}
			} else {
				ToastUtil.text("请开启网络连接,否则影响使用！");
				UIHelper.hideDialogForLoading();
			}
		}
	};
	private PopupWindow popMenu;
	
	/**
	 * Clears flag so that gestures wait for this fetch, then runs dataRunnable on a new
	 * single-thread executor; shutdown lets that task finish before the thread ends.
	 */
	private void getservciesData() {
		flag = false;
		ExecutorService exec = Executors.newSingleThreadExecutor();
		exec.execute(dataRunnable);
		exec.shutdown();
	}

	/**
	 * Builds the list and its listeners, starts the first fetch and registers the receiver that
	 * onDestroy unregisters.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		init = true;
		userInfo = (MyApplication) getActivity().getApplicationContext();
		localView = inflater.inflate(R.layout.fragment_order_center, container, false);
		expandTabView = (ExpandTabView) localView.findViewById(R.id.expandtab_view);
		orderCenterXlv = (XListView) localView.findViewById(R.id.order_center_xListView);
		orderCenterXlv.setPullLoadEnable(true);
		Drawable localDrawable = getResources().getDrawable(R.color.button_gray);
		orderCenterXlv.setSelector(localDrawable);
		// Starts with an empty adapter so that taps and gestures work before the first page has
		// loaded.
		mAdapter = new ListItemAdapter(getActivity(), new ArrayList<CombineOrdersBean>(),1);
		orderCenterXlv.setAdapter(mAdapter);
		orderCenterXlv.setOnItemClickListener(listener);
		orderCenterXlv.setXListViewListener(listen);
		rg = (RadioGroup) localView.findViewById(R.id.rg_select);
		rb_daochang = (RadioButton) localView.findViewById(R.id.rb_daochang);
		rb_xiadan = (RadioButton) localView.findViewById(R.id.rb_xiadan);
		rg.setOnCheckedChangeListener(new MyRadioButtonListener());
		firstLoad = false;
		getservciesData();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshlist");
		intentFilter.addAction("action.robPageShow");
		// Not exported, so only broadcasts from this app with the two actions reach dodReceiver.
		ContextCompat.registerReceiver(getActivity(), dodReceiver, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		return localView;
	}

	/**
	 * Switching the sort restarts the list: page 1, full-rebuild mode, orderList emptied, then a
	 * new fetch with the new sort.
	 */
	class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.rb_daochang:
				page = 1;
				init = true;
				orderList.clear();
				sort = "1";
				Log.i("sort","当前用户选择"+rb_daochang.getText().toString());
				getservciesData();
				break;
			case R.id.rb_xiadan:
				page = 1;
				init = true;
				orderList.clear();
				sort = "";
				getservciesData();
				Log.i("sort","当前用户选择"+rb_xiadan.getText().toString());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Fills mViewArray and the tab titles from the three tab views, so initView must have created
	 * them first.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		mTextArray.add("区域");
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	/**
	 * Creates the three tab views that initVaule and initListener read; calling those two first
	 * would dereference null.
	 */
	private void initView() {
		viewLeft = new ViewLeft(getActivity());
		viewMiddle = new ViewMiddle(getActivity());
		viewRight = new ViewRight(getActivity());
	}

	/**
	 * Sends each tab's selection to onRefresh together with the view that raised it, so that the
	 * tab position can be found.
	 */
	private void initListener() {
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String key,
					String showText) {
				onRefresh(viewLeft, showText);
			}
		});
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText);
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String key,
					String showText) {
				onRefresh(viewRight, showText);
			}
		});
	}
    
	/**
	 * Unregisters the receiver through the activity, so getActivity() must still return it at this
	 * point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dodReceiver != null) {
			getActivity().unregisterReceiver(dodReceiver);
		}
	}

	/**
	 * Ends both pull animations and stamps the header with the fixed text for "just now".
	 */
	private void onLoad() {
		orderCenterXlv.stopRefresh();
		orderCenterXlv.stopLoadMore();
		orderCenterXlv.setRefreshTime("刚刚");
	}

    @Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Closes the open tab panel and sets the new title only when the view is one of the tabs and
	 * its title has changed.
	 */
	public void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Identity search over mViewArray; returns -1 for a view that is not one of the three tabs.
	 */
	private int getPositon(View view) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == view) {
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
	 * Also called by dodReceiver for action.refreshlist, so that broadcast reloads the list
	 * through the same guarded path.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible after the first load restarts from page 1 with new lists, so the load
		// message rebuilds the adapter. Nothing restarts while a fetch is in flight.
		if (getUserVisibleHint() && isVisibleToUser) {
			if(!firstLoad && flag){
				orderList = new ArrayList<CombineOrdersBean>();
				orderListMore = new  ArrayList<CombineOrdersBean>();
				init = true;
				page = 1;
				getservciesData();
			}
		}
	}
	
	/**
	 * Checks the top activity of up to 100 running tasks; on the first match it moves that task to
	 * the front before returning true.
	 */
	private boolean isClsRunning(String className) {
		boolean result = false;
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(100);
        Iterator<ActivityManager.RunningTaskInfo> i = l.iterator(); 
        while (i.hasNext()) { 
            ActivityManager.RunningTaskInfo info = i.next(); 
            if(info.topActivity.getClassName().equals(className)) { 
            	am.moveTaskToFront(info.id, 0);
            	result = true;
            	break;
            }
        }
        return result;
    }

	public void onLoadMore() {
	}
	
	/**
	 * action.robPageShow sets waybill before starting both threads, because both runnables read
	 * that field.
	 */
	private BroadcastReceiver dodReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {   
			String action = intent.getAction();
			//抢成功后的状态跳转
            if (action.equals("action.robPageShow")) {
            	// A later broadcast overwrites waybill, so threads that are still running may read
            	// the newer value.
            	waybill = intent.getStringExtra("id");
            	new Thread(getOrderInfoRunnable).start();
                new Thread(uploadRecived).start();
			}else if (action.equals("action.refreshlist")) {
				setUserVisibleHint(true);
			} 
            
		}
	};
	/**
	 * Reports waybill as received together with the vehicle's driver phone; the reply is only
	 * printed.
	 */
	private Runnable uploadRecived = new Runnable() {
		@Override
		public void run() {
			boolean networkstate = Webservice.NetWorkStatus(((ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE)));
			if (networkstate) {
				(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("waybill", waybill);
				data.put("phone", userInfo.vehicle.getCPV_DriverPhone());
				String url = Params.SERVER+"interface/order.asmx";
				String namespace = "http://tempuri.org/";
				String methodName = "Received";
				String returnVal = Webservice.getData(url, namespace, methodName, data);
				System.out.println("----------------uploadRecived："+returnVal);
			} else {
				ToastUtil.text("请开启网络连接,否则影响使用！");
				UIHelper.hideDialogForLoading();
			}
		}
	};
}
