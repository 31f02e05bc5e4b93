// Stand-in for KingBase's com.king.base.util.ToastUtils (not served by Maven Central here).
package com.king.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
