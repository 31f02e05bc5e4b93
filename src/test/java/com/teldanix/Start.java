package com.teldanix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app, hosted by Robolectric (README: the start command), against the back office that Params names:
 * the launcher activity opens, its permission requests are granted, the app's service is created, and the app runs
 * on its own until it opens its next screen, whose texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Activity loading = Host.launch();
		System.out.println("== " + loading.getClass().getSimpleName());
		Activity screen = Host.next();
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String t : Host.texts(screen.getWindow().getDecorView())) {
			if (!t.isEmpty()) {
				System.out.println(t);
			}
		}
	}
}
