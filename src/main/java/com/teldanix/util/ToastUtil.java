package com.teldanix.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teldanix.app.MyApplication;

public class ToastUtil {

	/** Shows a short Toast with the application's context; from a thread without a Looper it is posted to the main thread. */
	public static void text(final String msg) {
		if (Looper.myLooper() == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
