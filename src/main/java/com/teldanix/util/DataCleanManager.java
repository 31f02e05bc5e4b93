package com.teldanix.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * Clearing the app's caches.
 */
public class DataCleanManager {

	/** Deletes everything in the internal cache and, when mounted, the external cache. */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** Deletes the folder's contents (the folder itself stays). */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isDirectory()) {
				deleteDir(f);
			}
			f.delete();
		}
	}
}
