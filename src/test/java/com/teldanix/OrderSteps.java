package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldanix.app.MyApplication;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** Steps the order tests share: a driver with an audited vehicle, the staff's orders, the order lists' rows. */
final class OrderSteps {
	/** A new driver whose vehicle (head number) the staff has audited; his phone. */
	static String driver() {
		String phone = Host.driver(false);
		bind(phone);
		Host.admin("audit", "phone", phone, "result", "pass");
		return phone;
	}

	static String head(String phone) {
		return "鲁Q" + phone.substring(6);
	}

	/** The driver's quote sent straight to the order service (as his phone would). */
	static String quote(String phone, String waybill, String price) {
		String h = head(phone);
		return soap("order", "ReceiveGrobeOrder", "headNumber", h, "orderNumber", waybill, "price", price,
				"datetime", now(), "verStr", Webservice.getVerCode(h + waybill + price));
	}

	static String soap(String asmx, String method, String... kv) {
		HashMap<String, String> m = new HashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put(kv[k], kv[k + 1]);
		return Webservice.getData(Params.SERVER + "interface/" + asmx + ".asmx", "http://tempuri.org/", method, m);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String publish(String... kv) {
		return Host.admin("publishOrder", kv);
	}

	/** The waybills of the list's rows, as drawn. */
	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<>();
		ListAdapter a = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((TextView) a.getView(i, null, l).findViewById(R.id.order_number_tv)).getText().toString());
		return out;
	}

	/** Runs the step and waits until the list has loaded again (each full load sets a new adapter). */
	static void reloads(XListView l, Runnable step) {
		ListAdapter before = l.getAdapter();
		step.run();
		Host.waitUntil(() -> l.getAdapter() != before);
	}

	/** The "已接" tab, opened once its list's first load shows the order; its reload awaited. */
	static XListView received(Activity main, String waybill) {
		XListView l = (XListView) main.findViewById(R.id.order_received_xListView);
		Host.waitUntil(() -> rows(l).contains(waybill));
		reloads(l, () -> main.findViewById(R.id.received_orders_button).performClick());
		return l;
	}

	static View row(XListView l, String waybill) {
		int i = rows(l).indexOf(waybill);
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(i, null, l);
	}

	/** Taps the order's row (the list's header row counts as position 0); the screen it opens. */
	static Activity open(XListView l, String waybill) {
		Host.waitUntil(() -> rows(l).contains(waybill));
		int p = rows(l).indexOf(waybill) + 1;
		l.performItemClick(row(l, waybill), p, p);
		return Host.next();
	}

	/** Lets the main looper's clock run past the screens' short postDelayed steps. */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	/** Clicks the view and waits for the new dialog (not a loading one) it brings up. */
	static AlertDialog dialogAfter(View button) {
		List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
		button.performClick();
		AlertDialog[] d = new AlertDialog[1];
		Host.waitUntil(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x instanceof AlertDialog && !(x instanceof ProgressDialog) && !before.contains(x) && x.isShowing())
					d[0] = (AlertDialog) x;
			return d[0] != null;
		});
		return d[0];
	}

	/** Clicks the view and waits for this toast. */
	static void toastAfter(View button, String text) {
		int n = ShadowToast.shownToastCount();
		button.performClick();
		Host.waitUntil(() -> ShadowToast.shownToastCount() > n && ShadowToast.showedToast(text));
	}

	/** The order as the staff see it (status, quotes, received). */
	static JSONObject order(String waybill) {
		try {
			JSONArray a = new JSONArray(Host.admin("orders"));
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).getString("CPCO_Waybill").equals(waybill))
					return a.getJSONObject(i);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no order " + waybill);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String spoken() {
		return shadowOf(((MyApplication) Host.app()).mTextSpeaker.getTts()).getLastSpokenText();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Binds a head number to the (unaudited) driver as his vehicle data would; the head number. */
	static String bind(String phone) {
		String head = head(phone), json = "[{\"CPV_DriverPhone\":\"" + phone + "\",\"CPV_HeadNumber\":\"" + head + "\"}]", t = now();
		assertEquals("1", soap("login", "UpdateDriverInfo2", "json", json, "update", t, "verifyStr", Webservice.getVerCode(json + t)));
		return head;
	}

	/** A fixed-price order published, grabbed by the vehicle and unloaded: finished; its waybill. */
	static String finished(String head, String price) {
		String w = Host.admin("publishOrder", "price", price), img = "UpFiles/unload.jpg", t = now();
		assertEquals("10", soap("order", "ReceiveGrobeOrder", "headNumber", head, "orderNumber", w, "price", price,
				"verStr", Webservice.getVerCode(head + w + price)));
		assertEquals("1", soap("order", "DriverUnLoad", "waybill", w, "imgurl", img, "update", t,
				"verifyStr", Webservice.getVerCode(w + img + t)));
		return w;
	}

	/** Waits for the app to start an activity of that class (others are passed by) and opens it. */
	static Activity await(Class<?> c) {
		return Host.open(startOf(c));
	}

	/** Waits for the app to start an activity of that class (others are passed by); its intent. */
	static Intent startOf(Class<?> c) {
		Intent[] started = new Intent[1];
		Host.waitUntil(() -> {
			Host.startServices();
			Intent i;
			while ((i = shadowOf(Host.app()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
					started[0] = i;
					return true;
				}
			}
			return false;
		});
		return started[0];
	}

	/** Taps the footer's "加载更多". */
	static void more(ListView l) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	/** Pulls the list down from its top. */
	static void pull(ListView l) {
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
			l.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	/** On SelectPicActivity: picks a picture from the gallery; once uploaded, hands the screen's result to the caller; the uploaded path. */
	static String pick(Activity sel, Activity caller) {
		sel.findViewById(R.id.pick_photo_btn).performClick();
		Intent gallery = shadowOf(sel).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		shadowOf(Host.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(JPEG));
		shadowOf(sel).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		Host.waitUntil(sel::isFinishing);
		shadowOf(caller).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		return shadowOf(sel).getResultIntent().getStringExtra("imageUrl");
	}

	static final byte[] JPEG = photo();

	private static byte[] photo() {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
