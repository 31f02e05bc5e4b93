/*
 * Lists area choices. A tap stores the row's text for getShowText and passes only that text, with
 * no key, to the listener.
 */
package com.teldanix.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list of area choices for ExpandTabView's second tab.
 */
public class ViewMiddle extends LinearLayout {

	/**
	 * A single entry, so every tap reports 全部区域.
	 */
	private final String[] texts = { "全部区域" };
	/**
	 * Also what getShowText returns before any tap.
	 */
	private String showText = texts[0];
	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context) {
		super(context);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = texts[position];
				// With no listener set, the tap only updates showText.
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showText);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getShowText() {
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		void getValue(String showText);
	}
}
