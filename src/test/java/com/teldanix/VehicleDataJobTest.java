/*
 * Tests for the four-step vehicle data form reached from the personal centre. fill puts the same
 * text into every empty EditText of a view tree, and next clicks a button and waits for the
 * following step's activity. One test makes a full submission with document photos and checks them
 * against the driver's record on the server. Others cover offline submits at each step, refusal of
 * a head number bound to another driver, refusal of changes once audited, and the read-only view
 * of an audited vehicle.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldanix.activity.DataPerfectFourActivity;
import com.teldanix.activity.DataPerfectOneActivity;
import com.teldanix.activity.DataPerfectThreeActivity;
import com.teldanix.activity.DataPerfectTwoActivity;
import com.teldanix.activity.SelectPicActivity;
import com.teldanix.view.UIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VehicleDataJobTest {
	static Activity stepOne(String phone) {
		Activity main = Host.login(phone);
		main.findViewById(R.id.personal_center_button).performClick();
		main.findViewById(R.id.change_user_data_rl).performClick();
		// Waits for the first step of the form to open and returns it.
		return OrderSteps.await(DataPerfectOneActivity.class);
	}

	/** Types into every empty field of the step, as a driver filling the form would. */
	static void fill(View v) {
		// Only empty fields are filled, so values the screen or test already set are left alone.
		if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
			((EditText) v).setText("2024-01-01");
		}
		// Walks the tree depth-first through every ViewGroup, so fields nested in layouts are
		// reached too.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fill(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	static Activity next(Activity step, int button, Class<?> then) {
		step.findViewById(button).performClick();
		return OrderSteps.await(then);
	}

	static void toast(String text) {
		Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The four steps, each checked and sent; a document photo is uploaded; the data waits for the audit. */
	@Test
	public void fourStepsWithADocumentPhoto() throws Exception {
		// The head number is "鲁V" plus the phone's last five digits: "13712345678" gives
		// "鲁V45678".
		String phone = Host.driver(false), head = "鲁V" + phone.substring(6);
		Activity one = stepOne(phone);
		one.findViewById(R.id.data_perfect_one_next).performClick();
		// An untouched form is refused first on the company name.
		toast("请输入公司名称！");
		fill(one.getWindow().getDecorView());
		((EditText) one.findViewById(R.id.head_car_num_et)).setText(head);
		one.findViewById(R.id.data_perfect_one_next).performClick();
		// With the colour spinner still at index 0 the step is refused until another colour is
		// chosen.
		toast("请选择车辆颜色！");
		((Spinner) one.findViewById(R.id.color_sp)).setSelection(1);
		Activity two = next(one, R.id.data_perfect_one_next, DataPerfectTwoActivity.class);
		fill(two.getWindow().getDecorView());
		Activity three = next(two, R.id.data_perfect_two_next, DataPerfectThreeActivity.class);
		fill(three.getWindow().getDecorView());
		Activity four = next(three, R.id.data_perfect_three_next, DataPerfectFourActivity.class);
		TextView label = four.findViewById(R.id.user_id_card_sumit_tv);
		four.findViewById(R.id.user_id_card_sumit_btn).performClick();
		String photo = OrderSteps.pick(OrderSteps.await(SelectPicActivity.class), four);
		// After pick returns, the label already reads "已上传" in the dark blue colour.
		assertEquals("已上传", label.getText().toString());
		assertEquals(four.getResources().getColor(R.color.bg_blue_dark), label.getCurrentTextColor());
		four.findViewById(R.id.user_transport_sumit_btn).performClick();
		String transport = OrderSteps.pick(OrderSteps.await(SelectPicActivity.class), four);
		four.findViewById(R.id.road_permitp_sumit_btn).performClick();
		String permit = OrderSteps.pick(OrderSteps.await(SelectPicActivity.class), four);
		four.findViewById(R.id.data_perfect_four_finish).performClick();
		OrderHistoryJobTest.dialog("已成功提交您的资料，等待系统审核！");
		JSONObject d = Host.driver(phone);
		assertEquals(head, d.getString("CPV_HeadNumber"));
		assertEquals(photo, d.getString("CPV_IDP"));
		assertEquals(transport, d.getString("CPV_RoadPermitP"));
		assertEquals(permit, d.getString("CPV_TransportLicense"));
		assertTrue(photo.startsWith("UpFiles/"));
		// "0" in CPV_Audit is the state a fresh submission is left in.
		assertEquals("0", d.getString("CPV_Audit"));
	}

	/** Offline, each step's submit warns and leaves no loading dialog behind (from step four back to one). */
	@Test
	public void offlineSubmitsWarn() {
		String phone = Host.driver(false);
		Activity one = stepOne(phone);
		fill(one.getWindow().getDecorView());
		((EditText) one.findViewById(R.id.head_car_num_et)).setText("鲁X" + phone.substring(6));
		((Spinner) one.findViewById(R.id.color_sp)).setSelection(1);
		Activity two = next(one, R.id.data_perfect_one_next, DataPerfectTwoActivity.class);
		fill(two.getWindow().getDecorView());
		Activity three = next(two, R.id.data_perfect_two_next, DataPerfectThreeActivity.class);
		fill(three.getWindow().getDecorView());
		Activity step = next(three, R.id.data_perfect_three_next, DataPerfectFourActivity.class);
		// The network goes off only once step four is reached, so every forward step was sent
		// online and the back buttons are then used offline.
		Host.offline();
		offlineSubmit(step.findViewById(R.id.data_perfect_four_finish));
		step = next(step, R.id.data_perfect_four_last, DataPerfectThreeActivity.class);
		offlineSubmit(step.findViewById(R.id.data_perfect_three_next));
		step = next(step, R.id.data_perfect_three_last, DataPerfectTwoActivity.class);
		offlineSubmit(step.findViewById(R.id.data_perfect_two_next));
		step = next(step, R.id.data_perfect_two_last, DataPerfectOneActivity.class);
		offlineSubmit(step.findViewById(R.id.data_perfect_one_next));
	}

	static void offlineSubmit(View submit) {
		ShadowToast.reset();
		// Holds the loading dialog from before the click: a different, hidden dialog afterwards
		// shows this submit made its own and closed it.
		Dialog before = UIHelper.mLoadingDialog;
		submit.performClick();
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast())
				&& UIHelper.mLoadingDialog != before && !UIHelper.mLoadingDialog.isShowing());
	}

	/** The server refuses a head number bound to another driver, and any change once the vehicle is audited. */
	@Test
	public void headOfAnotherDriverThenAudited() {
		// bind gives a head number already bound to the first driver, which the second driver then
		// tries to use.
		String other = OrderSteps.bind(Host.driver(false)), phone = Host.driver(false);
		Activity one = stepOne(phone);
		fill(one.getWindow().getDecorView());
		((Spinner) one.findViewById(R.id.color_sp)).setSelection(2);
		((EditText) one.findViewById(R.id.head_car_num_et)).setText(other);
		one.findViewById(R.id.data_perfect_one_next).performClick();
		toast("车头号已经与其他账号绑定！");
		((EditText) one.findViewById(R.id.head_car_num_et)).setText("鲁W" + phone.substring(6));
		// Audited between the two clicks, so the second, with a head number of its own, is refused
		// only because of the audit.
		Host.admin("audit", "phone", phone, "result", "pass");
		one.findViewById(R.id.data_perfect_one_next).performClick();
		toast("车辆信息已审核，不能修改资料！");
	}

	/** An audited vehicle's data is only shown: the steps pass through and "完成" closes without sending. */
	@Test
	public void auditedVehicleOnlyCloses() {
		// The driver from Host.driver(true) is the audited case this test depends on.
		Activity one = stepOne(Host.driver(true));
		Activity two = next(one, R.id.data_perfect_one_next, DataPerfectTwoActivity.class);
		Activity three = next(two, R.id.data_perfect_two_next, DataPerfectThreeActivity.class);
		Activity four = next(three, R.id.data_perfect_three_next, DataPerfectFourActivity.class);
		// On an audited vehicle the photo buttons read "查看" instead of offering an upload.
		assertEquals("查看", ((TextView) four.findViewById(R.id.user_id_card_sumit_btn)).getText().toString());
		four.findViewById(R.id.data_perfect_four_finish).performClick();
		assertTrue(four.isFinishing());
		// Waits up to 1.5 seconds for any toast and then requires it not to be the audit refusal,
		// so finishing sent nothing for the server to refuse.
		long end = System.currentTimeMillis() + 1500;
		Host.waitUntil(() -> System.currentTimeMillis() > end || ShadowToast.getTextOfLatestToast() != null);
		assertNotEquals("车辆信息已审核，不能修改资料！", ShadowToast.getTextOfLatestToast());
	}
}
