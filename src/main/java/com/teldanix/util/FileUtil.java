package com.teldanix.util;

import java.io.File;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.teldanix.app.MyApplication;

/**
 * Opening a downloaded file in an app that views its type.
 */
public class FileUtil {

	/** Opens file with a viewer for the type that name's extension gives (the saved file has no extension). */
	public static void openFile(Context context, File file, String name) {
		String type = "*/*";
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			if (mime != null) {
				type = mime;
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.text("没有可以打开此文件的应用！");
		}
	}
}
