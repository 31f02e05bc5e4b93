package com.teldanix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.teldanix.data.ActivityCollector;

/**
 * The screens' common base: keeps ActivityCollector's list and offers empty hooks.
 * onCreate sets no content and requests no window feature, so subclasses may call
 * setContentView before super.onCreate.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
	}

	public void findViews() {
	}

	public void showContent() {
	}

	public void setContentView() {
	}

	public void getData() {
	}
}
