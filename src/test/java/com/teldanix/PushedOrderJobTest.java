/*
 * Robolectric tests for how a published order reaches a logged-in driver. The grab screen opens
 * with the order's company and price, and the order is read aloud. The server then records the
 * driver as a receiver, and the new-order notification carries the order back through its content
 * intent. opens() finds the notification whose text names a waybill and reads the
 * CombineOrdersBean saved in its intent. Other tests cover the offline warning and a second order
 * arriving while the grab screen is on top, which must reuse that screen with its own price range
 * and countdown.
 */
package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.teldanix.activity.OrdersDetailActivity;
import com.teldanix.bean.CombineOrdersBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushedOrderJobTest {
	/** The waybill of the order that the new-order notification naming this waybill opens. */
	private static String opens(String waybill) {
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the lambda given to waitUntil record the match, since a lambda
		// may only capture effectively final locals.
		Notification[] found = new Notification[1];
		Host.waitUntil(() -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				// String.valueOf turns a missing text into "null" instead of throwing, so such
				// notifications are just skipped; if several match, the last one found wins.
				if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(waybill)) {
					found[0] = n;
				}
			}
			return found[0] != null;
		});
		// Reading the bean from the intent the PendingIntent wraps checks what tapping the
		// notification would open, not only what it displays.
		CombineOrdersBean order = shadowOf(found[0].contentIntent).getSavedIntent().getParcelableExtra("CombineOrdersBean");
		return order.getCPCO_Waybill();
	}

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
		// Waits until the server's order record lists this driver's phone, and only it, under
		// "received".
		Host.waitUntil(() -> order(w).toString().contains("\"received\":[\"" + phone + "\"]"));
		assertEquals(w, opens(w));
		// A second order with default fields checks that a later notification maps to its own
		// waybill rather than the first one.
		String second = publish();
		Host.next();
		assertEquals(second, opens(second));
	}

	@Test
	public void anOrderPushedWhileOfflineWarnsToTurnOnTheNetwork() {
		Host.offline();
		// Hands a push straight to the service, skipping the server, so only the app's own network
		// check decides the toast.
		PushedMessagesJobTest.service().notifyUser(62, "新消息", "YD0001#push", "新消息");
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An order pushed while the grab screen is on top goes to that screen: its own price row, a countdown of its own. */
	@Test
	public void aSecondOrderGoesToTheOpenGrabScreen() {
		Host.login(driver());
		publish();
		Activity grab = Host.next();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = grab.getComponentName();
		// Making the grab screen the top task is what sends the pushed order into the open screen
		// instead of starting another one.
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// Taken just before the second order is published, so the elapsed time runs from that
		// order's arrival.
		long t = System.currentTimeMillis();
		publish("lower", "1000", "upper", "2000", "company", "第二物流");
		Host.waitUntil(() -> "第二物流".equals(text(grab, R.id.companyName_tv)));
		assertEquals(View.VISIBLE, grab.findViewById(R.id.lr).getVisibility());
		// An order with a lower/upper range leaves the deal-rate field empty and shows the range
		// row (lr) instead.
		assertEquals("", text(grab, R.id.DealRate_et));
		Button b = (Button) grab.findViewById(R.id.grabe_btn);
		// First waits for the countdown form "抢单(" and then for its plain end text.
		Host.waitUntil(() -> b.getText().toString().startsWith("抢单("));
		Host.waitUntil(() -> b.getText().toString().equals("抢单"));
		// one countdown takes four seconds from the order's arrival; two running at once end in about two
		assertTrue(System.currentTimeMillis() - t >= 3500);
	}
}
