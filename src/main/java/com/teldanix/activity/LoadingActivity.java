/*
 * Splash screen that asks for the runtime permissions in needPermissions before starting the
 * version-upgrade check. onCreate calls checkPermissions. If any permission still needs asking,
 * the system dialog is shown and onRequestPermissionsResult starts the check when it returns;
 * otherwise the check starts at once. Registered receivers are released in onDestroy.
 */
package com.teldanix.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.teldanix.R;
import com.teldanix.task.CheckVersionUpTask;
import com.teldanix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseActivity {

	private String TAG = "LoadingActivity";
	private BroadcastReceiver doingReceiver;
	private static final int REQUEST = 10001;
	private static final int REQUESTLocation = 10002;
	private BroadcastReceiver odReceiver;
	/**
	 * Location, storage, phone state, calling and camera permissions, all requested together in
	 * one dialog.
	 */
	protected String[] needPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,Manifest.permission.CAMERA};
	/**
	 * Set to false after a REQUEST result with a denial; only onCreate reads it.
	 */
	private boolean isNeedCheck = true;

	private void checkVersionUpData(){
		new CheckVersionUpTask(LoadingActivity.this, doingReceiver).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		LogUtil.e("TAG","检查版本升级！");
		if(isNeedCheck){
			checkPermissions(needPermissions);
		} else{
			checkVersionUpData();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered only when set, because unregistering one that was never
		// registered throws.
		if (doingReceiver != null) {
			unregisterReceiver(doingReceiver);
		}
		if (odReceiver != null) {
			unregisterReceiver(odReceiver);
		}
	}

	private void checkPermissions(String... permissions) {
		// Below API 23 this list is always empty, so the version check starts directly. On API 23
		// and up, a non-empty list shows the request dialog and the check waits for its result.
		List<String> needRequestPermissonList = findDeniedPermissions(permissions);
		if (null != needRequestPermissonList
				&& needRequestPermissonList.size() > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), REQUEST);
			}
		}else {
			checkVersionUpData();
		}
	}
	/**
	 * 获取权限集中需要申请权限的列表
	 */
	private List<String> findDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions){
			// A permission is requested when it is not granted, or when the system says a
			// rationale should be shown for it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED
					|| shouldShowRequestPermissionRationale(perm))) {
				needRequestPermissonList.add(perm);
			}
		}
		return needRequestPermissonList;
	}

	/**
	 * 检测是否所有的权限都已经授权
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// An empty grantResults array passes this loop and counts as all granted.
		for (int result:grantResults){
			if (result != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Results for other request codes are ignored, so they never start the version check.
		if (requestCode == REQUEST) {
			// On any denial the permissions are not asked again and the version check starts all the same.
			if (!verifyPermissions(grantResults)) {
				isNeedCheck = false;
				checkVersionUpData();
			}else{
				checkVersionUpData();
			}
		}
	}

}
