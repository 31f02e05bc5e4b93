/*
 * Robolectric tests of the personal data screen's two dialogs: one changes the password, the other
 * changes the phone number using an SMS code. Each step opens a dialog from a button, fills fields
 * by id, taps a button and waits until the latest toast shows the expected text. The stored driver
 * record is then read back through Host. One test follows the success path. The other walks
 * through format checks, refusals and offline messages in a fixed order, because each step reuses
 * the field texts left by the step before.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.teldanix.app.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePersonalDataJobTest {
	/** The personal data screen, opened from the personal centre by the driver's name. */
	static Activity screen(String phone) {
		Activity main = Host.login(phone);
		main.findViewById(R.id.person_data_cname_tv).performClick();
		return Host.next();
	}

	/** Opens the dialog behind the button. */
	static Dialog dialog(Activity a, int button) {
		a.findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the fields (id, text, ...), taps the button, and waits for the toast. */
	static void submit(Dialog d, int button, String toast, Object... fields) {
		// Fields alternate between view id and text, so k steps by two, and an odd count throws at
		// fields[k + 1].
		for (int k = 0; k < fields.length; k += 2) {
			((TextView) d.findViewById((Integer) fields[k])).setText((String) fields[k + 1]);
		}
		// Cleared first so that a toast from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		d.findViewById(button).performClick();
		Host.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code the SMS "sent" to the phone holds. */
	static String code(String phone) {
		Host.waitUntil(() -> Host.lastSms(phone).contains("手机修改"));
		// Waits for an SMS containing 手机修改, then takes the six digits that follow 验证码：.
		Matcher m = Pattern.compile("验证码：(\\d{6})").matcher(Host.lastSms(phone));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void changesPasswordThenPhone() throws Exception {
		String phone = Host.driver(true);
		Activity a = screen(phone);
		Dialog d = dialog(a, R.id.change_password_btn);
		submit(d, R.id.change_password_save_btn, "修改成功", R.id.old_password_et, "abc123", R.id.new_password_et, "new456",
				R.id.new_password_again_et, "new456");
		assertEquals("new456", Host.driver(phone).getString("CPV_Password"));
		assertTrue(Host.admin("log", "phone", phone).contains("手机app修改密码"));

		// Keeps all but the first three digits and puts 137 in front, so 13912345678 gives
		// 13712345678.
		String newPhone = "137" + phone.substring(3);
		d = dialog(a, R.id.change_phonenum_btn);
		d.findViewById(R.id.get_security_code_btn).performClick();
		submit(d, R.id.change_phonenum_save_btn, "修改成功", R.id.num_security_code_et, code(phone), R.id.cell_num_et, newPhone);
		// The record is found under the new number with its password unchanged, and the old number
		// no longer finds a driver.
		assertEquals("new456", Host.driver(newPhone).getString("CPV_Password"));
		assertEquals(null, Host.driver(phone));
		// The application's in-memory vehicle must also carry the new number.
		assertEquals(newPhone, ((MyApplication) Host.app()).vehicle.getCPV_DriverPhone());
	}

	@Test
	public void inputChecksAndServerRefusals() {
		String phone = Host.driver(true);
		String other = Host.driver(false);
		Activity a = screen(phone);
		Dialog d = dialog(a, R.id.change_password_btn);
		int old = R.id.old_password_et, pwd = R.id.new_password_et, again = R.id.new_password_again_et, save = R.id.change_password_save_btn;
		submit(d, save, "原密码格式错误", old, "", pwd, "new456", again, "new456");
		// Only the named fields change, and the others keep the last step's text. Here the new
		// passwords stay new456.
		submit(d, save, "原密码格式错误", old, "abc 123");
		submit(d, save, "新密码格式不正确！", old, "abc123", pwd, "new45", again, "new45");
		submit(d, save, "两个新密码不一致！", pwd, "new456", again, "new457");
		// Formats and the two new passwords now pass, so only the old password's value is wrong.
		submit(d, save, "原始密码错误", old, "abc124", again, "new456");

		d = dialog(a, R.id.change_phonenum_btn);
		int sms = R.id.num_security_code_et, cell = R.id.cell_num_et;
		save = R.id.change_phonenum_save_btn;
		submit(d, save, "验证码不正确！", sms, "", cell, "13700000000");
		d.findViewById(R.id.get_security_code_btn).performClick();
		String c = code(phone);
		// Chooses a six-digit code that is certain to differ from the one sent.
		submit(d, save, "验证码不正确！", sms, c.equals("123456") ? "654321" : "123456");
		// The right code with the current number as the new one.
		submit(d, save, "新手机号码与原号码一样！", sms, c, cell, phone);
		// Ten digits starting with 2 fails the phone pattern.
		submit(d, save, "请输入正确的手机号！", cell, "2370000000");
		// other, made by Host.driver(false), is expected to be refused as already registered.
		submit(d, save, "修改失败,新手机号码已注册！", cell, other);

		// From here on, saving, requesting a code and changing the password must each show the
		// network toast.
		Host.offline();
		submit(d, save, "请开启网络连接,否则影响使用！", cell, "137" + phone.substring(3));
		submit(d, R.id.get_security_code_btn, "请开启网络连接,否则影响使用！");
		d = dialog(a, R.id.change_password_btn);
		submit(d, R.id.change_password_save_btn, "请开启网络连接,否则影响使用！", old, "abc123", pwd, "new456", again, "new456");
	}
}
