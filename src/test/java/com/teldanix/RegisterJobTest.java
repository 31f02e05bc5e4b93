/*
 * Tests for the registration screen against the test server. The first test is a full registration
 * using the SMS code and the agreement box. The second checks the order in which the screen
 * validates phone, code, password and agreement before asking the server, and how it reports an
 * already registered phone or no network. The static helpers here are also used by
 * ResetPasswordJobTest.
 */
package com.teldanix;

import static com.teldanix.LoginJobTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldanix.activity.RegisterActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
	/**
	 * Seeded from nanoTime in microseconds, so separate runs start from different numbers.
	 */
	private static long n = System.nanoTime() / 1000;

	/** A phone number nobody registered. */
	static String newPhone() {
		// Keeps the last eight digits after the increment, zero-padded: n = 1234567890123 gives
		// 67890123 and so "13767890123", always 11 digits.
		return "137" + String.format("%08d", ++n % 100000000);
	}

	/** The six digits of the last SMS the phone got, once one has come. */
	static String smsCode(String phone, String kind) {
		// Waits for an SMS containing kind, so an earlier message of another kind to the same
		// phone isn't read.
		Host.waitUntil(() -> Host.lastSms(phone).contains(kind));
		// Takes the first run of six digits; the assertion fails if the message has none.
		Matcher m = Pattern.compile("\\d{6}").matcher(Host.lastSms(phone));
		assertTrue(m.find());
		return m.group();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void registerWithTheSmsCodeAndTheAgreement() {
		Host.server();
		Activity login = LoginJobTest.loginScreen();
		tap(login, R.id.register_tv);
		Activity reg = Host.next();
		assertEquals(RegisterActivity.class, reg.getClass());
		String phone = newPhone();
		type(reg, R.id.register_id_editText, phone);
		tap(reg, R.id.register_get_security_tv);
		type(reg, R.id.register_security_editText, smsCode(phone, "司机车辆注册"));
		// The countdown text shows the app has the server's answer before anything further is
		// submitted.
		Host.waitUntil(() -> Host.texts(reg.findViewById(R.id.register_get_security_tv)).get(0).startsWith("重新获取("));
		type(reg, R.id.register_password_editText, "abc123");
		((CheckBox) reg.findViewById(R.id.register_checkBox1)).setChecked(true);
		tap(reg, R.id.register_sure_button);
		toast("注册成功！  ");
		assertTrue(reg.isFinishing());
		assertTrue(Host.admin("drivers").contains("\"" + phone + "\""));
	}

	@Test
	public void registerChecksTheInputInOrderAndTellsARegisteredPhone() {
		Host.server();
		Activity reg = Host.open(new Intent(Host.app(), RegisterActivity.class));
		// A 10-digit number starting with 2 is refused, with different wording for the get-code
		// link and the submit button.
		type(reg, R.id.register_id_editText, "2380013800");
		tap(reg, R.id.register_get_security_tv);
		toast("手机号格式不对，请重新输入！");
		tap(reg, R.id.register_sure_button);
		toast("手机号格式错误，请重新输入!");
		String phone = newPhone();
		type(reg, R.id.register_id_editText, phone);
		tap(reg, R.id.register_sure_button);
		toast("请输入验证码！");
		// With a code present, the password is checked next, then the agreement box, and only then
		// does the server reject "123456".
		type(reg, R.id.register_security_editText, "123456");
		type(reg, R.id.register_password_editText, "abc");
		tap(reg, R.id.register_sure_button);
		toast("密码格式不对，请重新输入！");
		type(reg, R.id.register_password_editText, "abc123");
		tap(reg, R.id.register_sure_button);
		toast("必须同意遵守《集卡服务协议》  ");
		((CheckBox) reg.findViewById(R.id.register_checkBox1)).setChecked(true);
		tap(reg, R.id.register_sure_button);
		toast("验证码错误！  ");
		// A phone already registered on the server is refused when asking for a code.
		type(reg, R.id.register_id_editText, Host.driver(false));
		tap(reg, R.id.register_get_security_tv);
		toast("手机号已经注册，不能再次注册！  ");
		phone = newPhone();
		type(reg, R.id.register_id_editText, phone);
		tap(reg, R.id.register_get_security_tv);
		type(reg, R.id.register_security_editText, smsCode(phone, "司机车辆注册"));
		// Cut after a real code was received, so only the network check can fail the submit.
		Host.offline();
		tap(reg, R.id.register_sure_button);
		toast("请开启网络连接,否则影响使用！");
		type(reg, R.id.register_id_editText, newPhone());
		tap(reg, R.id.register_get_security_tv);
		toast("请开启网络连接,否则影响使用！");
	}
}
