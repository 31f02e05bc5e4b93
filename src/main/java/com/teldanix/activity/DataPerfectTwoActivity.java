/*
 * Second step of the profile form. It shows and edits the trailer details held on the
 * application-wide vehicle bean, then sends the whole bean to the server. initResource fills the
 * fields from MyApplication.vehicle and locks them for an audited record. onClick checks the
 * fields in order and runs subRunnable on a worker thread, which posts Start, Error or Submit to
 * mhandler. Submit opens DataPerfectThreeActivity, while Back or any other click opens
 * DataPerfectOneActivity, and both paths finish this screen.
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
 * 完善资料之挂车信息
 * 
 */
public class DataPerfectTwoActivity extends BaseActivity {

	private String TAG = "DataPerfectOneActivity";

	private Intent intent = null;

	private Map<String, Object> submitMap = new HashMap<String, Object>();
	private MyApplication userInfo;
	private int intent_flag;

	private Button data_perfect_two_last;
	private Button data_perfect_two_next;

	private EditText trailer_car_name_et, trailer_car_num_et,
			trailer_car_load_et, trailer_car_cj_et, trailer_car_date_et,
			trailer_car_xcz_et, trailer_car_bx_et;
	/**
	 * After initResource this is the same object as userInfo.vehicle, so the setters in onClick
	 * change the shared bean immediately.
	 */
	private VehicleBean vehicle;
	/**
	 * Message codes for mhandler: Start shows the loading dialog, Error toasts ErrorCode, and
	 * Submit opens the next step.
	 */
	private final int Start = 0;
	private final int Submit = 4;
	private final int Error = 6;
	/**
	 * The worker thread sets this before posting Error, and the handler reads it on the main
	 * thread.
	 */
	protected String ErrorCode;
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Start:
				UIHelper.showDialogForLoading(DataPerfectTwoActivity.this,
						"正在提交...", true);
				break;
			case Error:
				UIHelper.hideDialogForLoading();
				Toast.makeText(getApplicationContext(), "" + ErrorCode,
						Toast.LENGTH_SHORT).show();
				break;
			case Submit:
				UIHelper.hideDialogForLoading();

