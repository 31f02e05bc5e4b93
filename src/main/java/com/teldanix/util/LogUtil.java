/*
 * Writes msg to the Android log at error level; a null msg is logged as "null".
 */
package com.teldanix.util;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
