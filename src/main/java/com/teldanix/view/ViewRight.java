package com.teldanix.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list of distance choices for ExpandTabView's third tab.
 */
public class ViewRight extends LinearLayout {

	private final String[] keys = { "0", "5", "10", "20" };
	private final String[] texts = { "距离不限", "5公里内", "10公里内", "20公里内" };
	private String showText = texts[0];
	private OnSelectListener mOnSelectListener;

	public ViewRight(Context context) {
		super(context);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = texts[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(keys[position], showText);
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
		void getValue(String key, String showText);
	}
}
