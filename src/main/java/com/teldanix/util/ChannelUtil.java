/*
 * Reads the CHANNEL meta-data from the app's manifest, returning "" when it or the package info is
 * missing.
 */
package com.teldanix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel, from the manifest's application meta-data "CHANNEL"; "" when none.
 */
public class ChannelUtil {

	public static String getChannelCode(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("CHANNEL") != null) {
				// Meta-data that looks numeric is stored as a number, so valueOf turns, for
				// example, Integer 10 back into "10".
				return String.valueOf(ai.metaData.get("CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
