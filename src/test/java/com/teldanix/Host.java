package com.teldanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays on a device, done here for Robolectric: opens the launcher activity,
 * grants the permissions an activity asks for as a user would, creates the services and activities the app
 * starts, and runs the main looper while the app's worker threads do their work.
 */
public class Host {
	public static final List<Service> services = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Activity launch() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(launcher);
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			grantRequested(a);
			startServices();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ShadowActivity.PermissionsRequest answered;

	/** Answers "allow" to a pending permission request. */
	public static void grantRequested(Activity a) {
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		if (req == null || req == answered) {
			return;
		}
		answered = req;
		shadowOf(app()).grantPermissions(req.requestedPermissions);
		int[] results = new int[req.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
	}

	/** Creates each service that was started and hands it its start command. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			try {
				ComponentName cn = i.getComponent();
				Service s = null;
				for (Service old : services) {
					if (old.getClass().getName().equals(cn.getClassName())) {
						s = old;
					}
				}
				if (s == null) {
					s = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), i).create().get();
					services.add(s);
				}
				s.onStartCommand(i, 0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the app starts, and opens it. */
	public static Activity next() {
		final Intent[] started = new Intent[1];
		waitUntil(() -> {
			startServices();
			started[0] = shadowOf(app()).getNextStartedActivity();
			if (started[0] != null && started[0].getComponent() == null) {
				System.out.println("(outside the app: " + started[0] + ")");
				return false;
			}
			return started[0] != null;
		});
		return open(started[0]);
	}

	/** The texts of the visible TextViews (buttons and fields included) under the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			out.add(t.length() > 0 ? t.toString() : h == null ? "" : "[" + h + "]");
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(k)));
			}
		}
		return out;
	}
}
