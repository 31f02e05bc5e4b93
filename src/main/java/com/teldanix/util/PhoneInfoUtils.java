package com.teldanix.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The phone's identity as an ordinary app may read it.
 */
public class PhoneInfoUtils {

	private Context context;

	public PhoneInfoUtils(Context context) {
		this.context = context;
	}

	/** ANDROID_ID; when the phone gives none, a random id kept in the app's preferences. Never null. */
	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("id", id).commit();
		}
		return id;
	}
}
