/*
 * Holds process-wide app state and does startup work. onCreate stores the application context in a
 * static field for getContext, builds a TextSpeaker, initializes the map SDK and restarts
 * OnlineService. The public fields live on the one Application instance, so other code reads and
 * writes login, user, vehicle and location data through that instance and resets part of it with
 * clear. exit finishes every activity through ActivityCollector and then ends the process.
 */
package com.teldanix.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.teldanix.bean.UserBean;
import com.teldanix.bean.VehicleBean;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.OnlineService;
import com.teldanix.util.ChannelUtil;
import com.teldanix.util.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {
	/**
	 * Shared by the outer class and TextSpeaker for their log lines.
	 */
	private static String TAG = "MyApplication";
	public boolean loginFlag = false;
	public String UserName;
	public String loginphone;
	public String LocAdd;
	/**
	 * Coordinates are kept as strings and start at "0.0", but clear sets them to null, so readers
	 * must handle both values.
	 */
	public String Lat = "0.0";
	public String Lon = "0.0";
	/**
	 * Null until onCreate runs, unless setContext has stored something first.
	 */
	private static Context context;
	private static DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");
	public List<String> bills = new ArrayList<String>();
	public String IMSI;
	public String imageUrl;
	public String State = "0";
	public UserBean user = new UserBean();
	public VehicleBean vehicle = new VehicleBean();
	public TextSpeaker mTextSpeaker;
	/**
	 * Resets only the login fields. user, vehicle, bills, IMSI, imageUrl, LocAdd and isLogin keep
	 * their values.
	 */
	public void clear(){
		UserName =null;
		loginphone =null;
		loginFlag = false;
		  Lat = null;
		  Lon = null;
		  State = "0";
	}

	/**
	 * Kept apart from loginFlag; clear resets loginFlag but leaves this one as it is.
	 */
	public boolean isLogin = false;



	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * The finally block calls System.exit(0) whether finishAll returns or throws, so the process
	 * always ends here. On the throw path the catch block logs and exits first.
	 */
	public static void exit() {
		try {
			ActivityCollector.finishAll();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "退出程序!");
			System.exit(0);
		} finally {
			LogUtil.e(TAG, "退出程序!");
			System.exit(0);
		}

	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		MyApplication.context = context;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so that anything later in onCreate can already use getContext.
		context = getApplicationContext();

		// Built outside the try, so a failure here is not caught by the block below.
		mTextSpeaker = new TextSpeaker(MyApplication.this);
		try
		{
			// Any exception from SDK setup or from the service restart is caught and ignored, so
			// the channel log line below still runs.
			SDKInitializer.initialize(this);
			Intent intent = new Intent();

			intent.setClass(getApplicationContext(), OnlineService.class);
			// Stopping before starting restarts a running OnlineService. When none is running,
			// stopService just has nothing to stop.
			this.stopService(intent);
			this.startService(intent);

		}

		catch (Exception e)
		{

		}
		LogUtil.e(TAG, "渠道号==" + ChannelUtil.getChannelCode(getApplicationContext()));


	}

	private static void readLog() {

	}

	/**
	 * Inner class, so it holds a reference to MyApplication. It wraps one TextToSpeech engine and
	 * sets its language once the engine reports it is ready.
	 */
	public class TextSpeaker {

		private TextToSpeech tts = null;
		private Context context;

		public TextSpeaker(Context context) {
			this.context = context;
			// onInit arrives asynchronously after the engine binds, and reads the tts field
			// assigned by this statement.
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {
					// On any status other than SUCCESS nothing is shown or logged, and the
					// language stays unset.
					if (status == TextToSpeech.SUCCESS) {
						int result = tts.setLanguage(Locale.CHINA);
						if (result == TextToSpeech.LANG_MISSING_DATA
								|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
							Toast.makeText(context, "语言不可用!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.e(TAG, "语言可用!");
						}
					}

				}
			});
		}

		public TextToSpeech getTts() {
			return tts;
		}

		public void setTts(TextToSpeech tts) {
			this.tts = tts;
		}

		/**
		 * QUEUE_FLUSH drops any utterance that is queued or playing, so only the latest text is
		 * spoken.
		 */
		public void speak(String text) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			Log.e(TAG, "SPEAK");
		}


	}
}
