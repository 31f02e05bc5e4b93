/*
 * Drives the message centre end to end under Robolectric. A driver logs in with the push client
 * connected, and staff send one personal message and one announcement. The unread badge must then
 * reach 3: those two plus the audit-result message that loginConnected waited for. The centre list
 * is checked for the audit row's icon. Tapping a personal message opens a native detail screen and
 * marks it read, while tapping an announcement opens a web page. `open` finds a row by its drawn
 * title and returns the activity the tap started.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldanix.activity.MsgShowActivity;
import com.teldanix.activity.WebViewActivity;
import com.teldanix.service.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobTest {
	/** Taps the row titled title; returns the screen it opens. */
	static Activity open(ListView lv, String title) {
		// Each row is drawn fresh with getView(i, null, lv) and its title text compared, so the
		// match follows what the adapter renders rather than its data.
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
				// Position and id are both i; Host.next then hands back the activity the click
				// started.
				lv.performItemClick(row, i, i);
				return Host.next();
			}
		}
		// Fails the test with the missing title when no row matched.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void listsMessagesMarksReadAndOpensEach() {
		String phone = Host.driver(true);
		Activity main = PushedMessagesJobTest.loginConnected(phone);
		Host.admin("message", "phone", phone, "title", "运价调整", "detail", "短驳运价上调");
		String id = Host.admin("announcement", "title", "港区公告", "detail", "明日停电");
		TextView unread = main.findViewById(R.id.unread_tv);
		// Push delivery is asynchronous, so the badge is polled until it counts all three unread
		// messages.
		Host.waitUntil(() -> unread.getText().toString().equals("3"));
		main.findViewById(R.id.mess_center_rl).performClick();
		ListView lv = Host.next().findViewById(R.id.message_center_lv);
		// The adapter only appears once the centre's load finishes; 3 rows means the audit result,
		// the message and the announcement.
		Host.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View audit = lv.getAdapter().getView(0, null, lv);
		// Walks rows from 0 until the audit-result title is found; it relies on that row being
		// among the three.
		for (int i = 0; !((TextView) audit.findViewById(R.id.title)).getText().toString().equals("审核结果通知"); i++) {
			audit = lv.getAdapter().getView(i + 1, null, lv);
		}
		// Robolectric's drawable shadow records the resource id a drawable came from, which shows
		// the audit row uses the msg_sys icon.
		assertEquals(R.drawable.msg_sys, shadowOf(((ImageView) audit.findViewById(R.id.msg_image)).getDrawable()).getCreatedFromResId());

		Activity detail = open(lv, "运价调整");
		assertEquals(MsgShowActivity.class, detail.getClass());
		assertEquals("运价调整", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("短驳运价上调", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		// Opening the personal message marks it read: the badge drops from 3 to 2 and its stored
		// State (type "1") becomes "1".
		Host.waitUntil(() -> unread.getText().toString().equals("2"));
		assertEquals("1", PushedMessagesJobTest.stored(phone, "1").get(0).State);

		// An announcement opens a web view on Params.MSGURL followed by the id the staff call
		// returned.
		Activity page = open(lv, "港区公告");
		assertEquals(WebViewActivity.class, page.getClass());
		assertEquals("消息详情", ((TextView) page.findViewById(R.id.title_textview)).getText().toString());
		assertEquals(Params.MSGURL + id, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
