package com.teldanix.data;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * The open screens, so that they can be closed together.
 */
public class ActivityCollector {

	/** Every BaseActivity alive. */
	private static List<Activity> activities = new ArrayList<Activity>();
	/** The vehicle-data screens (DataPerfectOne..Four add themselves). */
	public static List<Activity> activitie1 = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Closes the screen (unless it is already closing or destroyed) and drops it from the lists. */
	public static void removeActivity(Activity activity) {
		activities.remove(activity);
		while (activitie1.remove(activity)) {
		}
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/** Closes every listed screen. */
	public static void finishAll() {
		List<Activity> all = new ArrayList<Activity>(activities);
		all.addAll(activitie1);
		activities.clear();
		activitie1.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
