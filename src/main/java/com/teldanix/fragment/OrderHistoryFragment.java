/*
 * Shows a paged list of combined orders fetched from a web service, with pull-to-refresh,
 * load-more, and a tap on a row opening a settlement screen. A background runnable builds the
 * request for the current page, parses the JSON array into nested beans (combined orders holding
 * orders holding boxes), adds them to orderList and orderListMore, then messages the main-thread
 * handler. The handler rebuilds the adapter from orderList when init is true, or otherwise appends
 * orderListMore to it. The page, init and flag fields are shared between UI callbacks and the
 * worker thread and decide whether a load replaces or extends the list.
 */
package com.teldanix.fragment;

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
import com.teldanix.activity.SettleActivity;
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

public class OrderHistoryFragment extends Fragment{
	
	private static int refreshCnt;

	private

	XListView order_historyXlv;

	/**
	 * Supplies the vehicle head number sent with every request.
	 */
	private MyApplication userInfo;// 基础数据

	/**
	 * Set by the worker to the parsed combined order whose waybill equals the waybill field.
	 */
	private CombineOrdersBean coBean;

	private ExpandTabView expandTabView;

	private int pageNum = 1;

	private ArrayList<View> mViewArray = new ArrayList<View>();

	private LayoutInflater inflater;

	private ArrayList<CombineOrdersBean> orderList = new ArrayList<CombineOrdersBean>();

	private ArrayList<CombineOrdersBean> orderListMore = new ArrayList<CombineOrdersBean>();

	private int start = 0;

	/**
	 * True when the next load message should replace the list rather than append to it.
	 */
	private boolean init;

	protected String waybill = "";

	private ListItemAdapter mAdapter;

	private View localView;

	/**
	 * Message codes handled by the handler: show the loading dialog, then show the loaded page.
	 */
	private final int bingin = 0;

	private final int load = 1;

	private int loadOrderState;

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * fragment, letting the worker thread hand UI work back to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case bingin:
				UIHelper.showDialogForLoading(getActivity(), "正在加载...", true);
				
				break;
			case load:
				
				// A new adapter is built on a full reload, so rows from earlier pages are dropped.
				if (init) {

					if (mAdapter != null) {
						mAdapter.clearList();
					}

					mAdapter = new ListItemAdapter(getActivity(), orderList,3);
					order_historyXlv.setAdapter(mAdapter);
					mAdapter.setList(orderList);
				} else {
					// orderListMore holds only the page just fetched, so this appends it without
					// duplicating earlier rows.
					for (int i = 0; i < orderListMore.size(); i++) {
						mAdapter.addItem(orderListMore.get(i));
					}
				}
				
				onLoad();
				UIHelper.hideDialogForLoading();
				// Re-enables refresh, load-more and reloads once the result is shown.
				flag = true;
				break;

