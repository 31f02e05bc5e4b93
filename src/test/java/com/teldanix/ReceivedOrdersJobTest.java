package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.teldanix.activity.ReceivedDetailActivity;
import com.teldanix.xlistview.XListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceivedOrdersJobTest {
	@Test
	public void theTakenOrdersListOpensAnOrdersDetail() {
		String phone = driver();
		String w = publish(), open = publish();
		assertEquals("10", quote(phone, w, "1500"));
		Activity main = Host.login(phone);
		XListView l = received(main, w);
		assertEquals(Arrays.asList(w), rows(l));
		Activity detail = open(l, w);
		assertEquals(ReceivedDetailActivity.class, detail.getClass());
		assertEquals("1500/1500", text(detail, R.id.freightrates_tv));
	}

	@Test
	public void aPushedGrabConfirmationOpensItsDetail() {
		String phone = driver();
		String w = publish("lower", "1000", "upper", "2000");
		assertEquals("1", quote(phone, w, "1300"));
		Activity main = Host.login(phone);
		Host.admin("acceptQuote", "waybill", w);
		Activity detail = Host.next();
		assertEquals(ReceivedDetailActivity.class, detail.getClass());
		assertEquals("1500/1300", text(detail, R.id.freightrates_tv));
		assertEquals("抢单成功", spoken());
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitUntil(() -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> "抢单成功通知".equals(String.valueOf(n.extras.getCharSequence("android.title")))));
		XListView l = (XListView) main.findViewById(R.id.order_received_xListView);
		Host.waitUntil(() -> rows(l).contains(w));
	}
}
