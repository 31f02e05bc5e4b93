/*
 * Drives the main screen after login. The first test dismisses the e-sign prompt, walks the four
 * tabs, follows the title's service-call link, cancels the back-key exit prompt, and checks that a
 * freshly built main screen registers an accelerometer listener and drops it on destroy. The
 * second test accepts the e-sign prompt and checks the web page it opens. Both tests find dialogs
 * by their exact message through dialog.
 */
package com.teldanix;

import static com.teldanix.RegisterJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.teldanix.activity.MainActivity;
import com.teldanix.activity.WebViewActivity;
import com.teldanix.service.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {
	/** The dialog with this message, once it shows. */
	static AlertDialog dialog(String message) {
		// A one-element array lets the lambda hand the match back; if several showing dialogs
		// match, the last one in the list wins.
		AlertDialog[] found = new AlertDialog[1];
		Host.waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// String.valueOf turns a dialog without a message into the text "null" instead of
				// throwing.
				if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_textview)).getText().toString();
	}

	@Test
	public void tabsSwitchThePagesAndTheTitleCallTheServiceAndAskBeforeExit() {
		// Even an audited driver gets the e-sign prompt on entering the main screen.
		Activity main = Host.login(Host.driver(true));
		assertFalse(main.findViewById(R.id.back_btn).getVisibility() == View.VISIBLE);
		AlertDialog esign = dialog("平台已启用电子合同，去开通账号？");
		esign.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitUntil(() -> !esign.isShowing());
		ViewPager pager = main.findViewById(R.id.main_fragment_viewpager);
		int[] tabs = {R.id.order_center_button, R.id.received_orders_button, R.id.order_history_button, R.id.personal_center_button};
		String[] titles = {"订单中心", "已接订单", "历史订单", "个人中心"};
		// The tabs are tapped from last to first, so each tap moves the pager. The page index must
		// equal the tab index, and the service link shows only on the order-center tab.
		for (int k = 3; k >= 0; k--) {
			tap(main, tabs[k]);
			assertEquals(k, pager.getCurrentItem());
			assertEquals(titles[k], title(main));
			assertEquals(k == 0, main.findViewById(R.id.title_kefu_tv).getVisibility() == View.VISIBLE);
		}
		tap(main, R.id.title_kefu_tv);
		Intent call;
		// Activities started earlier are skipped until the ACTION_CALL intent; assertNotNull fails
		// if none was started.
		do {
			call = shadowOf(Host.app()).getNextStartedActivity();
			assertNotNull(call);
		} while (!Intent.ACTION_CALL.equals(call.getAction()));
		assertEquals("tel:" + main.getString(R.string.service_phone_num), call.getDataString());
		// Back asks first (its 确定 ends the process: System.exit); 取消 stays.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = dialog("确定要退出程序吗？");
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitUntil(() -> !exit.isShowing());
		assertFalse(main.isFinishing());
		// On a phone that can tell its orientation the screen listens to the sensor until it is destroyed.
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before a second main screen is built: after setup it has
		// one listener, and after destroy none.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		again.pause().stop().destroy();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void theESignPromptOpensTheRegisterSignPage() {
		String phone = Host.driver(false);
		Host.login(phone);
		// Accepting the prompt starts the web screen, which Host.next opens.
		dialog("平台已启用电子合同，去开通账号？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity web = Host.next();
		assertEquals(WebViewActivity.class, web.getClass());
		assertEquals("开通电子签名", title(web));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The sign-up URL carries the phone as loginName, and further parameters follow the "&".
		assertTrue(url, url.startsWith(Params.SERVER + "RegisterSign.aspx?loginName=" + phone + "&"));
	}
}
