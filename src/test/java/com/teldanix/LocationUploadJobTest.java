/*
 * Checks that a GPS fix reaching the app's location listener is sent to the server under the truck
 * head bound to the logged-in driver. The fix is simulated on the LocationManager of the service
 * that PushedMessagesJobTest.service returns.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUploadJobTest {
	@Test
	public void aLocationFixIsUploadedForTheDriversTruck() throws Exception {
		String phone = Host.driver(false);
		// the driver's vehicle data names his truck (as the vehicle data screens send it)
		String head = OrderSteps.bind(phone);
		PushedMessagesJobTest.service();
		Host.login(phone);
		shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.104);
		fix.setLongitude(118.356);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) PushedMessagesJobTest.service().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// Each round idles the main looper five seconds ahead so that delayed uploads run; a reply
		// longer than "[]" holds at least one fix.
		Host.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return Host.admin("gps", "head", head).length() > 2;
		});
		JSONArray up = new JSONArray(Host.admin("gps", "head", head));
		// The coordinates are compared as the strings the server stored.
		assertEquals("35.104", up.getJSONObject(0).getString("lat"));
		assertEquals("118.356", up.getJSONObject(0).getString("lon"));
	}
}
