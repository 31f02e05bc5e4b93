/*
 * Tests pushed messages handled by OnlineService and stored in t_Msg_info. The type column
 * separates audit results ("0"), personal and order notices ("1") and announcements ("3").
 * Announcements are checked for being spoken, reported as read and stored once. Order revoke and
 * cancel notices add to the unread count. A plain-text push posts a notification, and an offline
 * announcement warns. A destroyed service leaves the push server. Several pushes are fed by
 * calling notifyUser directly with hand-built '#'-separated payloads.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.teldanix.activity.MessageActivity;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.MsgInfo;
import com.teldanix.dao.MsgInfoDao;
import com.teldanix.service.OnlineService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushedMessagesJobTest {
	/** The driver's stored messages of a type, in insertion order. */
	static List<MsgInfo> stored(String phone, String type) {
		// Sorting by msg_id gives insertion order, so get(0) is the first message of that type.
		return new MsgInfoDao(Host.app()).rawQuery("select * from t_Msg_info where userid = ? and type = ? order by msg_id",
				new String[]{phone, type});
	}

	/** This test's OnlineService; drops the services of earlier tests' applications so this app gets its own. */
	static OnlineService service() {
		Host.startServices();
		// Returns null when no service was started.
		return Host.services.isEmpty() ? null : (OnlineService) Host.services.get(0);
	}

	/** Logs in and waits until the push client has connected (the audit result queued for the driver arrived). */
	static Activity loginConnected(String phone) {
		service();
		Activity main = Host.login(phone);
		// One stored type "0" message means the queued audit result arrived and the client is
		// connected.
		Host.waitUntil(() -> stored(phone, "0").size() == 1);
		return main;
	}

	@Test
	public void announcementIsStoredOnceSpokenAndMarkedRead() {
		String phone = Host.driver(true);
		loginConnected(phone);
		String id = Host.admin("announcement", "title", "停电通知", "detail", "明日港区停电");
		// Polls the staff's read list for the announcement until this driver appears.
		Host.waitUntil(() -> Host.admin("reads", "id", id).contains(phone));
		assertEquals(id, stored(phone, "3").get(0).netid);
		assertEquals("停电通知", shadowOf(((MyApplication) Host.app()).mTextSpeaker.getTts()).getLastSpokenText());
		// Replays the same announcement id; the stored count staying 1 shows the repeat was
		// ignored.
		service().notifyUser(50, "新消息", "停电通知#明日港区停电#netmessage#" + id, "新消息");
		assertEquals(1, stored(phone, "3").size());
	}

	@Test
	public void auditMessageRevokedAndCancelledAreStoredAndCounted() {
		// An unaudited driver has no audit result queued, so each later message is counted from
		// nothing.
		String phone = Host.driver(false);
		service();
		Activity main = Host.login(phone);
		Host.admin("message", "phone", phone, "title", "运价调整", "detail", "短驳运价上调");
		Host.waitUntil(() -> stored(phone, "1").size() == 1);
		assertEquals("运价调整", stored(phone, "1").get(0).Title);
		assertEquals("短驳运价上调", stored(phone, "1").get(0).Detail);
		Host.admin("audit", "phone", phone, "result", "fail", "reason", "行驶证照片模糊");
		Host.waitUntil(() -> stored(phone, "0").size() == 1);
		assertEquals("审核结果通知", stored(phone, "0").get(0).Title);
		// the personal centre reads the result as text; Robolectric delivers the reused Intent late, with a later action
		assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "2".equals(i.getStringExtra("state")) && i.getStringExtra("content").contains("行驶证照片模糊")));
		TextView unread = main.findViewById(R.id.unread_tv);
		service().notifyUser(51, "新消息", "YD0001#adminBack", "新消息");
		// The message, the audit result and the revoke notice make 3 unread.
		Host.waitUntil(() -> unread.getText().toString().equals("3"));
		// A cancel notice brings the unread count to 4.
		service().notifyUser(52, "新消息", "YD0002#99", "新消息");
		Host.waitUntil(() -> unread.getText().toString().equals("4"));
		List<MsgInfo> kept = stored(phone, "1");
		// Index 0 is the staff message, so the revoke notice and the cancel notice follow at 1 and
		// 2.
		assertEquals("订单退单通知", kept.get(1).Title);
		assertTrue(kept.get(1).Detail.contains("YD0001"));
		assertEquals("订单取消通知", kept.get(2).Title);
		assertTrue(kept.get(2).Detail.contains("YD0002"));
	}

	@Test
	public void aPlainTextPushOpensTheMessagesAndAnOfflineAnnouncementWarns() {
		OnlineService service = service();
		// Text without '#' is posted as notification 60 whose tap opens MessageActivity.
		service.notifyUser(60, "新消息", "今晚9点后港区限行", "新消息");
		Notification n = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(60);
		assertEquals("新消息", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("今晚9点后港区限行", n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(MessageActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		Host.offline();
		// The same announcement payload while offline only warns that the network is off.
		service.notifyUser(61, "新消息", "停电通知#明日港区停电#netmessage#9001", "新消息");
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aDestroyedServiceLeavesThePushServer() {
		String phone = Host.driver(true);
		loginConnected(phone);
		service().onDestroy();
		// Once the service is gone, the staff's message call answers "queued"; each poll sends the
		// message again until it does.
		Host.waitUntil(() -> Host.admin("message", "phone", phone, "title", "运价调整", "detail", "短驳运价上调").equals("queued"));
	}
}
