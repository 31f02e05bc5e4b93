/*
 * Reads a boolean stored under a key in the app's "share_data" preferences, returning the given
 * default when the key is absent.
 */
package com.teldanix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences; its callers read booleans.
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// defaultObject must be a Boolean, since any other type fails the cast and null fails on
		// unboxing.
		return sp.getBoolean(key, (Boolean) defaultObject);
	}
}
