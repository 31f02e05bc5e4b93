package com.teldanix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of OnlineService's 30-second alarm: sends the service its "TICK" command.
 */
public class TickAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startSrv = new Intent(context, OnlineService.class);
		startSrv.putExtra("CMD", "TICK");
		try {
			context.startService(startSrv);
		} catch (IllegalStateException e) {
			// Android 8+ refuses to start a service of an app idle in the background.
			e.printStackTrace();
		}
	}
}
