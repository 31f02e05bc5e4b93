/*
 * Fetches the logged-in driver's bank cards from the GetBankCards web method on a background
 * thread and turns the JSON array into CardInfoBean objects. Back on the UI thread, it shows them
 * in the list or shows a failure toast. onCreate starts the thread only after the views are found,
 * because the UI callback writes to cardListView and emptyTv.
 */
package com.teldanix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
import com.teldanix.ada.CardItemAdapter;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.CardInfoBean;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the driver's bank cards (GetBankCards) with CardItemAdapter.
 */
public class CardInfoActivity extends BaseActivity {

	private ListView cardListView;
	private TextView emptyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info);
		((TextView) findViewById(R.id.title_textview)).setText("银行卡");
		findViewById(R.id.back_btn).setOnClickListener(this);
		cardListView = (ListView) findViewById(R.id.card_listview);
		emptyTv = (TextView) findViewById(R.id.card_empty_tv);
		new Thread(cardsRunnable).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	private Runnable cardsRunnable = new Runnable() {
		@Override
		public void run() {
			// The phone of the logged-in driver; after an auto-login only the prefs hold it.
			String phone = ((MyApplication) getApplicationContext()).loginphone;
			// An empty phone falls back to the "username" saved in the "survey" prefs, which is
			// itself "" when never saved.
			if (phone == null || phone.equals("")) {
				SharedPreferences preference = getSharedPreferences("survey", MODE_PRIVATE);
				phone = preference.getString("username", "");
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phone", phone);
			String json = Webservice.getData(Params.SERVER + "interface/login.asmx", "http://tempuri.org/", "GetBankCards", map);
			List<CardInfoBean> list = null;
			// getData returns "" on any failure, and the server may answer with non-array text;
			// both leave list null, so only a reply starting with "[" is parsed.
			if (json.startsWith("[")) {
				try {
					JSONArray array = new JSONArray(json);
					list = new ArrayList<CardInfoBean>();
					for (int i = 0; i < array.length(); i++) {
						CardInfoBean bean = new CardInfoBean();
						JsonHelper.toJavaBean(bean, array.getJSONObject(i).toString());
						list.add(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// One bad element discards the whole list, so a partial list is never shown.
					list = null;
				}
			}
			final List<CardInfoBean> cards = list;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (cards == null) {
						Toast.makeText(CardInfoActivity.this, "获取银行卡信息失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					cardListView.setAdapter(new CardItemAdapter(CardInfoActivity.this, cards, 1));
					// An empty array gives an empty list rather than null, so the adapter is set
					// and the empty-state text shows instead of the toast.
					emptyTv.setVisibility(cards.size() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}
	};
}
