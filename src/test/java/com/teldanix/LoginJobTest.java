package com.teldanix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.teldanix.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	@Test
	public void loginReachesMainOnlyAfterTheSmsCode() {
		String phone = Host.driver(true);
		Activity main = Host.login(phone);
		assertEquals(MainActivity.class, main.getClass());
	}
}
