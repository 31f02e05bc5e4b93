/*
 * Third step of a multi-screen profile form. It shows and edits the driver and cargo-insurance
 * details held on the application-wide vehicle bean, then sends the whole bean to the server.
 * initResource fills the fields from MyApplication.vehicle and locks them when the record is
 * audited. onClick checks the fields in a fixed order and starts subRunnable on a worker thread,
 * which reports back by posting Start, Error or Submit messages to mhandler. Submit moves on to
 * DataPerfectFourActivity, while Back or any other click returns to DataPerfectTwoActivity, and
 * both paths finish this screen.
 */
package com.teldanix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.VehicleBean;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;
import com.teldanix.util.ToastUtil;
import com.teldanix.view.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 完善资料之驾驶员及保险信息
 * 
 */
public class DataPerfectThreeActivity extends BaseActivity {

	private String TAG = "DataPerfectOneActivity";

	private Intent intent = null;

	private Map<String, Object> submitMap = new HashMap<String, Object>();

	/**
	 * After initResource this is the same object as userInfo.vehicle, so every setter call in
	 * onClick changes the application-wide bean at once, before any submit.
	 */
	private VehicleBean vehicle;

	private MyApplication userInfo;

	/**
	 * Taken from the "param" extra of the launching intent, 0 when the extra is absent; this class
	 * only stores it.
	 */
	private int intent_flag;

	private Button data_perfect_three_last;
	private Button data_perfect_three_next;

	private EditText driver_name_et, driver_license_num_et, driver_zgz_et,
			driver_id_et, driver_phone_et;
	private EditText insurance_num_et, insurance_account_et,
			insurance_start_et, insurance_end_et;

