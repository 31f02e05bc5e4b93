/*
 * Drives the order center's grab screen against the server under Robolectric: a driver logs in,
 * opens a published waybill from the order-center list, types a price and taps grab, and each test
 * checks the dialog, toast, spoken line or the server's order record that follows. Orders
 * published without bounds are grabbed at a fixed price; orders published with lower and upper
 * bounds take a quote, and the grab button counts down before it can be tapped. The last test
 * first sets up server state so that each refusal message the screen can show is reached.
 */
package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.teldanix.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrabJobTest {
	/**
	 * The order-center list on the main screen that login returns; the tests open waybills from
	 * its rows.
	 */
	private static XListView orders(Activity main) {
		return (XListView) main.findViewById(R.id.order_center_xListView);
	}

	/**
	 * Types the price, taps grab, and reads the confirmation dialog's text before pressing its
	 * positive button, because that press closes the dialog. It then waits until the grab screen
	 * finishes, so the caller gets back the server's message as the dialog showed it.
	 */
	private static String grab(Activity grab, String price) {
		((TextView) grab.findViewById(R.id.DealRate_et)).setText(price);
		AlertDialog d = dialogAfter(grab.findViewById(R.id.grabe_btn));
		String text = ((TextView) d.findViewById(R.id.textView1)).getText().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(grab::isFinishing);
		return text;
	}

	@Test
	public void aFixedPriceGrabSucceeds() throws Exception {
		String phone = driver();
		String w = publish();
		Activity grab = open(orders(Host.login(phone)), w);
		// An order published without bounds opens with the price field already holding 1500.
		assertEquals("1500", text(grab, R.id.DealRate_et));
		assertEquals("恭喜您，抢单成功！", grab(grab, "1500"));
		assertEquals("抢单成功", spoken());
		// The server now records this driver's truck head on the waybill.
		assertEquals(head(phone), order(w).getString("CPV_HeadNumber"));
	}

	@Test
	public void countdownThenQuoteChecks() throws Exception {
		String phone = driver();
		String w = publish("lower", "1000", "upper", "2000");
		Activity grab = open(orders(Host.login(phone)), w);
		Button b = (Button) grab.findViewById(R.id.grabe_btn);
		// The label starts as a countdown and the button ignores taps until the label reads plain
		// 抢单 again.
		Host.waitUntil(() -> b.getText().toString().startsWith("抢单("));
		assertFalse(b.isClickable());
		Host.waitUntil(() -> b.getText().toString().equals("抢单"));
		assertTrue(b.isClickable());

		toastAfter(b, "请先输入您的报价！");
		TextView price = (TextView) grab.findViewById(R.id.DealRate_et);
		// 2000.5 is above the upper bound of 2000 and 999 is below the lower bound of 1000, so
		// both get the bound toast.
		for (String p : new String[] { "2000.5", "999" }) {
			price.setText(p);
			toastAfter(b, "报价不能高于上限，低于下限！");
		}
		// A lone "." counts as no price at all, the same as an empty field.
		price.setText(".");
		toastAfter(b, "请先输入您的报价！");
		assertEquals("请先输入您的报价！", toast());
		// None of the refused inputs reached the server, so the order still has no quotes.
		assertEquals("{}", order(w).getJSONObject("quotes").toString());
		price.setText("1200");
		// 1200 lies inside 1000–2000; the dialog's title reports the submission and the server
		// stores the quote under the driver's head.
		AlertDialog d = dialogAfter(b);
		assertEquals("已成功提交您的抢单信息，等待系统审核！", shadowOf(d).getTitle().toString());
		assertEquals("1200", order(w).getJSONObject("quotes").getString(head(phone)));
	}

	@Test
	public void eachReplyTheScreenTellsApart() throws Exception {
		// Setup: the driver quotes one bounded order, which returns "1", and takes a fixed order
		// arriving 2001-03-01 09:00, which returns "10". Another order arrives the same day at
		// 15:00, and a second driver's quote on `taken` is accepted.
		String phone = driver(), other = driver();
		String quoted = publish("lower", "1000", "upper", "2000");
		assertEquals("1", quote(phone, quoted, "1500"));
		String taken = publish("lower", "1000", "upper", "2000");
		assertEquals("10", quote(phone, publish("arrival", "2001-03-01 09:00"), "1500"));
		String sameDay = publish("arrival", "2001-03-01 15:00");
		XListView l = orders(Host.login(phone));
		Host.waitUntil(() -> rows(l).contains(taken));
		quote(other, taken, "1400");
		Host.admin("acceptQuote", "waybill", taken);

		// Grabbing the order whose quote went to the other driver shows the lost message and
		// speaks the failure line.
		reloads(l, () -> assertEquals("您没有抢单此订单，下次继续努力！", grab(open(l, taken), "1500")));
		assertEquals("抢单失败", spoken());
		Activity again = open(l, quoted);
		((TextView) again.findViewById(R.id.DealRate_et)).setText("1600");
		// A second quote on an order this driver already quoted is refused with a toast; ignore
		// then closes the screen.
		toastAfter(again.findViewById(R.id.grabe_btn), "提交失败！你已经抢过此订单，不能多次抢同一订单!");
		again.findViewById(R.id.ignore_btn).performClick();
		assertTrue(again.isFinishing());
		// A second order arriving on the same day as one the driver already holds is refused.
		assertEquals("您当日已存在需到厂的运单，无法抢单!", grab(open(l, sameDay), "1500"));
	}
}
