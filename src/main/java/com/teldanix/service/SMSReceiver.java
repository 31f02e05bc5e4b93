package com.teldanix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered by LoginActivity for incoming SMS. When the login code SMS arrives
 * ("您的登录验证码为：123456"), it broadcasts "action.loginchecked" with the code in extra "dac".
 */
public class SMSReceiver extends BroadcastReceiver {

	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	// Only the login code; the registration and reset SMS carry other codes.
	private static final Pattern LOGIN_CODE = Pattern.compile("登录验证码[^0-9]*([0-9]+)");

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_SMS_RECEIVER.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// The parts of a long SMS arrive together.
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		Matcher matcher = LOGIN_CODE.matcher(body);
		if (matcher.find()) {
			Intent checked = new Intent("action.loginchecked");
			checked.setPackage(context.getPackageName());
			checked.putExtra("dac", matcher.group(1));
			context.sendBroadcast(checked);
		}
	}
}
