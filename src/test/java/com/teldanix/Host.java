package com.teldanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.teldanix.service.Params;
import com.teldanix.service.Webservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays on a device, done here for Robolectric: opens the launcher activity,
 * grants the permissions an activity asks for as a user would, creates the services and activities the app
 * starts, and runs the main looper while the app's worker threads do their work.
 */
public class Host {
	public static final List<Service> services = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Activity launch() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(launcher);
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			grantRequested(a);
			startServices();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ShadowActivity.PermissionsRequest answered;

	/** Answers "allow" to a pending permission request. */
	public static void grantRequested(Activity a) {
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		if (req == null || req == answered) {
			return;
		}
		answered = req;
		shadowOf(app()).grantPermissions(req.requestedPermissions);
		int[] results = new int[req.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
	}

	private static Application servicesApp;

	/** Creates each service that was started and hands it its start command. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		if (servicesApp != app()) {
			// a new test is a new app process: the last one's push clients go with it
			for (Service old : services) {
				try {
					java.lang.reflect.Field f = old.getClass().getDeclaredField("myTcpClient");
					f.setAccessible(true);
					if (f.get(old) != null) {
						((org.ddpush.im.v1.client.appuser.TCPClientBase) f.get(old)).stop();
					}
				} catch (ReflectiveOperationException e) {
					// not a push client's service
				}
			}
			services.clear();
			servicesApp = app();
		}
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			try {
				ComponentName cn = i.getComponent();
				Service s = null;
				for (Service old : services) {
					if (old.getClass().getName().equals(cn.getClassName())) {
						s = old;
					}
				}
				if (s == null) {
					s = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), i).create().get();
					services.add(s);
				}
				s.onStartCommand(i, 0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the app starts, and opens it. */
	public static Activity next() {
		final Intent[] started = new Intent[1];
		waitUntil(() -> {
			startServices();
			started[0] = shadowOf(app()).getNextStartedActivity();
			if (started[0] != null && started[0].getComponent() == null) {
				System.out.println("(outside the app: " + started[0] + ")");
				return false;
			}
			return started[0] != null;
		});
		return open(started[0]);
	}

	/** Turns the phone's network off: from now on the app finds no active network. */
	public static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The texts of the visible TextViews (buttons and fields included) under the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			out.add(t.length() > 0 ? t.toString() : h == null ? "" : "[" + h + "]");
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(k)));
			}
		}
		return out;
	}

	/** Starts the stand-in back office once for the test JVM (it outlives Robolectric's sandboxes). */
	public static void server() {
		if (System.getProperty("teldanix.backoffice.started") == null) {
			backoffice.BackOffice.start();
			System.setProperty("teldanix.backoffice.started", "1");
		}
	}

	/** The staff's side: {SERVER}admin/action?k=v&amp;... ; returns the reply text. */
	public static String admin(String action, String... kv) {
		try {
			StringBuilder q = new StringBuilder();
			for (int k = 0; k + 1 < kv.length; k += 2) {
				q.append(k == 0 ? "?" : "&").append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(Params.SERVER + "admin/" + action + q).openConnection();
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The last text the SMS gateway "sent" to the phone, "" when none. */
	public static String lastSms(String phone) {
		try {
			JSONArray a = new JSONArray(admin("sms", "phone", phone));
			return a.length() == 0 ? "" : a.getString(a.length() - 1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The phone's radio: an incoming SMS, broadcast as SMS_RECEIVED with a GSM deliver PDU (UCS2). */
	public static void deliverSms(String body) {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(new byte[]{0, 0x04, 5, (byte) 0x81, 0x01, 0x00, (byte) 0xF0, 0, 0x08});
			o.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
			byte[] ud = body.getBytes("UTF-16BE");
			o.write(ud.length);
			o.write(ud);
			Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
			sms.putExtra("pdus", new Object[]{o.toByteArray()});
			sms.putExtra("format", "3gpp");
			app().sendBroadcast(sms);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int phones = (int) (System.currentTimeMillis() % 10000000);

	/** A new driver registered on the server (sendSMS, AddUser) and, when audited, passed by the staff; its phone. */
	public static String driver(boolean audited) {
		server();
		String phone = "139" + String.format("%08d", ++phones % 100000000);
		String sm = "验证码：1234，用于平台司机车辆注册，请勿泄露";
		HashMap<String, String> m = new HashMap<>();
		m.put("PhoneNO", phone);
		m.put("SMSContent", sm);
		m.put("verStr", Webservice.getVerCode(phone + sm));
		Webservice.getData(Params.SERVER + "interface/login.asmx", "http://tempuri.org/", "sendSMS", m);
		m.clear();
		m.put("userid", phone);
		m.put("pwd", "abc123");
		m.put("verStr", Webservice.getVerCode(phone + "abc123"));
		if (!"1".equals(Webservice.getData(Params.SERVER + "interface/login.asmx", "http://tempuri.org/", "AddUser", m))) {
			throw new AssertionError("AddUser failed for " + phone);
		}
		if (audited) {
			admin("audit", "phone", phone, "result", "pass");
		}
		return phone;
	}

	/** The server's record of the driver with this phone; null when there is none. */
	public static JSONObject driver(String phone) throws Exception {
		JSONArray drivers = new JSONArray(admin("drivers"));
		for (int i = 0; i < drivers.length(); i++) {
			if (drivers.getJSONObject(i).getString("CPV_DriverPhone").equals(phone)) {
				return drivers.getJSONObject(i);
			}
		}
		return null;
	}

	/** Logs the driver in through LoginActivity (password "abc123", then the SMS login code); the main screen. */
	public static Activity login(String phone) {
		Activity login = open(new Intent(app(), com.teldanix.activity.LoginActivity.class));
		((TextView) login.findViewById(R.id.login_id_editText)).setText(phone);
		((TextView) login.findViewById(R.id.login_password_editText)).setText("abc123");
		login.findViewById(R.id.login_login_button).performClick();
		waitUntil(() -> lastSms(phone).contains("登录验证码"));
		deliverSms(lastSms(phone));
		return next();
	}
}
