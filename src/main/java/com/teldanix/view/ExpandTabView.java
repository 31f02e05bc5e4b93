/*
 * Builds one equal-width tab for each title and one popup for each view, with tab i and popup i at
 * the same index in mTabs and mPopups. Tapping a tab first closes whichever popup is open, then
 * shows its own popup below the whole row. If the tab's own popup was the open one, the tap only
 * closes it. setTitle, getTitle and onPressBack have nothing to act on until setValue has run.
 */
package com.teldanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tabs; a tab opens its view in a popup below the row.
 */
public class ExpandTabView extends LinearLayout {

	/**
	 * Kept parallel with mPopups, and both are rebuilt together by setValue.
	 */
	private ArrayList<TextView> mTabs = new ArrayList<TextView>();
	private ArrayList<PopupWindow> mPopups = new ArrayList<PopupWindow>();

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mTabs.clear();
		mPopups.clear();
		// 10dp in pixels, for example 20 px at density 2.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < textArray.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(textArray.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read before onPressBack dismisses it, so a second tap on the open tab leaves
					// it closed.
					boolean showing = mPopups.get(position).isShowing();
					onPressBack();
					if (!showing) {
						mPopups.get(position).showAsDropDown(ExpandTabView.this);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly among the tabs.
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mTabs.add(tab);
			// viewArray needs at least as many entries as textArray, or get(i) throws.
			PopupWindow popup = new PopupWindow(viewArray.get(i), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setOutsideTouchable(true);
			mPopups.add(popup);
		}
	}

	public void setTitle(String title, int position) {
		// A position past the end is ignored, and a negative one throws.
		if (position < mTabs.size()) {
			mTabs.get(position).setText(title);
		}
	}

	public String getTitle(int position) {
		if (position < mTabs.size()) {
			return mTabs.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * Closes the open tab; true when one was open.
	 */
	public boolean onPressBack() {
		for (PopupWindow popup : mPopups) {
			if (popup.isShowing()) {
				popup.dismiss();
				return true;
			}
		}
		return false;
	}
}
