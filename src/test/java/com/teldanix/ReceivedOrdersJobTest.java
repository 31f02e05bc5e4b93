/*
 * Tests for the list of orders a driver has taken. Only the quoted order appears there, and it
 * opens ReceivedDetailActivity with its rates. A grab confirmation pushed after the admin accepts
 * a quote opens that detail, is spoken, shows a notification and is added to the list. Repeated
 * reload requests are coalesced, and an offline pull ends with no dialog or refresh text left
 * behind.
 */
package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.teldanix.activity.ReceivedDetailActivity;
import com.teldanix.view.UIHelper;
import com.teldanix.xlistview.XListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceivedOrdersJobTest {
	@Test
	public void theTakenOrdersListOpensAnOrdersDetail() {
		String phone = driver();
		// The second order, named open, is never quoted and must stay out of the list.
		String w = publish(), open = publish();
		assertEquals("10", quote(phone, w, "1500"));
		Activity main = Host.login(phone);
		XListView l = received(main, w);
		assertEquals(Arrays.asList(w), rows(l));
		Activity detail = open(l, w);
		assertEquals(ReceivedDetailActivity.class, detail.getClass());
		// The first figure stays 1500 in both tests while the second follows the quote: 1500 here,
		// 1300 in the next test.
		assertEquals("1500/1500", text(detail, R.id.freightrates_tv));
	}

	@Test
	public void aPushedGrabConfirmationOpensItsDetail() {
		String phone = driver();
		String w = publish("lower", "1000", "upper", "2000");
		// With a price range, quoting 1300 replies "1" instead of "10", and the order becomes the
		// driver's only after acceptQuote.
		assertEquals("1", quote(phone, w, "1300"));
		Activity main = Host.login(phone);
		Host.admin("acceptQuote", "waybill", w);
		Activity detail = Host.next();
		assertEquals(ReceivedDetailActivity.class, detail.getClass());
		assertEquals("1500/1300", text(detail, R.id.freightrates_tv));
		assertEquals("抢单成功", spoken());
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// "android.title" is the key Notification.EXTRA_TITLE names, so this matches on the
		// notification's title.
		Host.waitUntil(() -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> "抢单成功通知".equals(String.valueOf(n.extras.getCharSequence("android.title")))));
		XListView l = (XListView) main.findViewById(R.id.order_received_xListView);
		Host.waitUntil(() -> rows(l).contains(w));
	}

	/** Two reloads asked for at once load once; offline, a pull stops with its dialog gone, and its emptied list's rows ignore a tap. */
	@Test
	public void reloadsAskedTwiceAndOffline() {
		String phone = driver();
		String w = publish();
		assertEquals("10", quote(phone, w, "1500"));
		Activity main = Host.login(phone);
		XListView l = received(main, w);
		// Counted beforehand, so only dialogs shown by these reloads are counted below.
		int shown = ShadowDialog.getShownDialogs().size();
		// Two broadcasts sent together; exactly one new ProgressDialog means the second request
		// did not start a load of its own.
		reloads(l, () -> {
			main.sendBroadcast(new Intent("action.flushRecievedList"));
			main.sendBroadcast(new Intent("action.flushRecievedList"));
		});
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(1, dialogs.subList(shown, dialogs.size()).stream().filter(d -> d instanceof ProgressDialog).count());
		assertEquals(Arrays.asList(w), rows(l));

		Host.offline();
		pull(l);
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast())
				&& !Host.texts(l).contains("正在刷新..."));
		assertFalse(UIHelper.mLoadingDialog.isShowing());
		assertEquals(0, rows(l).size()); // the list shows what the failed pull left
		// Taps a row position on the emptied list; nothing is asserted after it, so the test
		// passes only if the tap throws nothing.
		l.performItemClick(null, 1, 0);
	}
}
