package com.teldanix.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one loading dialog that screens show while a server call runs.
 */
public class UIHelper {

	/** The loading dialog last shown (kept after it is hidden, so isShowing() can be asked). */
	public static Dialog mLoadingDialog;

	/** Shows a loading dialog with msg, replacing one still showing. */
	public static Dialog showDialogForLoading(Context context, String msg, boolean cancelable) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			dismiss(mLoadingDialog);
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		mLoadingDialog = dialog;
		dialog.show();
		return dialog;
	}

	/**
	 * Hides the loading dialog if one shows; from another thread the hiding is posted to the main thread,
	 * behind a show that thread sent before, and hides the dialog showing then.
	 */
	public static void hideDialogForLoading() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismiss(mLoadingDialog);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismiss(mLoadingDialog);
				}
			});
		}
	}

	private static void dismiss(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// its window is already gone with its activity
		}
	}
}
