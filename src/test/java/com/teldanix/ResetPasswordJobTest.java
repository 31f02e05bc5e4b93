/*
 * Tests for the forgotten-password screen. A registered driver asks for a reset code, submits it,
 * and gets a new password by SMS that then logs in. The screen's checks are covered too: phone
 * format, unregistered phone, missing and wrong codes, a server rejection, and offline use. It
 * reuses RegisterJobTest's helpers on the same view ids.
 */
package com.teldanix;

import static com.teldanix.LoginJobTest.toast;
import static com.teldanix.RegisterJobTest.smsCode;
import static com.teldanix.RegisterJobTest.tap;
import static com.teldanix.RegisterJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.teldanix.activity.ForgetPwdActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {
	/** Asks for the reset code and waits until the screen keeps the server's answer (the countdown runs). */
	private static String askCode(Activity a, String phone) {
		type(a, R.id.register_id_editText, phone);
		tap(a, R.id.register_get_security_tv);
		String code = smsCode(phone, "找回密码");
		// Returns only once the countdown shows, so a submit that follows cannot run ahead of the
		// code request.
		Host.waitUntil(() -> Host.texts(a.findViewById(R.id.register_get_security_tv)).get(0).startsWith("重新获取("));
		return code;
	}

	@Test
	public void resetSendsANewPasswordBySmsThatLogsIn() {
		String phone = Host.driver(false);
		Activity login = LoginJobTest.loginScreen();
		tap(login, R.id.forget_password_tv);
		Activity fgt = Host.next();
		assertEquals(ForgetPwdActivity.class, fgt.getClass());
		type(fgt, R.id.register_security_editText, askCode(fgt, phone));
		tap(fgt, R.id.register_sure_button);
		toast("重置成功！ 新密码已发送到你的手机，请安全保存！ ");
		assertTrue(fgt.isFinishing());
		// The new password is the run of word characters after "新密码为：" in the last SMS.
		Matcher m = Pattern.compile("新密码为：(\\w+)").matcher(Host.lastSms(phone));
		assertTrue(m.find());
		LoginJobTest.tapLogin(LoginJobTest.loginScreen(), phone, m.group(1));
		// Logging in with the new password is proven by the server sending a login verification
		// SMS.
		Host.waitUntil(() -> Host.lastSms(phone).contains("登录验证码"));
	}

	@Test
	public void resetChecksTheInputAndEachReply() {
		Host.server();
		Activity fgt = Host.open(new Intent(Host.app(), ForgetPwdActivity.class));
		// Ten digits, one short of a valid number, so both buttons refuse it.
		type(fgt, R.id.register_id_editText, "1380013800");
		tap(fgt, R.id.register_get_security_tv);
		toast("手机号格式不对，请重新输入！");
		tap(fgt, R.id.register_sure_button);
		toast("手机号格式错误，请重新输入!");
		type(fgt, R.id.register_id_editText, RegisterJobTest.newPhone());
		tap(fgt, R.id.register_get_security_tv);
		toast("手机号未注册！  ");
		String phone = Host.driver(false);
		type(fgt, R.id.register_id_editText, phone);
		tap(fgt, R.id.register_sure_button);
		toast("请输入验证码！  ");
		// A five-digit code is refused before any code has been requested.
		type(fgt, R.id.register_security_editText, "12345");
		tap(fgt, R.id.register_sure_button);
		toast("验证码错误！  ");
		String code = askCode(fgt, phone);
		// Raises the first digit by one modulo 10, e.g. "493817" becomes "593817" and a leading 9
		// becomes 0, so the code keeps six digits but is wrong and the server answers code 3.
		type(fgt, R.id.register_security_editText, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
		tap(fgt, R.id.register_sure_button);
		toast("操作失败，code:3");
		// The last SMS is still the reset-code one, so the rejected submit sent no new password.
		assertTrue(Host.lastSms(phone).contains("找回密码"));
		Host.offline();
		tap(fgt, R.id.register_sure_button);
		toast("请开启网络连接,否则影响使用！");
		type(fgt, R.id.register_id_editText, phone);
		tap(fgt, R.id.register_get_security_tv);
		toast("请开启网络连接,否则影响使用！");
	}
}
