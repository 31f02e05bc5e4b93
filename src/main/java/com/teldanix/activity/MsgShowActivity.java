/*
 * Shows one message from the title, time and content extras, with content rendered as HTML. Both
 * the hidden back button and the back key send the action.refreshMsglist and action.refreshMsg
 * broadcasts, then finish the activity.
 */
package com.teldanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldanix.R;

public class MsgShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_show_activity);
		TextView text = ((TextView) findViewById(R.id.title_textview));
		text.setText("消息详情");
		Button btn_back= (Button) findViewById(R.id.back_btn);
		// GONE hides the button, so its click handler runs only if the button is made visible
		// again.
		btn_back.setVisibility(btn_back.GONE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setAction("action.refreshMsglist");   
				MsgShowActivity.this.sendBroadcast(intent);
				Intent intent2=new Intent();
				intent2.setAction("action.refreshMsg");
				sendBroadcast(intent2);
				MsgShowActivity.this.finish();
			}
		});
		Intent intent=getIntent();
		String title=intent.getStringExtra("title");
		String time =intent.getStringExtra("time");
		String content =intent.getStringExtra("content");
		text=(TextView)findViewById(R.id.title);
		text.setText(title);
		text=(TextView)findViewById(R.id.time);
		text.setText(time);
		text=(TextView)findViewById(R.id.content);
		// Html.fromHtml turns the HTML markup in content into styled text.
		text.setText(Html.fromHtml(content));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent=new Intent();
				intent.setAction("action.refreshMsglist");   
				sendBroadcast(intent);	
				Intent intent2=new Intent();
				intent2.setAction("action.refreshMsg");
				sendBroadcast(intent2);
				MsgShowActivity.this.finish();
	        }
				   
		// false is returned for every key, including the back key after the activity has finished.
		return false;
		
	}
}
