package com.teldanix.view;

import android.content.Context;

/**
 * ExpandTabView's third tab: the same distance choices as the first.
 */
public class ViewRight extends ViewLeft {

	public ViewRight(Context context) {
		super(context);
	}
}
