/*
 * Tests the main screen's personal-centre tab. The audit label and unread badge change on a pushed
 * audit result, and a gallery picture is uploaded as the avatar. Clearing the cache asks for
 * confirmation, the contract page carries the driver's token, and logging out clears the saved
 * user name. centre() logs in and switches to the tab. prefs() reads the "survey" preferences,
 * where imageUrl and username are checked.
 */
package com.teldanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldanix.activity.LoginActivity;
import com.teldanix.activity.SelectPicActivity;
import com.teldanix.activity.WebViewActivity;
import com.teldanix.service.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreJobTest {
	static Activity centre(String phone) {
		Activity main = Host.login(phone);
		main.findViewById(R.id.personal_center_button).performClick();
		return main;
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return Host.app().getSharedPreferences("survey", 0);
	}

	/** The audit state shows, and a pushed audit result changes it and counts one more unread message. */
	@Test
	public void pushedAuditResultAndUnreadCount() {
		// An unaudited driver shows as not certified, with no unread badge.
		String phone = Host.driver(false);
		Activity main = centre(phone);
		TextView state = main.findViewById(R.id.person_state_tv), unread = main.findViewById(R.id.unread_tv);
		assertEquals("(未认证)", state.getText().toString());
		assertEquals(View.GONE, unread.getVisibility());
		// A passing audit pushed by staff flips the label and adds one unread message.
		Host.admin("audit", "phone", phone, "result", "pass");
		Host.waitUntil(() -> state.getText().toString().equals("(已认证)") && unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());
	}

	/** A picture from the gallery is uploaded and becomes the driver's avatar. */
	@Test
	public void avatarFromTheGallery() throws Exception {
		Activity main = centre(Host.driver(true));
		main.findViewById(R.id.head_imageview).performClick();
		// pick feeds SelectPicActivity a generated 4x3 JPEG under a fresh content URI and passes
		// its result back to main.
		OrderSteps.pick(OrderSteps.await(SelectPicActivity.class), main);
		// The upload is done once the stored path starts with UpFiles/.
		Host.waitUntil(() -> prefs().getString("imageUrl", "").startsWith("UpFiles/"));
		// Downloads the stored path from the server and expects the exact bytes that were picked.
		try (InputStream in = new URL(Params.SERVER + prefs().getString("imageUrl", "")).openStream()) {
			assertArrayEquals(OrderSteps.JPEG, in.readAllBytes());
		}
	}

	/** Clearing the cache asks first; the contract page is the driver's; logging out forgets him. */
	@Test
	public void clearCacheContractAndLogOut() throws Exception {
		String phone = Host.driver(true);
		Activity main = centre(phone);
		main.findViewById(R.id.wipe_cache_relativelayout).performClick();
		// The confirmation is the latest dialog; the cache is cleared only after its confirm
		// button.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(d.getWindow().getDecorView()).contains("您确定要清除内存？"));
		d.findViewById(R.id.logout_sure_btn).performClick();
		Host.waitUntil(() -> "清除完毕！".equals(ShadowToast.getTextOfLatestToast()) && !d.isShowing());

		main.findViewById(R.id.hetong_rl).performClick();
		WebView web = OrderSteps.await(WebViewActivity.class).findViewById(R.id.webview);
		// The token is read from the staff side's record of this driver.
		String token = Host.driver(phone).getString("CPV_Token");
		assertEquals(Params.SERVER + "apppages/contract.aspx?token=" + token, shadowOf(web).getLastLoadedUrl());

		main.findViewById(R.id.login_out_bt).performClick();
		OrderSteps.startOf(LoginActivity.class);
		// Logging out starts LoginActivity and finishes the main screen.
		assertTrue(main.isFinishing());
		// The default "-" tells a missing key from the emptied name.
		assertEquals("", prefs().getString("username", "-"));
	}
}
