/*
 * Tests for the detail screen of an order the driver has taken. In each test a driver quotes on a
 * published order, logs in, and opens it from the received list. The tests then walk the photo
 * uploads (pickup, load, advance ticket, unload), the time limits on cancelling, the confirmation
 * slip, and offline behaviour. Elapsed time is simulated with Host.admin backdating instead of
 * real waiting. Results are checked both on screen and in the server's order record.
 */
package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanix.activity.ConfirmDetailActivity;
import com.teldanix.activity.SelectPicActivity;
import com.teldanix.service.Webservice;
import com.teldanix.view.UIHelper;
import com.teldanix.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ReceivedDetailJobTest {
	/** The button opens SelectPicActivity; the user picks a gallery picture; it is uploaded and its path handed back. */
	private static void photo(Activity detail, int button) {
		// The click starts SelectPicActivity, and pick drives the picture choice on that next
		// activity and returns its result to the detail screen.
		detail.findViewById(button).performClick();
		OrderSteps.pick(Host.next(), detail);
	}

	private static void uploaded(Activity detail, int label) {
		// The label only changes to "已上传" once an upload has gone through, so waiting on it keeps
		// the next step from racing the previous one.
		Host.waitUntil(() -> "已上传".equals(text(detail, label)));
	}

	@Test
	public void theFourPhotosAndTheUnloadFinishesTheOrder() throws Exception {
		String phone = driver();
		String w = publish();
		assertEquals("10", quote(phone, w, "1500"));
		Activity main = Host.login(phone);
		XListView l = received(main, w);
		Activity d = open(l, w);
		// Unloading first is refused with a request for the load photo, which sets the order:
		// pickup, load, ticket, then unload.
		toastAfter(d.findViewById(R.id.unload_sumit_btn), "请先上传装车照片！");
		photo(d, R.id.takebox_sumit_btn);
		uploaded(d, R.id.takebox_sumit_tv);
		photo(d, R.id.load_sumit_btn);
		uploaded(d, R.id.load_sumit_tv);
		// The ticket photo needs an amount first; the 80 typed next is later found as
		// PaymentTicketAmount on the server.
		toastAfter(d.findViewById(R.id.ticket_sumit_btn), "请输入垫付金额！");
		((TextView) d.findViewById(R.id.et_ticket)).setText("80");
		photo(d, R.id.ticket_sumit_btn);
		uploaded(d, R.id.ticket_sumit_tv);
		photo(d, R.id.unload_sumit_btn);
		// The first unload attempt is refused because pickup and unload are less than 12 hours
		// apart.
		Host.waitUntil(() -> "提箱时间和上传卸车照片的时间至少需要12小时!".equals(toast()));
		Host.admin("backdate", "waybill", w); // twelve hours later
		photo(d, R.id.unload_sumit_btn);
		uploaded(d, R.id.unload_sumit_tv);
		assertEquals("finished", order(w).getString("status"));
		assertEquals("80", order(w).getString("PaymentTicketAmount"));
		// A finished order leaves the received list and shows up in the history list once its
		// button is tapped.
		Host.waitUntil(() -> !rows(l).contains(w));
		main.findViewById(R.id.order_history_button).performClick();
		XListView h = (XListView) main.findViewById(R.id.order_history_xListView);
		Host.waitUntil(() -> rows(h).contains(w));
	}

	@Test
	public void cancelWithinTheTimeRules() throws Exception {
		String phone = driver();
		// Three orders with arrivals a day apart: ok is never backdated, old is backdated 11
		// minutes before login, and late is backdated 31 minutes after its detail opens.
		String ok = publish("arrival", "2031-01-01 09:00"), late = publish("arrival", "2031-01-02 09:00"),
				old = publish("arrival", "2031-01-03 09:00");
		for (String w : new String[] { ok, late, old })
			assertEquals("10", quote(phone, w, "1500"));
		Host.admin("backdate", "waybill", old, "minutes", "11");
		XListView l = received(Host.login(phone), ok);

		// Past 10 minutes the back button refuses at once with a toast, without asking first.
		toastAfter(open(l, old).findViewById(R.id.back_bt), "订单已经超过10分钟，不能在线退单，请致电客服进行退单！");
		Activity d = open(l, late);
		// Backdated while its detail is open, so the back button still asks; the 30-minute refusal
		// only arrives after the confirmation.
		Host.admin("backdate", "waybill", late, "minutes", "31");
		dialogAfter(d.findViewById(R.id.back_bt)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> "订单已经超过30分钟，不能在线退单，请致电客服进行退单！".equals(toast()));

		Activity c = open(l, ok);
		android.app.AlertDialog ask = dialogAfter(c.findViewById(R.id.back_bt));
		// The confirmation warns that cancelling deducts 200 from the freight.
		assertEquals("退单将扣除200元运费！确定退单吗？", shadowOf(ask).getMessage().toString());
		android.app.AlertDialog done = dialogAfter(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("订单退单成功！", shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(c::isFinishing);
		// A successful cancel puts the order back to "open", while the refused late one stays
		// "taken".
		assertEquals("open", order(ok).getString("status"));
		assertEquals("taken", order(late).getString("status"));
	}

	@Test
	public void theConfirmationSlipShowsItsAttachment() {
		String phone = driver();
		String w = publish("client", "青岛远航");
		assertEquals("10", quote(phone, w, "1500"));
		Activity d = open(received(Host.login(phone), w), w);
		d.findViewById(R.id.confirm_bt).performClick();
		Activity slip = Host.next();
		assertEquals(ConfirmDetailActivity.class, slip.getClass());
		assertEquals("青岛远航", text(slip, R.id.name_tv));
		ImageView img = (ImageView) slip.findViewById(R.id.img);
		// The slip's image loads after the screen opens; a non-null drawable is the only check
		// made on the attachment.
		Host.waitUntil(() -> img.getDrawable() != null);
	}

	/** With the network off, a confirmed cancel and the picked load and unload photos say so. */
	@Test
	public void offlineCancelAndPhotosSaySo() throws Exception {
		String phone = driver();
		String w = publish(), img = "UpFiles/load.jpg", t = now();
		assertEquals("10", quote(phone, w, "1500"));
		// Records a load photo on the server through the SOAP DriverLoad call, signed with
		// getVerCode over waybill, image path and time concatenated, and expects the reply "1".
		assertEquals("1", soap("order", "DriverLoad", "waybill", w, "imgurl", img, "update", t, "verifyStr", Webservice.getVerCode(w + img + t)));
		Activity d = open(received(Host.login(phone), w), w);
		android.app.AlertDialog ask = dialogAfter(d.findViewById(R.id.back_bt));
		// The network is cut between showing the dialog and confirming it, so the cancel request
		// itself is what fails.
		Host.offline();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Also requires the loading dialog to be absent or hidden, so a failed request must not
		// leave it showing.
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(toast()) && (UIHelper.mLoadingDialog == null || !UIHelper.mLoadingDialog.isShowing()));
		for (int button : new int[] { R.id.load_sumit_btn, R.id.unload_sumit_btn }) {
			// Cleared so each button's warning is seen afresh rather than the previous button's
			// toast.
			ShadowToast.reset();
			d.findViewById(button).performClick();
			// Instead of pick, feeds SelectPicActivity's result directly with an existing path, so
			// only the app's own submit meets the offline check.
			shadowOf(d).receiveResult(startOf(SelectPicActivity.class), Activity.RESULT_OK, new Intent().putExtra("imageUrl", img));
			Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(toast()));
		}
		// Neither the cancel nor the photos reached the server, so the order is still taken.
		assertEquals("taken", order(w).getString("status"));
	}
}
