/*
 * Fetches the current version from GetVersion off the UI thread, then compares it on the UI thread
 * with the installed versionCode. A newer version shows a non-cancelable dialog whose two buttons
 * both end in goOn. Otherwise goOn runs at once, opening LoginActivity and finishing the context
 * if it is an Activity, so the loading screen moves on whatever the server answers.
 */
package com.teldanix.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.teldanix.activity.LoginActivity;
import com.teldanix.bean.VersionBean;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;

import java.util.HashMap;

/**
 * LoadingActivity's way forward: asks the server for the current version (GetVersion), offers
 * the update when the app is older, then opens LoginActivity and finishes the loading screen.
 */
public class CheckVersionUpTask extends AsyncTask<Void, Void, String> {

	private Context mContext;

	/**
	 * receiver: LoadingActivity's receiver (it passes null and unregisters it itself); not used.
	 */
	public CheckVersionUpTask(Context context, BroadcastReceiver receiver) {
		this.mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		return Webservice.getData(Params.SERVER + "interface/login.asmx", "http://tempuri.org/",
				"GetVersion", new HashMap<String, Object>());
	}

	@Override
	protected void onPostExecute(String json) {
		// getData gives "" on failure, so only a reply starting with "{" is parsed; a parse error
		// leaves VersionCode 0, which is below any positive installed code.
		if (json != null && json.startsWith("{")) {
			final VersionBean version = new VersionBean();
			try {
				JsonHelper.toJavaBean(version, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A context that is not an Activity has no window for the dialog, so the update offer
			// is skipped.
			if (version.getVersionCode() > getVersionCode() && mContext instanceof Activity) {
				new AlertDialog.Builder(mContext)
						.setTitle("发现新版本" + (version.getVersionName() == null ? "" : version.getVersionName()))
						.setMessage(version.getDescription())
						.setCancelable(false)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The download URL opens in whatever app handles it; if there
									// is none, the exception is caught and the app still goes on.
									mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl())));
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
								goOn();
							}
						})
						.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goOn();
							}
						}).show();
				return;
			}
		}
		// Current, or no usable reply: go on to the login screen.
		goOn();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// When the package info cannot be read, 1 is taken as the installed code, so a server
			// code of 2 still offers the update.
			return 1;
		}
	}

	private void goOn() {
		mContext.startActivity(new Intent(mContext, LoginActivity.class));
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}
}