	/**
	 * Message codes for mhandler: Start shows the loading dialog, Error toasts ErrorCode, and
	 * Submit advances to the next step.
	 */
	private final int Start = 0;
	private final int Submit = 4;
	private final int Error = 6;
	/**
	 * The worker thread writes this just before posting Error, and mhandler reads it when that
	 * message is handled.
	 */
	protected String ErrorCode;
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Start:
				UIHelper.showDialogForLoading(DataPerfectThreeActivity.this,
						"正在提交...", true);
				break;
			case Error:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(), "" + ErrorCode,
						Toast.LENGTH_SHORT).show();
				break;
			case Submit:
				UIHelper.hideDialogForLoading();

				// Assigns the bean it already refers to, so the next screen reads the values
				// entered here.
				userInfo.vehicle = vehicle;
				Intent intent = new Intent(DataPerfectThreeActivity.this,
						DataPerfectFourActivity.class);
				startActivityForResult(intent, 0);
				DataPerfectThreeActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	public void findViews() {
	}

	public void setContentView() {
	}

	public void showContent() {
	}

	public void getData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press navigates, so holding Back does not open the previous
		// step again and again; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backDismiss();
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.data_perfect_three_next:
			// An audited record ("1") skips both the checks and the network call and goes straight
			// to the next step through the Submit path.
			if ("1".equals(userInfo.vehicle.getCPV_Audit())) {
				mhandler.sendEmptyMessage(Submit);
			} else {

				// Fields are checked in screen order, and the first blank one stops the chain with
				// its own prompt. Each field that passes is written to vehicle before the next
				// check, so a filled name with a blank licence number leaves the new name on the
				// shared bean and nothing is sent. The phone field is not checked here.
				if (!"".equals(driver_name_et.getText().toString().trim())) {
					vehicle.setCPV_DriverName(driver_name_et.getText().toString()
							.trim());
					if (!"".equals(driver_license_num_et.getText().toString()
							.trim())) {
						vehicle.setCPV_DriverCode(driver_license_num_et.getText()
								.toString().trim());
						if (!"".equals(driver_zgz_et.getText().toString().trim())) {
							vehicle.setCPV_DQCode(driver_zgz_et.getText()
									.toString().trim());
							if (!"".equals(driver_id_et.getText().toString().trim())) {
								vehicle.setCPV_DriverID(driver_id_et.getText()
										.toString().trim());
								if (!"".equals(insurance_num_et.getText()
										.toString().trim())) {
									vehicle.setCPV_CargoInsuranceNumber(insurance_num_et
											.getText().toString().trim());
									if (!"".equals(insurance_account_et.getText()
											.toString().trim())) {
										vehicle.setCPV_CargoInsuranceAmount(insurance_account_et
												.getText().toString().trim());
										if (!""
												.equals(insurance_start_et
														.getText().toString()
														.trim())) {
											vehicle.setCPV_CargoInsuranceStart(insurance_start_et
													.getText().toString().trim());
											if (!"".equals(insurance_end_et
													.getText().toString().trim())) {
												vehicle.setCPV_CargoInsuranceEnd(insurance_end_et
														.getText().toString()
														.trim());
												// This point is reached only when all eight checked
												// fields are non-blank after trimming.
												new Thread(subRunnable).start();
											} else {
												ToastUtil.text("请输入保险失效日期！");
											}
										} else {
											ToastUtil.text("请输入保险生效日期！");
										}
									} else {
										ToastUtil.text("请输入保险金额！");
									}
								} else {
									ToastUtil.text("请输入箱货险单号！");
								}
							} else {
								ToastUtil.text("请输入身份证号！");
							}
						} else {
							ToastUtil.text("请输入资格证号！");
						}
					} else {
						ToastUtil.text("请输入驾驶证号！");
					}
				} else {
					ToastUtil.text("请输入驾驶员名称！");
				}

			}
			break;
		// Any other view routed here, such as the previous-step button, goes back one step.
		default:
			backDismiss();
			break;
		}
	}

	/**
	 * Opens the previous step and finishes this one, so the two screens do not stack.
	 */
	private void backDismiss() {
		Intent intent = new Intent(DataPerfectThreeActivity.this,
				DataPerfectTwoActivity.class);
		startActivityForResult(intent, 0);
		DataPerfectThreeActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_perfect_three);
		userInfo = (MyApplication) getApplicationContext();

		initResource();
	}

	private void initResource() {
		// Registers this screen in the shared activity list, so code elsewhere can finish the
		// whole form flow together.
		ActivityCollector.activitie1.add(this);
		intent = this.getIntent();
		this.intent_flag = intent.getIntExtra("param", 0);

		TextView mTitle = (TextView) this.findViewById(R.id.title_textview);
		mTitle.setText(R.string.title_activity_data_perfect_three);

		driver_name_et = (EditText) this.findViewById(R.id.driver_name_et);
		driver_license_num_et = (EditText) this
				.findViewById(R.id.driver_license_num_et);
		driver_zgz_et = (EditText) this.findViewById(R.id.driver_zgz_et);
		driver_id_et = (EditText) this.findViewById(R.id.driver_id_et);
		driver_phone_et = (EditText) this.findViewById(R.id.driver_phone_et);

		insurance_num_et = (EditText) this.findViewById(R.id.insurance_num_et);
		insurance_account_et = (EditText) this
				.findViewById(R.id.insurance_account_et);
		insurance_start_et = (EditText) this
				.findViewById(R.id.insurance_start_et);
		insurance_end_et = (EditText) this.findViewById(R.id.insurance_end_et);

		data_perfect_three_last = (Button) this
				.findViewById(R.id.data_perfect_three_last);
		data_perfect_three_next = (Button) this
				.findViewById(R.id.data_perfect_three_next);

		// The bean uses the literal text "null" for absent values, and each field shows that as
		// empty.
		vehicle = userInfo.vehicle;
		driver_name_et
				.setText("null".equals(vehicle.getCPV_DriverName()) ? ""
						: vehicle.getCPV_DriverName());
		driver_license_num_et
				.setText("null".equals(vehicle.getCPV_DriverCode()) ? ""
						: vehicle.getCPV_DriverCode());
		driver_zgz_et.setText("null".equals(vehicle.getCPV_DQCode()) ? ""
				: vehicle.getCPV_DQCode());
		driver_id_et.setText("null".equals(vehicle.getCPV_DriverID()) ? ""
				: vehicle.getCPV_DriverID());
		driver_phone_et.setText("null".equals(vehicle.getCPV_DriverPhone()) ? ""
				: vehicle.getCPV_DriverPhone());
		// The phone field is always read-only. Its value comes from the bean and is never taken
		// from this screen's input.
		driver_phone_et.setFocusable(false);

		insurance_num_et
				.setText("null".equals(vehicle.getCPV_CargoInsuranceNumber()) ? ""
						: vehicle.getCPV_CargoInsuranceNumber());
		insurance_account_et
				.setText("null".equals(vehicle.getCPV_CargoInsuranceAmount()) ? ""
						: vehicle.getCPV_CargoInsuranceAmount());
		insurance_start_et
				.setText("null".equals(vehicle.getCPV_CargoInsuranceStart()) ? ""
						: vehicle.getCPV_CargoInsuranceStart());
		insurance_end_et
				.setText(!"null".equals(vehicle.getCPV_CargoInsuranceEnd()) ? vehicle
						.getCPV_CargoInsuranceEnd() : "");

		// An audited record makes every field non-focusable, so it can be viewed but not edited.
		if ("1".equals(userInfo.vehicle.getCPV_Audit())) {
			driver_name_et.setFocusable(false);
			driver_license_num_et.setFocusable(false);
			driver_zgz_et.setFocusable(false);
			driver_id_et.setFocusable(false);
			driver_phone_et.setFocusable(false);

			insurance_num_et.setFocusable(false);
			insurance_account_et.setFocusable(false);
			insurance_start_et.setFocusable(false);
			insurance_end_et.setFocusable(false);
		}

		data_perfect_three_last.setOnClickListener(this);
		data_perfect_three_next.setOnClickListener(this);
		data_perfect_three_last.setText("上一步");
		data_perfect_three_next.setText("下一步");
	}

	private Runnable subRunnable = new Runnable() {
		public void run() {
			// Gives the worker thread a Looper, which the Toast in the offline branch needs in
			// order to be created on this thread.
			Looper.prepare();
			// Start is posted before the network check, so the dialog appears even when offline.
			// In that case the else branch hides it from here.
			mhandler.sendEmptyMessage(Start);
			if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String update = simpleDateFormat.format(new Date());
				HashMap<String, Object> rpc = new HashMap<String, Object>();

				// A JSON array holding one object, the entire vehicle bean, not only the fields
				// from this screen.
				String json ="["
					+ JsonHelper.toJSON(vehicle).toString()
					+ "]";

				// 校验串由提交的 json 与提交时间拼接生成
				String verifyStr = Webservice.getVerCode(json + update);

				rpc.put("json",json);
				rpc.put("update", update);
				rpc.put("verifyStr", verifyStr);

				String submit = Webservice.getData(Params.SERVER
						+ "interface/Login.asmx", "http://tempuri.org/",
						"UpdateDriverInfo2", rpc);
				// "1" means success: the submitted JSON is logged against the driver's phone, then
				// Submit moves on. "6" (record already audited) and "7" (tractor number bound to
				// another account) get their own messages.
				if ("1".equals(submit)) {
					Webservice.addLog("手机app修改信息",
							json, userInfo.vehicle.getCPV_DriverPhone());
					mhandler.sendEmptyMessage(Submit);
				} else if ("6".equals(submit)) {
					ErrorCode = "车辆信息已审核，不能修改资料！";
					mhandler.sendEmptyMessage(Error);
				} else if ("7".equals(submit)) {
					ErrorCode = "车头号已经与其他账号绑定！";
					mhandler.sendEmptyMessage(Error);

				} else {
					// Any other reply is shown with the raw reply text appended.
					ErrorCode = "提交失败！错误码：" + submit;
					mhandler.sendEmptyMessage(Error);
				}
			}else {
				Toast.makeText(getApplicationContext(), "请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
				UIHelper.hideDialogForLoading();
			}
		}
	};
}