				// Assigns the bean it already refers to; the third step reads the same object.
				userInfo.vehicle = vehicle;
				Intent intent = new Intent(DataPerfectTwoActivity.this,
						DataPerfectThreeActivity.class);
				startActivityForResult(intent, 0);
				DataPerfectTwoActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Total-mass input, checked last in onClick.
	 */
	private EditText totalmass_et;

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
		// Only the first key-down of a press navigates back, which keeps a held key from repeating
		// the move; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backDismiss();
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.data_perfect_two_next:
			// 提交数据
			if ("1".equals(userInfo.vehicle.getCPV_Audit())) {
				mhandler.sendEmptyMessage(Submit);
			} else {

				// Seven fields are checked in this order, and the first blank one stops with its
				// prompt. Each passing value is already written to the shared bean, so earlier
				// edits persist even when a later field is blank. The trailer-insurance field is
				// shown but neither checked nor written.
				if (!"".equals(trailer_car_name_et.getText().toString().trim())) {
					vehicle.setCPV_TrailerName(trailer_car_name_et.getText()
							.toString().trim());
					if (!"".equals(trailer_car_num_et.getText().toString()
							.trim())) {
						vehicle.setCPV_TrailerNumber(trailer_car_num_et.getText()
								.toString().trim());
						if (!"".equals(trailer_car_load_et.getText().toString()
								.trim())) {
							vehicle.setCPV_TrailerLoad(trailer_car_load_et
									.getText().toString().trim());
							if (!"".equals(trailer_car_cj_et.getText().toString()
									.trim())) {
								vehicle.setCPV_TFNumber(trailer_car_cj_et.getText()
										.toString().trim());
								if (!"".equals(trailer_car_date_et.getText()
										.toString().trim())) {
									vehicle.setCPV_TPDae(trailer_car_date_et
											.getText().toString().trim());
									if (!"".equals(trailer_car_xcz_et.getText()
											.toString().trim())) {
										vehicle.setCPV_TDLicense(trailer_car_xcz_et
												.getText().toString().trim());

										if (!"".equals(totalmass_et.getText()
												.toString().trim())) {
											vehicle.setCPV_Totalmass(totalmass_et
													.getText().toString().trim());

											// This point is reached only when all seven checked
											// fields are non-blank after trimming.
											new Thread(subRunnable).start();

										} else {
											ToastUtil.text("请输入车辆总质量！");
										}
									} else {
										ToastUtil.text("请输入行车证号！");
									}
								} else {
									ToastUtil.text("请输入挂车生产日期！");
								}
							} else {
								ToastUtil.text("请输入挂车车架号！");
							}
						} else {
							ToastUtil.text("请输入挂车载重吨位！");
						}
					} else {
						ToastUtil.text("请输入挂车车牌号！");
					}
				} else {
					ToastUtil.text("请输入挂车名称！");
				}

			}
			break;
		// Any other view routed here, such as the previous-step button, goes back.
		default:
			backDismiss();
			break;
		}
	}

	/**
	 * Opens the first step and finishes this one.
	 */
	private void backDismiss() {
		Intent intent = new Intent(DataPerfectTwoActivity.this,
				DataPerfectOneActivity.class);
		startActivityForResult(intent, 0);
		DataPerfectTwoActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_perfect_two);
		userInfo = (MyApplication) getApplicationContext();

		initResource();
	}

	private void initResource() {
		// Adds this screen to the shared activity list used to close the form flow as a group.
		ActivityCollector.activitie1.add(this);
		intent = this.getIntent();
		this.intent_flag = intent.getIntExtra("param", 0);

		TextView mTitle = (TextView) this.findViewById(R.id.title_textview);
		mTitle.setText(R.string.title_activity_data_perfect_two);

		trailer_car_name_et = (EditText) this
				.findViewById(R.id.trailer_car_name_et);
		trailer_car_num_et = (EditText) this
				.findViewById(R.id.trailer_car_num_et);
		trailer_car_load_et = (EditText) this
				.findViewById(R.id.trailer_car_load_et);
		trailer_car_cj_et = (EditText) this.findViewById(R.id.trailer_car_cj_et);
		trailer_car_date_et = (EditText) this
				.findViewById(R.id.trailer_car_date_et);
		trailer_car_xcz_et = (EditText) this
				.findViewById(R.id.trailer_car_xcz_et);

		trailer_car_bx_et = (EditText) this.findViewById(R.id.trailer_car_bx_et);
		totalmass_et = (EditText) this.findViewById(R.id.totalmass_et);

		data_perfect_two_last = (Button) this
				.findViewById(R.id.data_perfect_two_last);
		data_perfect_two_next = (Button) this
				.findViewById(R.id.data_perfect_two_next);

		// The bean stores absent values as the text "null", and each field turns that into an
		// empty string.
		vehicle = userInfo.vehicle;
		trailer_car_name_et
				.setText("null".equals(vehicle.getCPV_TrailerName()) ? ""
						: vehicle.getCPV_TrailerName());
		trailer_car_num_et.setText("null".equals(vehicle.getCPV_TrailerNumber()) ? ""
				: vehicle.getCPV_TrailerNumber());
		trailer_car_load_et.setText("null".equals(vehicle.getCPV_TrailerLoad()) ? ""
				: vehicle.getCPV_TrailerLoad());
		trailer_car_cj_et.setText("null".equals(vehicle.getCPV_TFNumber()) ? ""
				: vehicle.getCPV_TFNumber());
		// 生产日期只保留 "T" 之前的日期部分
		trailer_car_date_et
				.setText("null".equals(vehicle.getCPV_TPDae()) ? ""
						: vehicle.getCPV_TPDae().split("T")[0]);
		trailer_car_xcz_et.setText("null".equals(vehicle.getCPV_TDLicense()) ? ""
				: vehicle.getCPV_TDLicense());
		trailer_car_bx_et.setText("null".equals(vehicle.getCPV_TInsurance()) ? ""
				: vehicle.getCPV_TInsurance());
		totalmass_et.setText(!"null".equals(vehicle.getCPV_Totalmass()) ? vehicle
				.getCPV_Totalmass() : "");

		// An audited record leaves every field non-focusable and therefore read-only.
		if ("1".equals(userInfo.vehicle.getCPV_Audit())) {
			trailer_car_name_et.setFocusable(false);
			trailer_car_num_et.setFocusable(false);
			trailer_car_load_et.setFocusable(false);
			trailer_car_cj_et.setFocusable(false);
			trailer_car_date_et.setFocusable(false);
			trailer_car_xcz_et.setFocusable(false);
			trailer_car_bx_et.setFocusable(false);
			totalmass_et.setFocusable(false);
		}

		data_perfect_two_last.setOnClickListener(this);
		data_perfect_two_next.setOnClickListener(this);
		data_perfect_two_last.setText("上一步");
		data_perfect_two_next.setText("下一步");
	}

	private Runnable subRunnable = new Runnable() {
		public void run() {
			// Prepares a Looper on the worker thread, which the Toast in the offline branch needs.
			Looper.prepare();
			// The dialog is requested before the network check. When offline, the else branch
			// hides it from this thread.
			mhandler.sendEmptyMessage(Start);
			if (Webservice.NetWorkStatus((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String update = simpleDateFormat.format(new Date());
				HashMap<String, Object> rpc = new HashMap<String, Object>();

				// One-element JSON array holding the whole vehicle bean, so fields from the other
				// steps are resent too.
				String json ="["
					+ JsonHelper.toJSON(vehicle).toString()
					+ "]";

				// 校验串由提交的 json 与提交时间拼接生成
				String verifyStr = Webservice.getVerCode(json + update);

				rpc.put("json",json);
				rpc.put("update", update);
				rpc.put("verifyStr", verifyStr);

				// This uses the same service method as the third step, and the reply is a short
				// status string.
				String submit = Webservice.getData(Params.SERVER
						+ "interface/Login.asmx", "http://tempuri.org/",
						"UpdateDriverInfo2", rpc);
				// "1" logs the submitted JSON under the driver's phone and advances. "6" and "7"
				// map to the already-audited and tractor-number-bound messages.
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
