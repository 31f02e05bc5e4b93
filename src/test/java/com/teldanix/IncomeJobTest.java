/*
 * Opens the income screen from the personal center after login and checks its figures and the
 * month-detail list. Orders are finished on the server for a driver bound to a truck before login,
 * so the screen loads them on open. The second test pages the month list, refreshes it, loads a
 * page offline and online, and finally refreshes offline to see the list emptied.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.teldanix.activity.IncomeDetailsActivity;
import com.teldanix.activity.MonthDetailActivity;
import com.teldanix.view.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncomeJobTest {
	/**
	 * Logs in, taps the personal-center tab and then its income row, and waits for the income
	 * screen to open.
	 */
	static Activity income(String phone) {
		Activity main = Host.login(phone);
		main.findViewById(R.id.personal_center_button).performClick();
		main.findViewById(R.id.income_relativelayout).performClick();
		return OrderSteps.await(IncomeDetailsActivity.class);
	}

	/** The week's, month's, quarter's and year's counts and income of the finished orders. */
	@Test
	public void statisticsOfFinishedOrders() {
		String phone = Host.driver(false), head = OrderSteps.bind(phone);
		OrderSteps.finished(head, "1500");
		OrderSteps.finished(head, "850");
		Activity a = income(phone);
		// ids and want are read pairwise by index. Both orders finish now, so every period counts
		// 2 and earns 1500 + 850 = 2350.
		int[] ids = {R.id.week_num, R.id.week_income, R.id.month_num, R.id.month_income, R.id.quarter_num, R.id.quarter_income,
				R.id.year_num, R.id.year_income};
		String[] want = {"本周单数：2", "本周收入：2350", "本月单数：2", "本月收入：2350", "本季度单数：2", "本季度收入：2350", "本年单数：2",
				"本年收入：2350"};
		// The label 本年收入： alone is five characters, so a longer text means the amount has been
		// appended; the loop then reads all eight fields.
		Host.waitUntil(() -> ((TextView) a.findViewById(R.id.year_income)).getText().length() > 5);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], ((TextView) a.findViewById(ids[i])).getText().toString());
		}
	}

	/**
	 * This month's orders page by page, also after a pull to refresh and a page asked with the network off: each order once; a
	 * refresh with the network off stops and empties the list.
	 */
	@Test
	public void monthPagesAfterRefresh() {
		String phone = Host.driver(false), head = OrderSteps.bind(phone);
		List<String> all = new ArrayList<>();
		// Eleven orders of 100 each: the first page holds 10, so the eleventh shows up only on the
		// next page.
		for (int i = 0; i < 11; i++) {
			all.add(OrderSteps.finished(head, "100"));
		}
		Activity a = income(phone);
		a.findViewById(R.id.month_detail_btn).performClick();
		ListView list = OrderSteps.await(MonthDetailActivity.class).findViewById(R.id.month_detail_xListView);
		Host.waitUntil(() -> OrderSteps.rows(list).size() == 10);
		// A refresh swaps in a new adapter, so the old adapter's identity tells when the reload
		// has landed.
		Object first = list.getAdapter();
		OrderSteps.pull(list);
		Host.waitUntil(() -> list.getAdapter() != first && !UIHelper.mLoadingDialog.isShowing());
		assertEquals(10, OrderSteps.rows(list).size());
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info is kept so that it can be restored after the offline page request.
		NetworkInfo online = cm.getActiveNetworkInfo();
		Host.offline();
		// Asking for more with no network gives the network toast and closes the loading dialog.
		OrderSteps.more(list);
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast()) && !UIHelper.mLoadingDialog.isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		OrderSteps.more(list);
		Host.waitUntil(() -> !UIHelper.mLoadingDialog.isShowing());
		List<String> rows = OrderSteps.rows(list);
		// 11 rows whose set equals the 11 created waybills means each order appears exactly once.
		assertEquals(11, rows.size());
		assertEquals(new HashSet<>(all), new HashSet<>(rows));
		// The list is scrolled back to the top so that the pull reaches the refresh header.
		list.scrollListBy(-list.getHeight()); // back to the top
		OrderSteps.later();
		Host.offline();
		OrderSteps.pull(list);
		// Position 0 is the header; after the offline refresh it no longer shows the refreshing
		// text, and no rows remain.
		Host.waitUntil(() -> OrderSteps.rows(list).isEmpty() && !Host.texts(list.getAdapter().getView(0, null, list)).contains("正在刷新...")
				&& !UIHelper.mLoadingDialog.isShowing());
	}
}
