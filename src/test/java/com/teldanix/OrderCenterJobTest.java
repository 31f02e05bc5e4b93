/*
 * Exercises the main screen's order-centre list. It covers paging by ten, a single load for
 * duplicate refresh broadcasts, and "load more" and pull-to-refresh while offline. It also checks
 * sorting by arrival, a cancelled order vanishing on a pull, and a row losing its unread mark once
 * opened. The helpers come from OrderSteps by static import, and footer is the only local one.
 * Loads run asynchronously, so each expectation is polled with Host.waitUntil.
 */
package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.teldanix.activity.OrdersDetailActivity;
import com.teldanix.dao.OrderInfoDao;
import com.teldanix.view.UIHelper;
import com.teldanix.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderCenterJobTest {
	@Test
	public void listPagesSortsRefreshesAndOpensAnOrderMarkedRead() {
		String phone = driver();
		// eleven orders, the oldest with the earliest arrival: newest first it is the first row of page 2
		List<String> w = new ArrayList<>();
		for (int i = 1; i <= 11; i++)
			w.add(publish("arrival", String.format("2000-01-%02d 09:00", i)));
		Activity main = Host.login(phone);
		XListView l = (XListView) main.findViewById(R.id.order_center_xListView);
		Host.waitUntil(() -> rows(l).size() == 10);
		// Newest first, page 1 holds w[10] down to w[1].
		assertEquals(w.get(10), rows(l).get(0));
		// An order never opened still shows its unread mark.
		assertEquals(View.VISIBLE, row(l, w.get(9)).findViewById(R.id.unread_iv).getVisibility());
		// Only dialogs shown after this count are inspected below.
		int shown = ShadowDialog.getShownDialogs().size();
		reloads(l, () -> { // two reloads asked for at once load once
			main.sendBroadcast(new Intent("action.refreshlist"));
			main.sendBroadcast(new Intent("action.refreshlist"));
		});
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Exactly one ProgressDialog among the new dialogs proves the second broadcast did not
		// start a second load.
		assertEquals(1, dialogs.subList(shown, dialogs.size()).stream().filter(d -> d instanceof ProgressDialog).count());
		assertEquals(10, rows(l).size());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be restored after Host.offline.
		NetworkInfo on = cm.getActiveNetworkInfo();
		Host.offline(); // the page not loaded offline is the one loaded next
		// later() advances the main looper past the footer's delayed steps so the failed load can
		// report.
		footer(l).performClick();
		later();
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(toast()));
		// Restores the saved network so the next tap can succeed.
		shadowOf(cm).setActiveNetworkInfo(on);
		Host.waitUntil(() -> { // "加载更多" is tapped again once the failed load has ended
			if (rows(l).size() > 10)
				return true;
			footer(l).performClick();
			later();
			return false;
		});
		// Page 2 appends the one order left, w[0], as the 11th row.
		assertEquals(w.get(0), rows(l).get(10));

		main.findViewById(R.id.rb_daochang).performClick(); // by arrival: page 1 only, earliest first
		Host.waitUntil(() -> rows(l).size() == 10 && rows(l).get(0).equals(w.get(0)));
		// Sorted by arrival, page 1 is w[0] to w[9] in order.
		assertEquals(w.subList(0, 10), rows(l));

		// The staff cancel w[0], and then a synthetic pull follows: down at y 10, a move to y 300
		// after 50 ms, and up after 60 ms.
		Host.admin("cancelOrder", "waybill", w.get(0));
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 300, 0));
		later();
		// After the pull reloads, the cancelled order is gone and w[1] leads.
		Host.waitUntil(() -> rows(l).get(0).equals(w.get(1)));

		Activity detail = open(l, w.get(1));
		assertEquals(OrdersDetailActivity.class, detail.getClass());
		// Opening an order stores one local t_Order_info row for that waybill and driver.
		assertEquals(1, new OrderInfoDao(main).rawQuery("select * from t_Order_info where orderNumber=? and userid=?",
				new String[] { w.get(1), phone }).size());
		// Only the opened order loses its unread mark; its neighbour w[2] keeps it.
		assertEquals(View.GONE, row(l, w.get(1)).findViewById(R.id.unread_iv).getVisibility());
		assertEquals(View.VISIBLE, row(l, w.get(2)).findViewById(R.id.unread_iv).getVisibility());
	}

	/** Offline, a pull stops with its dialog gone and its emptied list's rows ignore a tap; a pushed order's fetch tells twice that the network is off. */
	@Test
	public void offline() {
		String phone = driver();
		String w = publish();
		Activity main = Host.login(phone);
		XListView l = (XListView) main.findViewById(R.id.order_center_xListView);
		Host.waitUntil(() -> rows(l).contains(w));
		Host.offline();
		pull(l);
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(toast()) && !Host.texts(l).contains("正在刷新..."));
		assertFalse(UIHelper.mLoadingDialog.isShowing());
		assertEquals(0, rows(l).size()); // the list shows what the failed pull left
		// Position 1 is the first data row after the header; the list is empty, so the tap must
		// not fail.
		l.performItemClick(null, 1, 0);

		ShadowToast.reset();
		// A pushed order's fetch is triggered by the action.robPageShow broadcast carrying the
		// waybill as "id".
		main.sendBroadcast(new Intent("action.robPageShow").putExtra("id", w));
		Host.waitUntil(() -> ShadowToast.shownToastCount() == 2 && !UIHelper.mLoadingDialog.isShowing());
		assertEquals("请开启网络连接,否则影响使用！", toast());
	}

	/**
	 * The adapter's last position is the footer wrapper, and its first child is the clickable
	 * "加载更多" view.
	 */
	private static View footer(XListView l) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		return ((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0);
	}
}