			default:
				break;
			}
		}
	};
	Runnable dataRunnable = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(bingin);
			// A fresh list per request, so the load message appends only this page (none when it fails).
			orderListMore = new ArrayList<CombineOrdersBean>();
			ConnectivityManager manager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Without a connection no request is sent; the else branch undoes the page change and
			// still sends the load message.
			if (Webservice.NetWorkStatus(manager)) {
				
				//request data
				String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				HashMap<String, String> param = new HashMap<String,String>();
				param.put("headNumber", userInfo.vehicle.getCPV_HeadNumber());
				param.put("type", "1");
				param.put("page", ""+page);
				param.put("datetime", nowTime);
				// The check string is derived from the head number, the literal type "1" and the
				// page joined as text; for page 2 that is the head number followed by "12".
				param.put("verStr", Webservice.getVerCode(userInfo.vehicle.getCPV_HeadNumber()+"1"+page));
				String result = Webservice.getData(Params.SERVER + "interface/order.asmx", "http://tempuri.org/", "GetUserOrderByPage",param);
				try {
					//paser data
					JSONArray array = new JSONArray(result);
					JSONObject orderJson = null;
					CombineOrdersBean co = null;
					OrderBean order = null;
					BoxBean box = null;
					JSONArray orders = null;
					JSONObject combine = null;
					JSONArray boxs = null;
					for (int i = 0; i < array.length(); i++) {
						
						combine = array.getJSONObject(i);
						co= new CombineOrdersBean();
						JsonHelper.toJavaBean(co, combine.toString());
						orders = (JSONArray) combine.get("CPO_Orders");
						co.setCPO_Orders(new ArrayList<OrderBean>());
						for(int j = 0; j < orders.length(); j++)
						{
							orderJson = (JSONObject) orders.get(j);
							order = new OrderBean();
			    			JsonHelper.toJavaBean(order, orderJson.toString());		    			
			    			boxs = (JSONArray) orderJson.get("CPO_Box");
			    			order.setCPO_Box(new ArrayList<BoxBean>());
			    			for(int k = 0; k < boxs.length(); k++)
			    			{
			    				box = new BoxBean();
					    		JsonHelper.toJavaBean(box, boxs.get(k).toString());
					    		order.getCPO_Box().add(box);
			    			}
			    			co.getCPO_Orders().add(order);
						}
						
						if(waybill.equals(co.getCPCO_Waybill())){
							coBean = co;
						}
						// orderList keeps every page so item clicks can index it; orderListMore
						// keeps only this page for appending.
						orderList.add(co);
						orderListMore.add(co);
					}					
					handler.sendEmptyMessage(load);
				} catch (Exception e) {
					// This reply is treated as the end of the data, and the toast appears only for
					// load-more, not for a full reload.
					if(result.equals("995")){
						if(!init){
							// toasts must be shown on the UI thread
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getActivity().getApplicationContext(), "数据已经全部加载，没有更多数据", Toast.LENGTH_SHORT).show();
								}
							});
						}	
					}
					e.printStackTrace();
					UIHelper.hideDialogForLoading();
					flag = true;
					// Undoes the increment from load-more so the next attempt asks for the same
					// page again.
					page--;
					// Still sent so the refresh and load-more indicators stop; on a full reload
					// the adapter is rebuilt from whatever orderList holds.
					handler.sendEmptyMessage(load);
				}

			} else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity().getApplicationContext(),
								"请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
					}
				});
				UIHelper.hideDialogForLoading();
				flag = true;
				page--;
				handler.sendEmptyMessage(load);

			}

		}
	};

	public OrderHistoryFragment(){
		
	}

	/**
	 * Clears flag before the worker starts, blocking further loads until the handler or a failure
	 * path sets it back.
	 */
	private void getservciesData() {
		flag = false;
		//加入线程池
		ExecutorService exec = Executors.newSingleThreadExecutor();
		// A new single-thread executor per call; shutting it down right away lets its thread end
		// once the runnable finishes.
		exec.execute(dataRunnable);
		exec.shutdown();

	}


	





	/**
	 * Sets init so the first load replaces the empty placeholder adapter, wires the list callbacks
	 * and receiver, then starts loading page 1.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;

		init = true;
		userInfo = (MyApplication) getActivity().getApplicationContext();

		this.localView = inflater.inflate(R.layout.fragment_order_history,
				container, false);
		this.order_historyXlv = ((XListView) this.localView
				.findViewById(R.id.order_history_xListView));

		this.order_historyXlv.setPullLoadEnable(true);

		Drawable selector = getResources().getDrawable(R.color.button_gray);
		this.order_historyXlv.setSelector(selector);
		
		ArrayList<CombineOrdersBean> arrayList = new ArrayList<CombineOrdersBean>();

		mAdapter = new ListItemAdapter(getActivity(), arrayList,2);
		this.order_historyXlv.setAdapter(mAdapter);

		order_historyXlv.setOnItemClickListener(listener);
		order_historyXlv.setXListViewListener(listen);
		
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action.flushHistoryList");
		// Paired with the unregister call in onDestroy.
		ContextCompat.registerReceiver(getActivity(), dodReceiver, localIntentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		getservciesData();
		// Calls to setUserVisibleHint that come before this point do not start a second request.
		// Later calls reload from page 1 when no request is in flight.
		firstLoad = false;
		return this.localView;
	}
	
	private BroadcastReceiver dodReceiver = new BroadcastReceiver() {



		@Override
		public void onReceive(Context context,
				Intent intent) {

			String action = intent.getAction();
			
			// Reuses the visibility path, so the broadcast reloads from page 1 when no request is
			// in flight.
			if(action.equals("action.flushHistoryList")){				
				setUserVisibleHint(true);
			}
		}

	};
	

	

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver field is set at construction, so this check passes whenever it has not been
		// reassigned.
		if (this.dodReceiver != null)
			getActivity().unregisterReceiver(this.dodReceiver);
	}


	protected int page = 1;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view, int position,
				long id) {

			// Positions are offset by one, as the item is read at position - 1: position 1 maps to
			// orderList index 0, and positions beyond the list size are ignored.
			if (position > orderList.size()) {
				return;
			}
			Intent localIntent = new Intent(getActivity(),
					SettleActivity.class);
			localIntent.putExtra("flag", 1);;
			Bundle localBundle = new Bundle();
			localBundle.putParcelable("CombineOrdersBean",
					orderList.get(position - 1));
			localIntent.putExtras(localBundle);
			// Request code 2 marks the result coming back from the settlement screen.
			startActivityForResult(localIntent, 2);

		}
	};

	/**
	 * Ends both the pull-to-refresh and load-more indicators and labels the refresh time.
	 */
	private void onLoad() {

		order_historyXlv.stopRefresh();
		order_historyXlv.stopLoadMore();
		order_historyXlv.setRefreshTime("刚刚");

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Closes the expanded tab panel, then updates the title of the tab owning this view only when
	 * the view is found and the title differs.
	 */
	public void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Compares by identity and returns -1 when the view is not in mViewArray.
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
	 * Stays true until onCreateView has started the first request.
	 */
	private boolean firstLoad = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This clears both lists and restarts at page 1, so the refreshed list shows no stale
		// rows. It does nothing while a request is in flight.
		if(isVisibleToUser && !firstLoad && flag){
			orderList = new ArrayList<CombineOrdersBean>();
			orderListMore = new ArrayList<CombineOrdersBean>();
			init = true;
			page = 1;
			getservciesData();
		}
	}


	private XListView.IXListViewListener listen = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			
			// The 200 ms delay lets the pull gesture finish; the reload empties orderList in place
			// and restarts at page 1.
			if(flag)
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					page = 1;
					init = true;
					orderList.clear();
					getservciesData();
				}
			}, 200L);
		}

		@Override
		public void onLoadMore() {
			
			if(flag)
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Clearing init makes the handler append the new page instead of rebuilding
					// the adapter.
					init = false;
					page++;
					getservciesData();
					onLoad();					
					}
			}, 200L);
		}
	};
	/**
	 * False while a request is in flight and set back to true on success, parse failure or no
	 * network. Pull-to-refresh, load-more and reloads do nothing while it is false, so requests
	 * never overlap.
	 */
	protected boolean flag;


}
