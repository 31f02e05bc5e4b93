/*
 * Keeps a background session alive for the logged-in user: it tracks the device's location,
 * uploads it to a GPS endpoint, and turns messages from a persistent push connection into stored
 * messages, broadcasts and notifications. Location fixes arrive on a dedicated looper thread and
 * write the latitude and longitude into the shared application object, and a separate upload
 * thread reads them from there. A repeating wake-up alarm and the start commands TICK and RESET
 * take the wake lock and rebuild the push client. The client later releases that lock through
 * trySystemSleep. Payloads from the client go through notifyUser, which dispatches on
 * '#'-separated fields and may start worker threads that call the web services.
 */
package com.teldanix.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.teldanix.R;
import com.teldanix.activity.MessageActivity;
import com.teldanix.activity.OrdersDetailActivity;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.BoxBean;
import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.bean.MsgInfo;
import com.teldanix.bean.OrderBean;
import com.teldanix.dao.MsgInfoDao;
import com.teldanix.util.Des3;
import com.teldanix.util.JsonHelper;
import com.teldanix.util.ToastUtil;
import com.teldanix.util.Util;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.ddpush.im.util.DateTimeUtil;
import org.ddpush.im.v1.client.appuser.Message;
import org.ddpush.im.v1.client.appuser.TCPClientBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineService extends Service {
	private String Process_Name = "com.teldanix:service2";
	/**
	 * Written by the upload thread on each run: true when the connectivity check passed before the
	 * GPS call was made.
	 */
	public boolean newtworstatus;
	/**
	 * Raw response of the most recent GPS upload, or null before the first successful call.
	 */
	public String jsondata;
	/**
	 * A single listener instance is registered with the location client in locationRunnable, so
	 * every fix goes through onReceiveLocation below.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Application object shared between threads: the location callback writes LocAdd, Lat and Lon,
	 * and the upload runnable and broadcast receiver read Lat and Lon. The value "0.0" for Lat is
	 * treated as "no usable fix yet" throughout.
	 */
	private MyApplication user;
	private final String PREFERENCE_NAME = "survey";
	
	/**
	 * Runs locationRunnable, which blocks in Looper.loop, so this thread lives as long as its
	 * looper is not quit.
	 */
	private Thread locationthread;
	/**
	 * Receives each fix, records it in the application object and throttles GPS uploads to at most
	 * one per wall-clock minute, on minutes divisible by three or on the first fix.
	 */
	public class MyLocationListenner implements BDLocationListener {  
		@Override  
		public void onReceiveLocation(BDLocation location) {  
			try
			{
				// A null fix tears down the keep-alive pieces: the tick alarm, notification id 0
				// and the wake lock. The method then returns before any upload decision.
				if (location == null) 
				{
					cancelTickAlarm(); 
					cancelNotifyRunning(); 
					tryReleaseWakeLock();
					return; 
				}
				user.LocAdd = location.getAddrStr();
				// Only the minute-of-hour field is taken, so the value lies in 0..59 and repeats
				// every hour.
				SimpleDateFormat smf = new SimpleDateFormat("mm");
				int minute = Integer.parseInt(smf.format(new Date()));
				// Double.MIN_VALUE is the smallest positive double, not a negative value; a fix
				// whose latitude equals it is not stored, and the previous Lat/Lon stay in place.
				if(location.getLatitude()!=Double.MIN_VALUE){
					user.Lat = location.getLatitude()+"";
					user.Lon = location.getLongitude()+"";
				}
				else
				{
					// Without a usable latitude the service is started again. On an already
					// running service this only triggers onStartCommand with no CMD extra, which
					// updates the packet counters.
					Intent intent = new Intent();  
					intent.setClass(OnlineService.this, OnlineService.class);
					startService(intent);
				}
				// Fixes arrive every 5 seconds, so roughly twelve per minute. This guard keeps
				// uploads to one per minute: after an upload at minute 42, later fixes during
				// minute 42 return here.
				if(lastUploadMinute==minute) return;
				
				// Example: at minute 42, 42 % 3 == 0 and Lat is not "0.0", so an upload starts; at
				// minute 43 nothing is sent unless no upload has happened yet (isFirstLoc). The
				// first real fix therefore uploads at once, whatever the minute.
				if((minute%3==0 && !user.Lat.equals("0.0")) || (isFirstLoc && !user.Lat.equals("0.0")) ){
					lastUploadMinute = minute;
					isFirstLoc = false;
					new Thread(upload).start();
				}
			}
			catch(Exception e)
			{
				
			}
		} 

		public void onReceivePoi(BDLocation location) {}
	}
	/**
	 * Created and started on the location thread, not on the main thread.
	 */
	protected LocationClient mLocClient;
	
	/**
	 * Cleared by the first upload, so only the first qualifying fix ignores the every-third-minute
	 * rule.
	 */
	public boolean isFirstLoc = true;
	protected TickAlarmReceiver tickAlarmReceiver = new TickAlarmReceiver();	
	/**
	 * -1 lies outside 0..59, so the first fix never matches it and is not skipped by the
	 * once-per-minute guard.
	 */
	public int lastUploadMinute = -1;
	/**
	 * Notification id for text push messages (cmd 32). It grows by one per message so that later
	 * notices do not replace earlier ones.
	 */
	private int msgId = 1;
	/**
	 * Current push connection. resetClient replaces it, and setPkgsInfo and onDestroy return early
	 * or skip the stop when it is null.
	 */
	MyTcpClient myTcpClient;
	
	Notification notification;
	/**
	 * Partial wake lock: acquired on TICK/RESET commands and released when the client calls
	 * trySystemSleep, when a null fix arrives, or in onDestroy.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * Kept so cancelTickAlarm can cancel exactly the PendingIntent that setTickAlarm registered.
	 */
	protected PendingIntent tickPendIntent;
	
	/**
	 * Listens for the two app-internal actions registered in onCreate/onStart. The receiver is
	 * registered as not exported, so only this app's broadcasts reach it.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("action.upload")){
				if(user.Lat.equals("0.0"))
				{
					return;
				}	 
			}
			else if(action.equals("action.stopservice")){
				// stopSelf leads to onDestroy, which cancels the alarm, stops the push client and
				// unregisters this receiver.
				stopSelf();
			}
		}
	};

	/**
	 * Creation order matters: the alarm is set and the application object is fetched before
	 * resetClient, and the wake lock exists before any TICK command can try to acquire it.
	 */
	@Override
	public void onCreate() {
		System.out.println("服务开启！！");
		super.onCreate();
		// resetClient may return early when settings are incomplete, so the alarm is scheduled
		// here regardless of whether a client gets built.
		setTickAlarm();
		user = (MyApplication)getApplicationContext();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnlineService");
		resetClient();
		// Location is started only here, not in onStart, so one looper thread serves all fixes.
		locationthread = new Thread(locationRunnable);
		locationthread.start();
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.upload");	
		filter.addAction("action.stopservice");	
		// Register after the receiver object exists; onDestroy unregisters it.
		ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * Legacy start callback. It repeats the setup from onCreate except for the location thread: it
	 * schedules the alarm again, creates a new wake lock and rebuilds the client.
	 */
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("服务开启！！");
		setTickAlarm();
		user = (MyApplication)getApplicationContext();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnlineService");
		resetClient();	
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.upload");	
		filter.addAction("action.stopservice");	
		ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * Dispatches on the CMD extra. TICK only takes the wake lock, RESET also rebuilds the
	 * connection, and TOAST shows text. Every call, including one with an unknown or empty
	 * command, ends by saving packet counters. START_STICKY asks the system to recreate the
	 * service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String CMD = "";
		// When the system restarts a sticky service it passes a null intent; the resulting
		// exception is caught and CMD stays empty.
		try{CMD = intent.getStringExtra("CMD");}catch(Exception e){}
		System.out.println("<<<<<<>>>>>>>>>>>onStartCommand"+ CMD);
		if(CMD == null)CMD="";
		if(CMD.equals("TICK")){
			// Checking isHeld first avoids acquiring twice. The client's trySystemSleep releases
			// the lock once its work is done.
			if(wakeLock != null && !wakeLock.isHeld()){
				wakeLock.acquire();
			}
		}
		
		if(CMD.equals("RESET")){
			if(wakeLock != null && !wakeLock.isHeld()){
				wakeLock.acquire();
			}
			resetClient();
		}
		// Blank or whitespace-only TEXT is ignored, so no empty toast appears.
		if(CMD.equals("TOAST")){
			String text = intent.getStringExtra("TEXT");
			if(text != null && text.trim().length()!=0){
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
		}
		setPkgsInfo();
		return START_STICKY;
	}

	/**
	 * Stores the client's sent and received packet counts as decimal strings in the default
	 * preferences file. commit() writes synchronously on the calling thread.
	 */
	protected void setPkgsInfo() {
		if(myTcpClient == null){
			return;
		}
		long sentPkgs = myTcpClient.getSentPackets();
		long rcvPkgs = myTcpClient.getReceivedPackets();
		SharedPreferences prf = this.getSharedPreferences(Params.DEFAULT_PRE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();
		editor.putString(Params.SENT_PKGS, ""+sentPkgs);
		editor.putString(Params.RECEIVE_PKGS, ""+rcvPkgs);
		editor.commit();			
	}

	/**
	 * Rebuilds the push connection from the server settings and the stored username. It returns
	 * without touching the current client if the host, either port or the username is blank, so a
	 * stale client may stay running in that case.
	 */
	protected void resetClient() {
		// Permits network and disk work on whichever thread calls this, which includes the main
		// thread via onCreate and onStartCommand.
		StrictMode.ThreadPolicy policy=new   StrictMode.ThreadPolicy.Builder().permitAll().build(); 
		StrictMode.setThreadPolicy(policy);  
		String ddpushServer=Params.getIpAddress();
		String serverPort=Params.SERVER_PORT;
		String PushPort=Params.PUSH_PORT;
		SharedPreferences prf=this.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		// The stored login name is the identity source: its MD5 hash, as UTF-8 bytes, becomes the
		// push application id below.
		String appid=prf.getString("username", "");
		if(ddpushServer == null || ddpushServer.trim().length() == 0){
			return;
		}if(serverPort == null || serverPort.trim().length() == 0){
			return;
		}if(PushPort == null || PushPort.trim().length() == 0){
		 	return;
		}if(appid == null || appid.trim().length() == 0){
			return;
		}
		
		// Stop the old client and its alarm before building a new one, so two connections never
		// run side by side. Failures while stopping are ignored.
		if(myTcpClient != null){
			try{
				myTcpClient.stop();
				cancelTickAlarm();
			}catch(Exception e){}
		}
		try{
			// The alarm is rescheduled right after the cancel above. A failure while building the
			// client below still leaves the alarm running.
			setTickAlarm();
			// Device id 1 is fixed and the server port is parsed from text. A non-numeric port
			// throws NumberFormatException, which the catch turns into a toast.
			myTcpClient= new MyTcpClient(Util.md5(appid).getBytes("UTF-8"), 1, ddpushServer, Integer.parseInt(serverPort));
			// Heartbeat interval in the unit that the client base class uses, set before start()
			// so the first connection already uses it.
			myTcpClient.setHeartbeatInterval(50);
			myTcpClient.start();
		}catch(Exception e){
			// Shows the exception message to the user; no retry follows, so the next RESET command
			// or restart tries again.
			Toast.makeText(OnlineService.this.getApplicationContext(), 
					"操作失败："+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Push client bound to this service: it asks the service about network state, hands back
	 * control of the wake lock and passes message payloads to notifyUser.
	 */
	public class MyTcpClient extends TCPClientBase{

		public MyTcpClient(byte[] appid, int duid, String host, int port)throws Exception {
			// The trailing 10 is passed through to the base constructor unchanged.
			super(appid, duid, host, port, 10);
		}

		@Override
		public boolean hasNetworkConnection() {
			// Lets the client skip connection attempts while the device has no network.
			return Util.hasNetwork(OnlineService.this);
		}

		@Override
		public void trySystemSleep() {
			// Called by the client when it has nothing to do, ending the wake period that TICK or
			// RESET started.
			tryReleaseWakeLock();
		}

		/**
		 * Handles three command codes. 16 shows a generic notice, 17 reads a group id from the
		 * payload, and 32 decodes UTF-8 text and passes it to notifyUser. Other codes and empty
		 * payloads are ignored.
		 */
		@Override
		public void onPushMessage(Message msg) {
			System.out.println(msg.getData());
			if(msg==null){
				return;
			}
			if (msg.getData() == null || msg.getData().length==0){
				return;
			}
			if(msg.getCmd() == 16){
				notifyUser(16,"DDPush通用推送信息","时间："+DateTimeUtil.getCurDateTime(),"收到通用推送信息");
			}
			if(msg.getCmd() == 17){
				// Group messages need at least 13 bytes: 5 header bytes plus an 8-byte id.
				if(msg.getData().length < 13){
					return;
				}
				// Reads bytes 5..12 as a big-endian long, which is ByteBuffer's default order. A
				// payload of exactly 13 bytes therefore yields one id and nothing more.
				long tid = ByteBuffer.wrap(msg.getData(), 5, 8).getLong();
			 	notifyUser(17,"DDPush分组推送信息",""+tid,"收到通用推送信息");
			}
			if(msg.getCmd() == 32){
				// The text lies after a 5-byte header. Example: with a 20-byte payload, a content
				// length of 15 fits, while 16 would read past the end and is rejected.
				if(msg.getContentLength() < 0 || msg.getData().length < 5
						|| msg.getContentLength() > msg.getData().length - 5){
					return;
				}
				String text = "";
				try{
					text = new String(msg.getData(), 5, msg.getContentLength(), "UTF-8");
				}catch(Exception e){
					// If UTF-8 decoding throws, a fallback conversion of the same byte range is
					// used, so the message is still delivered.
					text  = Util.convert(msg.getData(), 5, msg.getContentLength());
				}
			 	System.out.println(text);
				// The decoded text is used both as the notification id source content and as the
				// input that notifyUser decrypts and splits on '#'.
				notifyUser(msgId,"新消息",""+text,"新消息");
				msgId++;
			}
		}
	};
	
	/**
	 * Releasing only when the lock is held avoids the exception that releasing an unheld lock
	 * raises. Calling this repeatedly does nothing more.
	 */
	protected void tryReleaseWakeLock(){
		if(wakeLock != null){
			if(wakeLock.isHeld()){
				wakeLock.release();				
			}
		}
	}
	
	/**
	 * Schedules a repeating RTC_WAKEUP broadcast to TickAlarmReceiver every 30 seconds, starting
	 * now. The device is woken even from sleep.
	 */
	protected void setTickAlarm(){
		System.out.println("》》》》》》》》》》》》》》setTickAlarm");
		long interval = 30000;
		AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TickAlarmReceiver.class);
		// FLAG_UPDATE_CURRENT with request code 0 reuses the same PendingIntent each time, so
		// calling this again replaces the schedule instead of adding a second alarm.
		tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval,
				tickPendIntent);		
	}
	
	/**
	 * Cancels by the stored PendingIntent, so it matches what the latest setTickAlarm registered.
	 */
	protected void cancelTickAlarm(){
		System.out.println("》》》》》》》》》》》》》》cancelTickAlarm");
		AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(tickPendIntent);
	}
	
	/**
	 * Removes only the notification with id 0; message notifications use other ids.
	 */
	protected void cancelNotifyRunning(){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(0);
	}

	private String netmessageId;
	private String waybill;
	/**
	 * Decrypts the push text and splits it on '#'. The second field selects the case: push,
	 * confirm, audit, 99, adminBack, or a third field of message/netmessage. Each case broadcasts
	 * in-app refresh actions and most store a message record. A notification follows when a title
	 * was set, otherwise an order lookup starts. Single-field text shows a notification with the
	 * given title.
	 */
	@SuppressLint("NewApi")
	public void notifyUser(int msgID, String title, String content,
			String ticker) {
		NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Des3 dts = new Des3();
		String MsgInfo=content;
		try {
			// If decryption throws, the raw content is used as is, so plain-text payloads still
			// work.
			MsgInfo=dts.des3DecodeCBC(content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(MsgInfo);
		Intent MsgIntent = new Intent();
		// Build.VERSION.SDK is the API level as a string; levels above 15 use Notification.Builder
		// and levels 15 and below fall through to the raw Notification fields further down.
		if (Integer.valueOf(Build.VERSION.SDK) > 15) {
			Intent intent = new Intent();
			// Example: "A123#confirm" splits into ["A123", "confirm"], so the order id is field 0
			// and the type is field 1.
			String messages[]=MsgInfo.split("#");
			int length=messages.length;
			MsgInfoDao msgInfoDao=new MsgInfoDao(this);
			MsgInfo msg=new MsgInfo();
			if (length >= 2) {		
				
				// The push case sets no title on the record, so it reaches the else path below
				// that stores the waybill and fetches the order details.
				if (messages[1].equals("push")) {					
					intent.putExtra("id", messages[0]);
					intent.putExtra("from", "notice");
					intent.setClass(OnlineService.this,
							OrdersDetailActivity.class);
					
					MsgIntent.putExtra("id", messages[0]);
					MsgIntent.setAction("action.robPageShow");
					MsgIntent.putExtra("state", messages[1]);
					MsgIntent.putExtra("from", "auto");
					this.sendBroadcast(MsgIntent);

				}else if(messages[1].equals("confirm")){
					
					// One MsgIntent is reused: extras put earlier stay on it, and each
					// setAction/sendBroadcast pair sends it again under a new action.
					intent.setClass(OnlineService.this,
							MessageActivity.class);
					MsgIntent.putExtra("id", messages[0]);
					MsgIntent.setAction("action.flushRecievedList");
					MsgIntent.putExtra("state", messages[1]);
					this.sendBroadcast(MsgIntent);
					
					//当此消息为派单消息时，刷新派单列表
					MsgIntent.setAction("action.RecievedDetailShow");
					this.sendBroadcast(MsgIntent);
			//将拿单成功消息加入消息列表  
					msg.Title="抢单成功通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail="你有一个订单抢单成功，订单号："+messages[0]+",请按照规定时间完成订单！";
 					msg.Type="2";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				// insert returns the new row id as a long; it is narrowed to int for the
    				// record.
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent);
				}
				else if(messages[1].equals("audit")){
					intent.setClass(OnlineService.this,
							MessageActivity.class);  
					MsgIntent.putExtra("content", messages[0]);
					// The state extra is the string "1" when the text contains the approval phrase
					// and "2" otherwise.
					if(messages[0].contains("审核已通过")){
						MsgIntent.putExtra("state", "1");
					}else{
						MsgIntent.putExtra("state", "2");
					}
					MsgIntent.setAction("action.flushPersonalInfo");
					this.sendBroadcast(MsgIntent);
					
					msg.Title="审核结果通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail=messages[0];
 					msg.Type="0";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent);
					
				}else if(messages[1].equals("99")){
					// Type 99 is the order-cancel notice, stored with type "1" and the order id
					// from field 0.
					intent.setClass(OnlineService.this,
							MessageActivity.class);
					msg.Title="订单取消通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail="你所接的订单("+messages[0]+")由于客户原因已经取消,给您带来的不便，还请谅解！";
 					msg.Type="1";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent); 
				}else if(messages[1].equals("adminBack")){
					// Admin returns are stored like cancellations and additionally refresh the
					// home screen's unread marker.
					intent.setClass(OnlineService.this,
							MessageActivity.class);
					msg.Title="订单退单通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail="你所接的订单("+messages[0]+")已经被系统管理员执行退单！";
 					msg.Type="1";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent); 
					
					MsgIntent.setAction("action.flushUnread");//刷新首页消息提示
					this.sendBroadcast(MsgIntent);
				}else if(length==3&&messages[2].equals("message")){
					intent.setClass(OnlineService.this,
							MessageActivity.class);
					msg.Title=messages[0];
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail=messages[1];
 					msg.Type="1";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent);  		
    				
    				MsgIntent.setAction("action.flushUnread");//刷新首页消息提示
					this.sendBroadcast(MsgIntent);
				}else if(length>=4&&messages[2].equals("netmessage")){
					intent.setClass(OnlineService.this,
							MessageActivity.class);
					msg.Title=messages[0];
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail=messages[1];
 					msg.Type="3";
 					msg.State="0";
 					msg.netid=messages[3];
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				//避免公告重复
    				String sql="select * from t_Msg_info where netid= ? "; 
					// An announcement whose netid is already stored makes the method return here:
					// no broadcast, speech, read report or notification happens for the duplicate.
					if(msgInfoDao.isExist(sql, new String[]{messages[3]}))
					{
						return;
					}
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent);
					MsgIntent.setAction("action.flushUnread");//刷新首页消息提示
					this.sendBroadcast(MsgIntent);
					//更新状态
					netmessageId=messages[3];
					//语音播报
					user.mTextSpeaker.speak(messages[0]);
					// The worker reads the netmessageId field set just above, so a second
					// announcement arriving before it runs would change the id it reports.
					new Thread(updateMsgStateRunnable).start();
				}
				
				
				System.out.print(
						"OnlineService:》》》msg.Title>>>>>>>>>》》》\n"
								+ msg.Title);
				// Every case except push sets a title. Unknown types also leave it unset and go to
				// the order lookup with field 0 as the waybill.
				if(msg.Title != null){
					intent.putExtra("id", messages[0]);
					intent.putExtra("from", "notice");
					// Request code 0 with FLAG_ONE_SHOT: the PendingIntent works for one tap only.
					PendingIntent pendingIntent = PendingIntent
							.getActivity(
									OnlineService.this,
									0,
									intent,
									PendingIntent.FLAG_ONE_SHOT);  
					Notification notification;  
					// From API 26 a channel is required. The channel id is the package name, and
					// creating an existing channel again leaves it as it is.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						Notification.Builder builder = new Notification.Builder(
								OnlineService.this).setContentTitle(msg.Title)
								.setContentText(msg.Detail)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.icon)
								.setLargeIcon(
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.icon))
								.setContentIntent(pendingIntent)
								.setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH)
								.setDefaults(Notification.DEFAULT_ALL)
								.setChannelId(getPackageName())
								.setSound(
										MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
	
						NotificationChannel channel = new NotificationChannel(
								getPackageName(), "新消息",
								NotificationManager.IMPORTANCE_DEFAULT);
						notificationmanager.createNotificationChannel(channel);
	
						notification = builder.build();
	
						notificationmanager.notify(msgID, notification);
					}
					else{
						// Before API 26 the same notification is built without a channel.
						notification=
								new Notification.Builder(OnlineService.this)
						    	.setContentTitle(msg.Title)
						    	.setContentText(msg.Detail)
						    	.setWhen(System.currentTimeMillis())
						    	.setSmallIcon(R.drawable.icon)
						    	.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
						    	.setContentIntent(pendingIntent)
						    	.setAutoCancel(true)
						    	.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
						    	.setDefaults(Notification.DEFAULT_ALL)
						    	.setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
						    	.build();
	                   
						notificationmanager.notify(msgID, notification);
					}
				}else{
					//派单消息进行获取派单信息
					waybill=messages[0];
					System.out.print(
							"OnlineService:》》》waybill>>>>>>>>>》》》\n"
									+ waybill);
					new Thread(getOrderInfoRunnable).start();
					
				}
				


			} else {
				// Text without '#' is shown under the caller's title. The tap opens the message
				// screen with the whole text as the id extra.
				intent.setClass(OnlineService.this,
						MessageActivity.class);
				msg.Title=title;
				msg.Detail=MsgInfo;
				intent.putExtra("id", messages[0]);
				intent.putExtra("from", "notice");
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								OnlineService.this,
								0,
								intent,
								PendingIntent.FLAG_ONE_SHOT);  
				Notification notification;  
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Notification.Builder builder = new Notification.Builder(
							OnlineService.this).setContentTitle(msg.Title)
							.setContentText(msg.Detail)
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.icon)
							.setLargeIcon(
									BitmapFactory.decodeResource(
											getResources(),
											R.drawable.icon))
							.setContentIntent(pendingIntent)
							.setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH)
							.setDefaults(Notification.DEFAULT_ALL)
							.setChannelId(getPackageName())
							.setSound(
									MediaStore.Audio.Media.INTERNAL_CONTENT_URI);

					NotificationChannel channel = new NotificationChannel(
							getPackageName(), "新消息",
							NotificationManager.IMPORTANCE_DEFAULT);
					notificationmanager.createNotificationChannel(channel);

					notification = builder.build();

					notificationmanager.notify(msgID, notification);
				}
				else{
					notification=
							new Notification.Builder(OnlineService.this)
					    	.setContentTitle(msg.Title)
					    	.setContentText(msg.Detail)
					    	.setWhen(System.currentTimeMillis())
					    	.setSmallIcon(R.drawable.icon)
					    	.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
					    	.setContentIntent(pendingIntent)
					    	.setAutoCancel(true)
					    	.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
					    	.setDefaults(Notification.DEFAULT_ALL)
					    	.setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
					    	.build();
                   
					notificationmanager.notify(msgID, notification);
				}
			}
			

		} else {
			// Legacy path for API 15 and below. It mirrors the cases above, but only the audit
			// case and text without '#' post a notification, through the Notification's public
			// fields.
			Notification notification = new Notification();
			Intent intent = new Intent();
			String messages[]=MsgInfo.split("#");
			// This branch has no netmessage case and starts no worker thread.
			if (messages.length >= 2) {	
				if (messages[1].equals("push")) {
					
					intent.putExtra("id", messages[0]);
					intent.putExtra("from", "notice");
					MsgIntent.putExtra("id", messages[0]);
					MsgIntent.setAction("action.robPageShow");
					MsgIntent.putExtra("state", messages[1]);
					MsgIntent.putExtra("from", "auto");
					this.sendBroadcast(MsgIntent);

					// Unlike the newer branch, push here also broadcasts a list refresh.
					MsgIntent.setAction("action.refreshlist");
					this.sendBroadcast(MsgIntent);

				}else if(messages[1].equals("confirm")){
					
					MsgIntent.putExtra("id", messages[0]);
					MsgIntent.setAction("action.flushRecievedList");
					MsgIntent.putExtra("state", messages[1]);
					this.sendBroadcast(MsgIntent);
					
					//当此消息为派单消息时，刷新派单列表
					MsgIntent.setAction("action.RecievedDetailShow");
					this.sendBroadcast(MsgIntent);
			//将拿单成功消息加入消息列表 
					MsgInfoDao msgInfoDao=new MsgInfoDao(this);
					MsgInfo msg=new MsgInfo();
					msg.Title="抢单成功通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail="你有一个订单抢单成功，订单号："+messages[0]+",请按照规定时间完成订单！";
 					msg.Type="2";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent); 
				}
				else if(messages[1].equals("audit")){
					MsgIntent.putExtra("content", messages[0]);
					if(messages[0].contains("审核已通过")){
						// This branch puts the state as an int, 1 or 2, rather than a string.
						MsgIntent.putExtra("state", 1);
					}else{
						MsgIntent.putExtra("state", 2);
					}
					MsgIntent.setAction("action.flushPersonalInfo");
					this.sendBroadcast(MsgIntent);
					//将该消息加入历史消息
					MsgInfoDao msgInfoDao=new MsgInfoDao(this);
					MsgInfo msg=new MsgInfo();
					msg.Title="审核结果通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail=messages[0];
 					msg.Type="0";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent);

					// The intent has extras but no target class here, so the tap target depends on
					// how the system resolves it.
					notification.contentIntent = PendingIntent
							.getActivity(
									OnlineService.this,
									0,
									intent,
									PendingIntent.FLAG_ONE_SHOT);  

					notification.defaults = Notification.DEFAULT_ALL;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					notification.icon = R.drawable.icon;
					notification.iconLevel = 5;
					notification.when = java.lang.System.currentTimeMillis();
					notification.tickerText = ticker;
					notificationmanager.notify(msgID, notification);
				}else if(messages[1].equals("99")){
					//将该消息加入历史消息
					MsgInfoDao msgInfoDao=new MsgInfoDao(this);
					MsgInfo msg=new MsgInfo();
					msg.Title="订单取消通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail="你所接的订单("+messages[0]+")由于客户原因已经取消,给您带来的不便，还请谅解！";
 					msg.Type="1";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent); 
				}else if(messages[1].equals("adminBack")){
					//将该消息加入历史消息
					MsgInfoDao msgInfoDao=new MsgInfoDao(this);
					MsgInfo msg=new MsgInfo();
					msg.Title="订单退单通知";
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail="你所接的订单("+messages[0]+")已经被系统管理员执行退单！";
 					msg.Type="1";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent);  
					
					MsgIntent.setAction("action.flushUnread");//刷新首页消息提示
					this.sendBroadcast(MsgIntent);
				}else if(messages.length==3&&messages[2].equals("message")){
					//将该消息加入历史消息
					MsgInfoDao msgInfoDao=new MsgInfoDao(this);
					MsgInfo msg=new MsgInfo();
					msg.Title=messages[0];
					msg.Datetime=DateTimeUtil.getCurDateTime();
					msg.Detail=messages[1];
 					msg.Type="1";
 					msg.State="0";
    				msg.Userid=getSharedPreferences("survey", MODE_PRIVATE).getString("username", "");
    				msg.msg_id=(int) msgInfoDao.insert(msg);
    				MsgIntent.setAction("action.refreshMsglist");
					this.sendBroadcast(MsgIntent); 
					
					MsgIntent.setAction("action.flushUnread");//刷新首页消息提示
					this.sendBroadcast(MsgIntent);
				}
				
			} else {
				// A single-field payload is treated as an order id and opens the order detail
				// screen.
				intent.putExtra("id", messages[0]);
				intent.putExtra("from", "notice");
				intent.setClass(OnlineService.this,
						OrdersDetailActivity.class);
				notification.contentIntent = PendingIntent
						.getActivity(
								OnlineService.this,
								0,
								intent,
								PendingIntent.FLAG_ONE_SHOT);  

				notification.defaults = Notification.DEFAULT_ALL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// Uses the order icon; the audit notice above uses the app icon.
				notification.icon = R.drawable.onlineorder;
				notification.iconLevel = 5;
				notification.when = java.lang.System.currentTimeMillis();
				notification.tickerText = ticker;
				notificationmanager.notify(msgID, notification);
			}
		}

	}
	/**
	 * Location client setup runs on its own thread with a looper, so the client's callbacks have a
	 * message loop even though this is not the main thread.
	 */
	protected Runnable locationRunnable=new Runnable() {
		
		@Override
		public void run() {
		    // prepare must come before creating the client, which binds to the current thread's
		    // looper.
		    Looper.prepare();
			mLocClient = new LocationClient(OnlineService.this);
			mLocClient.registerLocationListener(myListener); 
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// A scan span of 5000 ms requests a fix every 5 seconds; that rate is what the
			// once-per-minute upload guard assumes.
			option.setScanSpan(5000); 
			mLocClient.setLocOption(option);
			mLocClient.start();
			// Blocks here to dispatch callbacks; code after this line would run only if the looper
			// quits.
			Looper.loop();
		}
	};
	
	/**
	 * Reports an announcement as read. It posts type, phone, id, timestamp and a verify code over
	 * their concatenation to the Read method.
	 */
	private Runnable updateMsgStateRunnable=new Runnable() {
		@Override
		public void run() {
			System.out.print(
					"OnlineService:》》》>>>>updateMsgState>>>>>》》》\n"
							+ netmessageId);
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a network it only shows a toast; the read report is not queued for later.
			boolean isNetWork = Webservice.NetWorkStatus(connectivityManager);
			if (isNetWork) {

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
				String datestr = df.format(new Date());
				HashMap<String, Object> map = new HashMap<String, Object>();
				String phone = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).getString("username", "");
				
				map.put("type", "netmessage");
				map.put("phone", phone);
				map.put("id", netmessageId);
				map.put("uploaddate", datestr);
				// The verify code is computed over "netmessage" + phone + id + timestamp in
				// exactly the order of the map entries, and the timestamp string must be the same
				// one sent as uploaddate.
				map.put("verifycode", Webservice.getVerCode("netmessage"+phone+netmessageId+datestr));

				String strURL = Params.SERVER
						+ "Interface/Message.asmx";
				String result = Webservice.getData(
						strURL, "http://tempuri.org/", "Read", map);
				System.out.print(
						"OnlineService:》》》>>>>>>>>>》》》\n" + result);
				System.out
						.println("OnlineService:》》》>>>>返回结果:>>>>>》》》\n"+result);
			}else{
				ToastUtil.text("请开启网络连接,否则影响使用！");
			}
		}
		};
	
		/**
		 * Fetches cached order details for the waybill and parses a JSON array of combined orders,
		 * each holding orders that hold boxes. It posts one tappable notification per combined
		 * order that carries the parsed bean.
		 */
		private Runnable getOrderInfoRunnable=new Runnable() {
			@Override
			public void run() {
				System.out.print(
						"OnlineService:》》》>>>>getOrder>>>>>》》》\n"
								+ waybill);
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean isNetWork = Webservice.NetWorkStatus(connectivityManager);
				if (isNetWork) {
	
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
					String datestr = df.format(new Date());
					HashMap<String, Object> map = new HashMap<String, Object>();
	
					map.put("waybill", waybill);
					map.put("update", datestr);
					map.put("verifyStr", Webservice.getVerCode(waybill+datestr));
	
					String strURL = Params.SERVER
							+ "interface/order.asmx";
					String result = Webservice.getData(
							strURL, "http://tempuri.org/", "GetOrderInfoCache", map);
					System.out.print(
							"OnlineService:》》》>>>>>>>>>》》》\n" + result);
	
					try {
						// A result that is not a JSON array, such as an empty or error string,
						// throws here, and the catch only prints the trace.
						JSONArray jsonObjs=new JSONArray(result);
						for (int p = 0; p < jsonObjs.length(); p++) {
							JSONObject jsonObj = jsonObjs.getJSONObject(p);
							CombineOrdersBean combineOrdersBean=new CombineOrdersBean();
							JsonHelper.toJavaBean(combineOrdersBean, jsonObj.toString());
							
							// Fields mapped by the bean helper are topped up by hand with the
							// nested order list, which is rebuilt empty before filling.
							JSONArray CPO_Orders = (JSONArray)jsonObj.get("CPO_Orders");
							combineOrdersBean.setCPO_Orders(new ArrayList<OrderBean>());
							for(int l=0;l<CPO_Orders.length();l++)
							{	
								JSONObject CPO_Orders_Obj = (JSONObject)CPO_Orders.get(l);										
								OrderBean orderBean=new OrderBean();
								JsonHelper.toJavaBean(orderBean, CPO_Orders_Obj.toString());
								
								// Each order's boxes are parsed the same way into a fresh list.
								JSONArray cpo_Box = (JSONArray)CPO_Orders_Obj.get("CPO_Box");
								orderBean.setCPO_Box(new ArrayList<BoxBean>());
								
								for (int m = 0; m < cpo_Box.length(); m++) {
									
									BoxBean boxBean=new BoxBean();										
									JsonHelper.toJavaBean(boxBean, cpo_Box.get(m).toString());										
									orderBean.getCPO_Box().add(boxBean);
								}								
								combineOrdersBean.getCPO_Orders().add(orderBean);
							}
							
							NotificationManager mm=(NotificationManager) getSystemService(OnlineService.NOTIFICATION_SERVICE);
							Intent intent1=new Intent(OnlineService.this,OrdersDetailActivity.class);
							intent1.putExtra("flag", 2);
							Bundle bd=new Bundle();
							bd.putParcelable("CombineOrdersBean", combineOrdersBean);
							intent1.putExtras(bd);
							// Using the waybill's hash as the request code keeps PendingIntents
							// for different waybills apart, so one tap does not consume another's
							// intent.
							PendingIntent pi=PendingIntent.getActivity(OnlineService.this, waybill.hashCode(), intent1, PendingIntent.FLAG_ONE_SHOT);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								Notification.Builder builder = new Notification.Builder(
										OnlineService.this)
										.setContentTitle("订单通知")
										.setContentText("你有一个新的待抢订单，订单号："+waybill+"！")
										.setWhen(System.currentTimeMillis())
										.setSmallIcon(R.drawable.icon)
										.setLargeIcon(
												BitmapFactory.decodeResource(
														getResources(),
														R.drawable.icon))
										.setContentIntent(pi)
										.setPriority(Notification.PRIORITY_HIGH)
										.setDefaults(Notification.DEFAULT_ALL)
										.setAutoCancel(true)
										.setChannelId(getPackageName())
										.setSound(
												MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
								NotificationChannel channel = new NotificationChannel(
										getPackageName(), "新消息",
										NotificationManager.IMPORTANCE_DEFAULT);
								mm.createNotificationChannel(channel);
								Notification n=builder.build();
								// The notification id is the seconds field of the current time, so
								// it repeats every minute and a later notice with the same second
								// replaces an earlier one.
								mm.notify(new Date().getSeconds(), n);
							}
							else{
								Notification.Builder builder=new Notification.Builder(OnlineService.this)
								.setContentTitle("订单通知")
								.setContentText("你有一个新的待抢订单，订单号："+waybill+"！")
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.icon)
								.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.icon))
								.setAutoCancel(true)
								.setContentIntent(pi)
								.setWhen(System.currentTimeMillis())
								.setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
								.setDefaults(Notification.DEFAULT_ALL)
								.setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);	
								Notification n=builder.build();
								mm.notify(new Date().getSeconds(), n);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					
					}
				}else{
					ToastUtil.text("请开启网络连接,否则影响使用！");
				}
			}
		};
		
		
	
	// Brings the task whose top activity is the given class to the front
	private boolean isClsRunning(String cls) {
    // Looks at up to 100 running tasks and stops at the first whose top activity has the given
    // class name; returns false when none matches.
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    Iterator<ActivityManager.RunningTaskInfo> iterator = am.getRunningTasks(100).iterator();
    while (iterator.hasNext()) {
        ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
        if (runningTaskInfo.topActivity.getClassName().equals(cls)) {
            am.moveTaskToFront(runningTaskInfo.id, 0);     
            return true;
        }
    }

    return false;
	}

	/**
	 * Returns null, so the service cannot be bound and is used only through start commands and
	 * broadcasts.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Undoes what onCreate set up: alarm, running notification, wake lock, push client and the
	 * receiver. The location client and its thread are left untouched here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTickAlarm(); 
		cancelNotifyRunning(); 
		tryReleaseWakeLock();
		// The client may be null when resetClient returned early because of blank settings.
		if(myTcpClient != null)myTcpClient.stop();
		//注销Recevier
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	/**
	 * Empty override: memory-trim callbacks are ignored.
	 */
	@Override
	public void onTrimMemory(int level) {
	}
	
	/**
	 * Sends the latest stored coordinates with the saved vehicle head number and a timestamp to
	 * the UploadGPS method. The result only goes to the log.
	 */
	private Runnable upload=new Runnable() {
		public void run() {
			System.out.println("开始上传车辆位置!!");
			// Reads the shared Lat/Lon once, so a fix arriving during the upload does not mix
			// values from two fixes.
			String fLat = user.Lat;
			String fLon = user.Lon;
			
			String strURL = Params.SERVER+"interface/GPS.asmx";
			//读取提交参数	
			String head=getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).getString("headNo", "");		 	
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
			String datestr=df.format(new Date());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("lon", fLon);
			map.put("lat", fLat);
			map.put("head", head);
			map.put("uploaddate", datestr);
			// The verify code covers lon + lat + head + timestamp, in that order and with the same
			// strings placed in the map.
			map.put("verifycode", Webservice.getVerCode(fLon+fLat+head+datestr));

			System.out.println("车辆信息》》"+head);
			System.out.println("车辆位置》》"+fLon+","+fLat);
			
			
			//检查网络状态
			ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		
			// When the network is down the upload is dropped; the next qualifying minute sends
			// fresh coordinates.
			newtworstatus =Webservice.NetWorkStatus(connectivityManager);
			if(newtworstatus)
			{
				try {
					jsondata=Webservice.getData(strURL, "http://tempuri.org/", "UploadGPS", map);
					System.out.println("返回值》》" + jsondata); 	 		
					// "004" is logged as success and "0" as failure; any other non-empty reply is
					// ignored.
					if(!"".equals(jsondata)&&jsondata!=null)
					{
						if(jsondata.equals("004"))
						{
							System.out.println("上传车辆位置成功!!");
						}
						else if(jsondata.equals("0"))
						{
							System.out.println("上传车辆位置失败!!");
							
						}
					}
				} catch (Exception e) {
					System.out.println("网址有误！！");
				}
				
			}
			else
			{
				System.out.println("网络错误！！！");				
			}}};
			
}
