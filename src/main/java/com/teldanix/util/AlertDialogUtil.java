package com.teldanix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialogs around a caller's own view.
 */
public class AlertDialogUtil {

	/** A dialog of the given theme showing view; cancelable (back key and outside touch) as the flag says. The caller shows it. */
	public static Dialog orderDetailDialog(Context context, View view, int themeResId, boolean cancelable) {
		Dialog dialog = new Dialog(context, themeResId);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		return dialog;
	}
}
