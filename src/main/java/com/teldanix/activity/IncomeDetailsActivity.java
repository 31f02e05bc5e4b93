/*
 * Shows order counts and income for the week, month, quarter and year for the vehicle held in
 * MyApplication. onCreate binds the views and starts a worker thread that runs getdataRunnable.
 * That runnable sends the head number, the current time and a verify code to the order statistics
 * service. A reply containing '#' is stored in resultData and a success message goes to mhandler,
 * which splits the reply and appends each value to its view. The detail button opens
 * MonthDetailActivity, and the back key sets result code 7022.
 */
package com.teldanix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.data.ActivityCollector;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.ToastUtil;
import com.teldanix.view.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 收入明细
 */
public class IncomeDetailsActivity extends BaseActivity {

	private Intent intent = null;
	private Handler mUIHandler = new Handler();
	private MyApplication userInfo;
	private TextView month_income = null;
	private TextView month_num = null;

	private TextView quarter_income = null;
	private TextView quarter_num = null;

	private TextView week_income = null;
	private TextView week_num = null;

	private TextView year_income = null;
	private TextView year_num = null;

	/**
	 * Raw statistics reply. The worker thread writes it before sending the success message, and
	 * only mhandler reads it.
	 */
	private String resultData;
	private void initResource() {
		((TextView) findViewById(R.id.title_textview)).setText("收入明细");
		week_num = (TextView) findViewById(R.id.week_num);
		week_income = (TextView) findViewById(R.id.week_income);
		month_num = (TextView) findViewById(R.id.month_num);
		month_income = (TextView) findViewById(R.id.month_income);
		quarter_num = (TextView) findViewById(R.id.quarter_num);
		quarter_income = (TextView) findViewById(R.id.quarter_income);
		year_num = (TextView) findViewById(R.id.year_num);
		year_income = (TextView) findViewById(R.id.year_income);
		((Button)findViewById(R.id.month_detail_btn)).setOnClickListener(this);
	}
	protected final int success = 1;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * the views.
	 */
	Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				//详细情况需要截取字符串
				week_num.setText(week_num.getText().toString()+resultData.split("#")[0].split("\\|")[0]);
				week_income.setText(week_income.getText().toString()+resultData.split("#")[0].split("\\|")[1]);
				month_num.setText(month_num.getText().toString()+resultData.split("#")[1].split("\\|")[0]);
				month_income.setText(month_income.getText().toString()+resultData.split("#")[1].split("\\|")[1]);
				quarter_num.setText(quarter_num.getText().toString()+resultData.split("#")[2].split("\\|")[0]);
				quarter_income.setText(quarter_income.getText().toString()+resultData.split("#")[2].split("\\|")[1]);
				year_num.setText(year_num.getText().toString()+resultData.split("#")[3].split("\\|")[0]);
				year_income.setText(year_income.getText().toString()+resultData.split("#")[3].split("\\|")[1]);
				break;
			}
		}
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.month_detail_btn:
				Intent intent=new Intent(this,MonthDetailActivity.class);
				startActivityForResult(intent, 0);
				break;
			
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the worker thread can read the current vehicle's head number.
		userInfo=(MyApplication) this.getApplicationContext();
		setContentView(R.layout.activity_incomedetails);
		initResource();
		// Network work runs off the main thread, and results come back through mhandler.
		new Thread(getdataRunnable).start();
	}

	public void findViews() {
	}

	public void setContentView() {
	}

	public void showContent() {
	}

	//从接口获取收入统计数据
	private Runnable getdataRunnable = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread a looper, which Toast.makeText needs when it is called
			// here.
			Looper.prepare();
			ConnectivityManager connectivityManager = (ConnectivityManager) IncomeDetailsActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean res = false;
			res = Webservice.NetWorkStatus(connectivityManager);
			if(res){
				// One timestamp is used both as the update parameter and inside the verify string,
				// so the two values always match.
				SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String curDateTime = dfs.format(new java.util.Date());
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("head", userInfo.vehicle.getCPV_HeadNumber());
				params.put("update",curDateTime);
				params.put("verifyStr",Webservice.getVerCode(userInfo.vehicle.getCPV_HeadNumber()+curDateTime));
				String Response = Webservice.getData(Params.SERVER + "interface/Order.asmx",
						"http://tempuri.org/", "OrderStatistics", params);
				// A reply without '#' is treated as an error code and shown in a toast, and the
				// views keep their existing text.
				if(Response.contains("#")){
					resultData = Response;
					mhandler.sendEmptyMessage(success);
				}else{
					ToastUtil.text("获取失败，code:"+Response);
				}
			}else{
				Toast.makeText(getApplicationContext(),
						"请开启网络连接,否则影响使用！", Toast.LENGTH_SHORT).show();
				UIHelper.hideDialogForLoading();
			}
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// Only the first back press, not key repeats, sets result 7022 and removes this activity
		// from ActivityCollector. super.onKeyDown then handles the back key as normal.
		if(keyCode ==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			setResult(7022,intent=new Intent(IncomeDetailsActivity.this, MainActivity.class));

			ActivityCollector.removeActivity(IncomeDetailsActivity.this);
		}
		return super.onKeyDown(keyCode, event);

	}

}
