/*
 * Lists the current user's messages from the local t_Msg_info table and opens a detail screen for
 * the one tapped. getdata runs on worker threads, reads the rows through MsgInfoDao and signals
 * handler with start and end codes; handler, on the main thread, shows or hides the loading dialog
 * and binds a new ListAdapter. A tap marks the row read in the database and in memory, stores its
 * position in index and posts todetail, which broadcasts action.flushUnread and opens
 * WebViewActivity for Type "3" or MsgShowActivity otherwise. A receiver registered in onCreate and
 * unregistered in onDestroy reloads the list on action.refreshMsglist.
 */
package com.teldanix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldanix.R;
import com.teldanix.bean.MsgInfo;
import com.teldanix.dao.MsgInfoDao;
import com.teldanix.service.Params;
import com.teldanix.util.ToastUtil;
import com.teldanix.view.UIHelper;

import java.util.List;

public class MessageActivity extends BaseActivity{
	
	
	
	/**
	 * Preferences file from which getdata reads the "username" entry.
	 */
	private final String PREFERENCE_NAME = "survey";
	private ListView msg_lv;
	private  TextView itemTitle;
	private  TextView dateTime;
    private TextView content;
	
	private List<MsgInfo> list;
	
    /**
     * Values of msg.what that the loader, the click listener and handler use to talk to each
     * other.
     */
    private final int end=0;
    private final int start=1;
    private final int servererror=2;
    private final int nonetwork=3;
    private final int sever_end=4;
    private final int todetail=5;
    /**
     * Position of the tapped row, set before todetail is posted so the handler reads the same row.
     */
    protected int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messcenter);
		((TextView)findViewById(R.id.title_textview)).setText("消息中心");
		initVeiw();
		//消息广播
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("action.refreshMsglist");
		// Registered as not exported, so only broadcasts from inside this app trigger a reload.
		ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	//初始化视图
	private void initVeiw() {
		msg_lv = (ListView) findViewById(R.id.message_center_lv);
		
        new Thread(getdata).start();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	 Handler handler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case end:
 				UIHelper.hideDialogForLoading();
 				// A fresh adapter over the just-loaded list is bound on every load, so a refresh
 				// replaces the whole list.
 				MessageActivity.ListAdapter adapter = new ListAdapter(MessageActivity.this, list, R.layout.msglist_item);
 				msg_lv.setAdapter(adapter);
 				msg_lv.setOnItemClickListener(Itemlistener);
 				break;
 			case start:
 				UIHelper.showDialogForLoading(MessageActivity.this, "正在加载", true);
 				break;
 			case servererror:
 				UIHelper.hideDialogForLoading();
 				ToastUtil.text("服务器连接失败");
 				new Thread(getdata).start();
 				break;
 			case sever_end:
 				UIHelper.hideDialogForLoading();
 				break;
 			case todetail:
 				Intent send = new Intent();
 				send.setAction("action.flushUnread");
 				sendBroadcast(send);
 				Intent intent = new Intent();
 				// The title comes from the tapped row's view; for Type "3" it is replaced by the
 				// fixed web-page title below.
 				intent.putExtra("title", itemTitle.getText());
				intent.putExtra("time", list.get(index).Datetime);
				intent.putExtra("content", list.get(index).Detail);
				if(list.get(index).Type.equals("3"))
				{
					intent.putExtra("url", Params.MSGURL + list.get(index).netid);
					intent.putExtra("title", "消息详情");
					intent.setClass(MessageActivity.this, WebViewActivity.class);
				}
				else
				{
					intent.setClass(MessageActivity.this, MsgShowActivity.class);
				}
				startActivityForResult(intent, 11); 
				break;
 			}
 		}
 	};
    
 	// 广播接收者 刷新消息列表
 	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

 		@Override
 		public void onReceive(Context context, Intent intent) {
 			String action = intent.getAction();
 			if (action.equals("action.refreshMsglist")) {
 				new Thread(getdata).start();
 			}
 		}
 	};
	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroy();
	}
	AdapterView.OnItemClickListener Itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MsgInfoDao msgInfoDao = new MsgInfoDao(MessageActivity.this);
			// The row's tag is the msg_id that getView stores on convertView.
			msgInfoDao.execSql(" update t_Msg_info "+" set state = 1 where msg_id = ?",
					new Object[] { (Integer)view.getTag()});
	       itemTitle = (TextView) view.findViewById(R.id.title);
	          dateTime = (TextView) view.findViewById(R.id.datetime);
			  content = (TextView) view.findViewById(R.id.detail);
			TextPaint tp = itemTitle.getPaint(); TextPaint tpdate = dateTime.getPaint();
			// Unbolds the row right away; setting State to "1" keeps it plain when getView redraws
			// it.
			tp.setFakeBoldText(false); tpdate.setFakeBoldText(false);
			list.get(position).State = "1";
			index = position; handler.sendEmptyMessage(todetail); 
		
		}
		};
	public class ListAdapter extends BaseAdapter {
		private List<MsgInfo> list;
		private LayoutInflater inflater;
		private Context mContext;
		private int layout;
		
		public ListAdapter(Context context, List<MsgInfo> list, int layout) {
			this.list = list;
			this.mContext = context;
			this.layout = layout;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * getItem and getItemId both return the position, not the MsgInfo.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is passed and rebinds every field, so a recycled row keeps
		 * nothing from its previous message.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layout, null);
			}
			ImageView msg_image = (ImageView) convertView.findViewById(R.id.msg_image);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView detail = (TextView) convertView.findViewById(R.id.detail);
			TextView datetime = (TextView) convertView.findViewById(R.id.datetime);
			title.setText(list.get(position).Title);
			// This tag sits on the title view; the click listener reads the tag on the row view,
			// set at the end of this method.
			title.setTag(Integer.valueOf(list.get(position).msg_id));
			detail.setText(Html.fromHtml(list.get(position).Detail));
			// Shows only the text before the first space of Datetime; a value without a space is
			// shown whole.
			datetime.setText(list.get(position).Datetime.split(" ")[0]);
			// State "0" means unread and gets bold title and date; any other state is drawn plain.
			if("0".equals(list.get(position).State)){
				TextPaint tp = title.getPaint(); TextPaint tpdate = datetime.getPaint();
				tp.setFakeBoldText(true); tpdate.setFakeBoldText(true);
			}else{
				TextPaint tp = title.getPaint(); TextPaint tpdate = datetime.getPaint();
				tp.setFakeBoldText(false); tpdate.setFakeBoldText(false);
			}
			  // Type "0" gets the system icon; every other type gets the waybill icon.
			  if ("0".equals(list.get(position).Type)) {
			    msg_image.setImageResource(R.drawable.msg_sys);

			  } else {
			    msg_image.setImageResource(R.drawable.app_waybill);

			  }
			convertView.setTag(Integer.valueOf(list.get(position).msg_id));
			return convertView;
		}

		public void addItem(MsgInfo item) {
			list.add(item);
		}
	}
	private Runnable getdata = new Runnable (){  
	     public void run() {
	    	 // Sends start first so the loading dialog is up before the query runs.
	    	 handler.sendEmptyMessage(start);	    	
	    	 SharedPreferences setting = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	    	 // Without a stored username the id is "-1", which then matches only rows whose userid
	    	 // is '-1'.
	    	 String userId = setting.getString("username", "-1");
	    	 MsgInfoDao msgInfoDao = new MsgInfoDao(MessageActivity.this);
	    	// 查询当前用户的所有消息
	    	 list = msgInfoDao.rawQuery("select * from t_Msg_info t " 
	    	 		+" where t.type!=-1 and (t.userid ='-1' or t.userid = ?) order by strftime('%Y.%m.%d %H:%M:%S',t.datetime) desc", new String[] {userId });
	    	 	handler.sendEmptyMessage(end);
	     }  
	   }; 
   
}
