package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.teldanix.activity.SettleActivity;
import com.teldanix.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryJobTest {
	static AlertDialog dialog(String title) {
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A finished order is in the history; settling it is refused until it is paid; then the driver rates it. */
	@Test
	public void settleOnlyWhenPaidThenRate() throws Exception {
		String phone = Host.driver(false), head = OrderSteps.bind(phone), w = OrderSteps.finished(head, "1800");
		Activity main = Host.login(phone);
		XListView list = main.findViewById(R.id.order_history_xListView);
		Host.waitUntil(() -> OrderSteps.rows(list).contains(w));
		// the tab's own reload (it empties the order list) is awaited before a row is tapped
		OrderSteps.reloads(list, () -> main.findViewById(R.id.order_history_button).performClick());
		list.performItemClick(null, OrderSteps.rows(list).indexOf(w) + 1, 0);
		Activity settle = OrderSteps.await(SettleActivity.class);
		assertTrue(Host.texts(settle.getWindow().getDecorView()).contains("1800/1800"));
		View settleBt = settle.findViewById(R.id.Settle_bt), rating = settle.findViewById(R.id.Evaluate_ll);
		assertEquals(View.GONE, rating.getVisibility());
		settleBt.performClick();
		Host.waitUntil(() -> "结算失败，订单尚未支付！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", OrderSteps.order(w).getString("CPCO_IsDSettle"));

		Host.admin("markPaid", "waybill", w);
		settleBt.performClick();
		dialog("订单结算成功！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> settle.findViewById(R.id.Settle_bt).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, settle.findViewById(R.id.Evaluate_ll).getVisibility());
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
}
