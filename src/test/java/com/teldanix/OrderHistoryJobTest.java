/*
 * Tests the history tab. A finished order is settled and then rated through SettleActivity, and
 * duplicate refresh broadcasts cause one load. Pull-to-refresh, settling and rating are also
 * checked offline. Orders are prepared through OrderSteps: bind gives an unaudited driver a head
 * number, and finished publishes, grabs and unloads an order at a fixed price. Alerts are located
 * by title through dialog().
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldanix.activity.SettleActivity;
import com.teldanix.service.Webservice;
import com.teldanix.view.UIHelper;
import com.teldanix.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryJobTest {
	/**
	 * Polls until the newest alert dialog is showing and has this title, so an earlier alert with
	 * another title does not satisfy it; the caller then taps its button.
	 */
	static AlertDialog dialog(String title) {
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A finished order is in the history; settling it is refused until it is paid; then the driver rates it. */
	@Test
	public void settleOnlyWhenPaidThenRate() throws Exception {
		// The driver stays unaudited; finished gives an order worth 1800 grabbed by his head
		// number.
		String phone = Host.driver(false), head = OrderSteps.bind(phone), w = OrderSteps.finished(head, "1800");
		Activity main = Host.login(phone);
		XListView list = main.findViewById(R.id.order_history_xListView);
		Host.waitUntil(() -> OrderSteps.rows(list).contains(w));
		// the tab's own reload (it empties the order list) is awaited before a row is tapped
		OrderSteps.reloads(list, () -> main.findViewById(R.id.order_history_button).performClick());
		// Adds 1 because the list's header row is position 0.
		list.performItemClick(null, OrderSteps.rows(list).indexOf(w) + 1, 0);
		Activity settle = OrderSteps.await(SettleActivity.class);
		// The settle screen shows the amount as "1800/1800".
		assertTrue(Host.texts(settle.getWindow().getDecorView()).contains("1800/1800"));
		View settleBt = settle.findViewById(R.id.Settle_bt), rating = settle.findViewById(R.id.Evaluate_ll);
		// The rating panel stays hidden until the order is settled.
		assertEquals(View.GONE, rating.getVisibility());
		settleBt.performClick();
		Host.waitUntil(() -> "结算失败，订单尚未支付！".equals(ShadowToast.getTextOfLatestToast()));
		// The refused settlement leaves the server's CPCO_IsDSettle at "0".
		assertEquals("0", OrderSteps.order(w).getString("CPCO_IsDSettle"));

		// Once staff mark it paid, the same button succeeds and a success alert appears.
		Host.admin("markPaid", "waybill", w);
		settleBt.performClick();
		dialog("订单结算成功！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the alert is confirmed, the settle button hides and the rating panel takes its
		// place.
		Host.waitUntil(() -> settle.findViewById(R.id.Settle_bt).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, settle.findViewById(R.id.Evaluate_ll).getVisibility());
		// The middle rating is stored as "中评", and the padded text " 准时 " comes back trimmed as
		// "准时", as the checks below show.
		settle.findViewById(R.id.rb_middle).performClick();
		((TextView) settle.findViewById(R.id.Evaluate_content_et)).setText(" 准时 ");
		settle.findViewById(R.id.Evaluate_bt).performClick();
		dialog("订单评价成功！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> settle.findViewById(R.id.Evaluate_ll).getVisibility() == View.GONE);
		JSONObject o = OrderSteps.order(w);
		assertEquals("1", o.getString("CPCO_IsDSettle"));
		assertEquals("中评", o.getString("CPCO_DCEvaluate"));
		assertEquals("准时", o.getString("CPCO_DCEExplain"));
	}

	/** Two reloads asked for at once load once; offline, a pull stops with its dialog gone, and its emptied list's rows ignore a tap. */
	@Test
	public void reloadsAskedTwiceAndOffline() {
		// The order is finished but not settled, so it appears in the history.
		String phone = Host.driver(false), w = OrderSteps.finished(OrderSteps.bind(phone), "1800");
		Activity main = Host.login(phone);
		XListView list = main.findViewById(R.id.order_history_xListView);
		Host.waitUntil(() -> OrderSteps.rows(list).contains(w));
		int shown = ShadowDialog.getShownDialogs().size();
		// Both broadcasts are sent back to back; reloads waits for the adapter to be replaced.
		OrderSteps.reloads(list, () -> {
			main.sendBroadcast(new Intent("action.flushHistoryList"));
			main.sendBroadcast(new Intent("action.flushHistoryList"));
		});
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// One ProgressDialog among the dialogs shown since `shown` means a single load ran.
		assertEquals(1, dialogs.subList(shown, dialogs.size()).stream().filter(d -> d instanceof ProgressDialog).count());
		assertEquals(Arrays.asList(w), OrderSteps.rows(list));

		Host.offline();
		OrderSteps.pull(list);
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast())
				&& !Host.texts(list).contains("正在刷新..."));
		assertFalse(UIHelper.mLoadingDialog.isShowing());
		// The failed pull leaves the list empty.
		assertEquals(0, OrderSteps.rows(list).size()); // the list shows what the failed pull left
		// Taps position 1 on the emptied list, which must not fail.
		list.performItemClick(null, 1, 0);
	}

	/** With the network off, settling one order and rating a settled one say so. */
	@Test
	public void settleAndRateOffline() {
		// `rated` is marked paid and settled straight through the DriverSettle SOAP call, whose
		// verify string is the code of waybill plus time; "1" is success.
		String phone = Host.driver(false), head = OrderSteps.bind(phone), rated = OrderSteps.finished(head, "1800"), t = OrderSteps.now();
		Host.admin("markPaid", "waybill", rated);
		assertEquals("1", OrderSteps.soap("order", "DriverSettle", "waybill", rated, "update", t, "verifyStr", Webservice.getVerCode(rated + t)));
		// A second order at 900 is left unsettled.
		String w = OrderSteps.finished(head, "900");
		Activity main = Host.login(phone);
		XListView list = main.findViewById(R.id.order_history_xListView);
		Host.waitUntil(() -> OrderSteps.rows(list).contains(w) && OrderSteps.rows(list).contains(rated));
		OrderSteps.reloads(list, () -> main.findViewById(R.id.order_history_button).performClick());
		list.performItemClick(null, OrderSteps.rows(list).indexOf(w) + 1, 0);
		// Two SettleActivity screens are open at once, one to settle w and one to rate `rated`.
		Activity settle = OrderSteps.await(SettleActivity.class);
		list.performItemClick(null, OrderSteps.rows(list).indexOf(rated) + 1, 0);
		Activity rate = OrderSteps.await(SettleActivity.class);
		// A settled order opens straight to the rating panel.
		assertEquals(View.VISIBLE, rate.findViewById(R.id.Evaluate_ll).getVisibility());
		Host.offline();
		for (View button : new View[] { settle.findViewById(R.id.Settle_bt), rate.findViewById(R.id.Evaluate_bt) }) {
			ShadowToast.reset();
			button.performClick();
			// The loading dialog may never have been created, so null counts as not showing.
			Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast())
					&& (UIHelper.mLoadingDialog == null || !UIHelper.mLoadingDialog.isShowing()));
		}
	}
}
