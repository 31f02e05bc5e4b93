package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.teldanix.activity.OrdersDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushedOrderJobTest {
	@Test
	public void aPublishedOrderOpensTheGrabScreenAndIsReadAloud() throws Exception {
		String phone = driver();
		Host.login(phone);
		String w = publish("price", "1888", "company", "推送物流");
		Activity grab = Host.next();
		assertEquals(OrdersDetailActivity.class, grab.getClass());
		assertEquals("推送物流", text(grab, R.id.companyName_tv));
		assertEquals("1888", text(grab, R.id.DealRate_et));
		assertEquals("集装箱,从临沂港集装箱场站到山东省临沂市河东区物流园8号,运价：1888", spoken());
		Host.waitUntil(() -> order(w).toString().contains("\"received\":[\"" + phone + "\"]"));
	}
}
