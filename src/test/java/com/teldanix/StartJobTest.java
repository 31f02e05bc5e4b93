/*
 * Tests for app start. LoadingActivity requests location and phone permissions, checks the version
 * with the server, and moves on to LoginActivity whether the permissions are granted or denied.
 * When the server advertises a newer version, an update dialog appears. Confirming it opens the
 * download URL while the app still continues to the login screen.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teldanix.activity.LoadingActivity;
import com.teldanix.activity.LoginActivity;
import com.teldanix.service.Params;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	@Test
	public void loadingAsksThePermissionsChecksTheVersionThenLogin() {
		Host.server();
		Activity loading = Host.launch();
		assertEquals(LoadingActivity.class, loading.getClass());
		// Both permissions must be among those requested; others may be requested too.
		assertTrue(Arrays.asList(shadowOf(loading).getLastRequestedPermission().requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE)));
		assertEquals(LoginActivity.class, Host.next().getClass());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void aDeniedPermissionStillChecksTheVersionThenLogin() {
		Host.server();
		// Built directly instead of through Host.launch so the test can answer the permission
		// request itself.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowActivity.PermissionsRequest req = shadowOf(loading).getLastRequestedPermission();
		// One denied result for each requested permission, matching the lengths
		// onRequestPermissionsResult expects.
		int[] denied = new int[req.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		loading.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
		assertEquals(LoginActivity.class, Host.next().getClass());
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndStillGoesOn() {
		Host.server();
		String url = Params.SERVER + "teldanix.apk";
		// Advertises version code 99; the finally block puts back version 1 so later tests don't
		// meet the update dialog.
		Host.admin("version", "code", "99", "name", "9.9", "url", url, "desc", "新功能");
		try {
			Host.launch();
			AlertDialog d = MainScreenJobTest.dialog("新功能");
			assertEquals("发现新版本9.9", shadowOf(d).getTitle().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.waitUntil(() -> true);
			List<String> started = new ArrayList<>();
			Intent i;
			// Drains every started intent: explicit ones are named by class, implicit ones by
			// action and data, so the ACTION_VIEW with the URL can be matched.
			while ((i = shadowOf(Host.app()).getNextStartedActivity()) != null) {
				started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString());
			}
			assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW + " " + url));
			assertTrue(started.toString(), started.contains(LoginActivity.class.getName()));
		} finally {
			Host.admin("version", "code", "1", "name", "1.0", "url", "", "desc", "");
		}
	}
}
