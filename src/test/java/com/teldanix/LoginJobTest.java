package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.teldanix.activity.LoginActivity;
import com.teldanix.activity.MainActivity;
import com.teldanix.dao.MsgInfoDao;
import com.teldanix.service.Params;
import com.teldanix.view.UIHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	/** Waits for the toast with exactly this text, then forgets the toasts shown. */
	static void toast(String text) {
		Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Types the two fields of the login screen and taps 登录. */
	static void tapLogin(Activity login, String phone, String pwd) {
		((TextView) login.findViewById(R.id.login_id_editText)).setText(phone);
		((TextView) login.findViewById(R.id.login_password_editText)).setText(pwd);
		login.findViewById(R.id.login_login_button).performClick();
	}

	/** No screen of the app was started (intents to the system are let through). */
	static void noScreenStarted() {
		Intent i;
		while ((i = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			assertNull(i.toString(), i.getComponent());
		}
	}

	static Activity loginScreen() {
		return Host.open(new Intent(Host.app(), LoginActivity.class));
	}

	@Test
	public void loginReachesMainOnlyAfterTheSmsCodeAndThenGetsPushes() {
		String phone = Host.driver(false);
		tapLogin(loginScreen(), phone, "abc123");
		Host.waitUntil(() -> Host.lastSms(phone).contains("登录验证码"));
		String sms = Host.lastSms(phone);
		noScreenStarted();
		// A code the server did not send is refused by Device2.
		Host.deliverSms("您的登录验证码为：" + (sms.endsWith("0") ? "1" : "0"));
		toast("用户名和密码不匹配！");
		noScreenStarted();
		Host.deliverSms(sms);
		assertEquals(MainActivity.class, Host.next().getClass());
		assertFalse(Host.app().getSharedPreferences("survey", Context.MODE_PRIVATE).contains("password"));
		// The push client connects only after login (RESET): a message the staff sends now reaches the app.
		Host.admin("message", "phone", phone, "title", "T" + phone, "detail", "hello");
		MsgInfoDao dao = new MsgInfoDao(Host.app());
		Host.waitUntil(() -> !dao.rawQuery("select * from t_Msg_info where title=?", new String[]{"T" + phone}).isEmpty());
	}

	@Test
	public void loginScreenChecksTheInputAndTheServerRefusesAWrongPassword() {
		String phone = Host.driver(false);
		Activity login = loginScreen();
		tapLogin(login, "1380013800", "abc123");
		toast("手机号格式错误！");
		tapLogin(login, phone, "abc 12");
		toast("密码格式错误！");
		tapLogin(login, phone, "abc124");
		toast("用户名和密码不匹配！");
		assertTrue(login.findViewById(R.id.login_login_button).isClickable());
		assertFalse(Host.lastSms(phone).contains("登录验证码"));
		// A reply that is neither the driver's data nor 995 (here: the server is not reachable).
		String server = Params.SERVER;
		Params.SERVER = "http://localhost:1/";
		try {
			tapLogin(login, phone, "abc123");
			toast("访问网络超时，请重试！");
		} finally {
			Params.SERVER = server;
		}
		assertFalse(UIHelper.mLoadingDialog.isShowing());
		assertTrue(login.findViewById(R.id.login_login_button).isClickable());
	}

	@Test
	public void withoutTheSmsPermissionTheLoginScreenExplainsAndCloses() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(Manifest.permission.RECEIVE_SMS), Arrays.asList(asked));
		login.onRequestPermissionsResult(10001, asked, new int[]{PackageManager.PERMISSION_DENIED});
		MainScreenJobTest.dialog("软件需要开启短信权限!").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitUntil(login::isFinishing);
	}
}
