package backoffice;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the account side of the company's web service (interface/login.asmx, Interface/Message.asmx,
 * interface/GPS.asmx): drivers and their vehicle data, SMS outbox, login codes, messages, GPS, log, bank cards,
 * version. Every method takes the request's parameters by name and returns the MethodResult text.
 */
final class Accounts {
	/** VehicleBean's text properties, in the bean's order (the driver's record and the login reply's keys). */
	static final List<String> VEHICLE_KEYS = Arrays.asList("CPV_TransportLicense", "CPV_BusinessLicense",
			"CPV_GabariteLength", "CPV_GabariteWidth", "CPV_GabariteHeight", "CPV_Totalmass",
			"CPV_TransportLicenseNumber", "CPV_Color", "CPV_BusinessLicenseNumber", "CPV_RoadLicenseNumber",
			"CPV_CargoInsurance", "CPV_CargoInsuranceNumber", "CPV_CargoInsuranceAmount", "CPV_CargoInsuranceStart",
			"CPV_CargoInsuranceEnd", "DAC", "CPV_Star", "CPV_StarScore", "CPV_Token", "CPV_Password", "CPV_ID",
			"CPV_HeadNumber", "CPV_ComName", "CPV_HeadName", "CPV_HeadEngine", "CPV_HeadTraction", "CPV_HPDae",
			"CPV_HDLicense", "CPV_HeadInsurance", "CPV_TrailerNumber", "CPV_TrailerName", "CPV_TFNumber",
			"CPV_TrailerLoad", "CPV_TPDae", "CPV_TDLicense", "CPV_TInsurance", "CPV_DriverName", "CPV_DriverCode",
			"CPV_DQCode", "CPV_DriverID", "CPV_DriverPhone", "CPV_DLicenceP", "CPV_HLicenseP", "CPV_TLicenseP",
			"CPV_QCodeP", "CPV_RoadPermitP", "CPV_IDP", "CPV_HPolicyP", "CPV_TPolicyP", "CPV_RegisterDate",
			"CPV_Audit", "CPV_AuditExplain", "CPV_AuditPerson", "CPV_Evaluate", "CPV_IsDisplay", "DACHash");
	/** Keys the driver's own UpdateDriverInfo2 may not change (the server's and the staff's). */
	private static final Set<String> SERVER_KEYS = new HashSet<>(Arrays.asList("DAC", "DACHash", "CPV_Star",
			"CPV_StarScore", "CPV_Token", "CPV_Password", "CPV_ID", "CPV_DriverPhone", "CPV_RegisterDate", "CPV_Audit",
			"CPV_AuditExplain", "CPV_AuditPerson", "CPV_Evaluate", "CPV_IsDisplay"));

	static final class Driver {
		final Map<String, String> v = new LinkedHashMap<>();
		String loginCode, loginHash, resetCode, resetHash;
		boolean eSign;
		final List<Map<String, String>> cards = new ArrayList<>();

		String phone() {
			return v.get("CPV_DriverPhone");
		}

		String head() {
			return v.get("CPV_HeadNumber");
		}
	}

	private final BackOffice office;
	private final SecureRandom random = new SecureRandom();
	final Map<String, Driver> drivers = new LinkedHashMap<>();
	private final Set<String> registering = new HashSet<>();
	private final Map<String, List<String>> outbox = new LinkedHashMap<>();
	private final List<Map<String, String>> log = new ArrayList<>();
	private final List<Map<String, String>> gps = new ArrayList<>();
	final Map<String, Map<String, String>> notices = new LinkedHashMap<>();
	private final Map<String, Set<String>> reads = new LinkedHashMap<>();
	private final Map<String, Object> version = new LinkedHashMap<>();
	private int nextId = 1;

	Accounts(BackOffice office) {
		this.office = office;
		version.put("VersionCode", 1);
		version.put("VersionName", "1.0");
		version.put("DownloadUrl", "");
		version.put("Description", "");
	}

	private static String p(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** True when the parameter {@code key} is getVerCode of the concatenated parameters. */
	static boolean signed(Map<String, String> p, String key, String... parts) {
		StringBuilder b = new StringBuilder();
		for (String part : parts)
			b.append(p(p, part));
		return Wire.md5(b.toString()).equals(p(p, key));
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	void sms(String phone, String text) {
		outbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
	}

	Driver byHead(String head) {
		if (head == null || head.isEmpty())
			return null;
		for (Driver d : drivers.values())
			if (head.equals(d.head()))
				return d;
		return null;
	}

	/** Pushes a text to the driver's push identity (derived from his phone). */
	boolean push(Driver d, String text) {
		return office.push.push(Wire.pushId(d.phone()), text);
	}

	/** The SOAP methods of this side; null when the method is not one of them. */
	String call(String m, Map<String, String> p) {
		switch (m) {
		case "sendSMS": {
			if (!signed(p, "verStr", "PhoneNO", "SMSContent"))
				return "2";
			if (drivers.containsKey(p(p, "PhoneNO")))
				return "995";
			sms(p(p, "PhoneNO"), p(p, "SMSContent"));
			registering.add(p(p, "PhoneNO"));
			return "00";
		}
		case "AddUser": {
			String phone = p(p, "userid");
			if (!signed(p, "verStr", "userid", "pwd"))
				return "2";
			if (drivers.containsKey(phone))
				return "995";
			if (!registering.remove(phone) || p(p, "pwd").isEmpty())
				return "3";
			Driver d = new Driver();
			for (String k : VEHICLE_KEYS)
				d.v.put(k, "");
			d.v.put("CPV_ID", String.valueOf(nextId++));
			d.v.put("CPV_DriverPhone", phone);
			d.v.put("CPV_Password", p(p, "pwd"));
			d.v.put("CPV_Token", Wire.md5(phone + random.nextLong()));
			d.v.put("CPV_RegisterDate", Wire.now());
			d.v.put("CPV_Audit", "0");
			d.v.put("CPV_IsDisplay", "1");
			drivers.put(phone, d);
			return "1";
		}
		case "VerLogin2": {
			if (!signed(p, "verStr", "name", "pwd"))
				return "2";
			Driver d = drivers.get(p(p, "name"));
			if (d == null || !d.v.get("CPV_Password").equals(p(p, "pwd")))
				return "995";
			d.loginCode = digits(6);
			d.loginHash = Wire.md5(d.phone() + d.loginCode);
			sms(d.phone(), "您的登录验证码为：" + d.loginCode);
			Map<String, Object> j = vehicle(d);
			j.put("DACHash", d.loginHash);
			return Wire.json(j);
		}
		case "Device2": {
			if (!signed(p, "verStr", "name", "dac", "hash", "device"))
				return "2";
			Driver d = drivers.get(p(p, "name"));
			if (d == null || d.loginCode == null || !d.loginCode.equals(p(p, "dac")) || !d.loginHash.equals(p(p, "hash")))
				return "995";
			d.loginCode = null;
			return "200";
		}
		case "ForgetPwd2SendSMS2": {
			if (!signed(p, "verifyStr", "phone", "update"))
				return "2";
			Driver d = drivers.get(p(p, "phone"));
			if (d == null)
				return "4";
			d.resetCode = digits(6);
			d.resetHash = Wire.md5(d.phone() + d.resetCode);
			sms(d.phone(), "验证码：" + d.resetCode + "，用于找回密码，请勿泄露");
			return d.resetHash;
		}
		case "ForgetPwd2Update2": {
			if (!signed(p, "verifyStr", "phone", "smsCode", "hash", "update"))
				return "2";
			Driver d = drivers.get(p(p, "phone"));
			if (d == null)
				return "4";
			if (d.resetCode == null || !d.resetCode.equals(p(p, "smsCode")) || !d.resetHash.equals(p(p, "hash")))
				return "3";
			String pwd = "" + (char) ('a' + random.nextInt(26)) + (char) ('a' + random.nextInt(26)) + digits(6);
			d.v.put("CPV_Password", pwd);
			d.resetCode = null;
			sms(d.phone(), "您的新密码为：" + pwd + "，请登录后及时修改");
			return "1";
		}
		case "UpdateDriverInfo2": {
			if (!signed(p, "verifyStr", "json", "update"))
				return "2";
			Map<?, ?> j;
			try {
				j = (Map<?, ?>) ((List<?>) Wire.parseJson(p(p, "json"))).get(0);
			} catch (RuntimeException e) {
				return "0";
			}
			Driver d = drivers.get(String.valueOf(j.get("CPV_DriverPhone")));
			if (d == null)
				return "4";
			if ("1".equals(d.v.get("CPV_Audit")))
				return "6";
			Object head = j.get("CPV_HeadNumber");
			Driver other = byHead(head == null ? "" : head.toString());
			if (other != null && other != d)
				return "7";
			for (String k : VEHICLE_KEYS)
				if (!SERVER_KEYS.contains(k) && j.containsKey(k))
					d.v.put(k, j.get(k) == null ? "" : j.get(k).toString());
			d.v.put("CPV_Audit", "0");
			d.v.put("CPV_AuditExplain", "");
			return "1";
		}
		case "UpdatePwd": {
			if (!signed(p, "verifyStr", "phone", "newPwd", "oldPwd", "update"))
				return "2";
			Driver d = drivers.get(p(p, "phone"));
			if (d == null || p(p, "newPwd").isEmpty())
				return "4";
			if (!d.v.get("CPV_Password").equals(p(p, "oldPwd")))
				return "3";
			d.v.put("CPV_Password", p(p, "newPwd"));
			return "1";
		}
		case "UpdatePhone": {
			if (!signed(p, "verifyStr", "oldPhone", "newPhone", "update"))
				return "2";
			String np = p(p, "newPhone");
			if (drivers.containsKey(np))
				return "6";
			Driver d = drivers.remove(p(p, "oldPhone"));
			if (d == null || np.isEmpty())
				return "3";
			d.v.put("CPV_DriverPhone", np);
			drivers.put(np, d);
			return "1";
		}
		case "SendVerifyCode": {
			if (!signed(p, "verifyStr", "phone", "content", "update"))
				return "2";
			if (!drivers.containsKey(p(p, "phone")))
				return "4";
			sms(p(p, "phone"), p(p, "content"));
			return "00";
		}
		case "CheckESignStatus": {
			Driver d = drivers.get(p(p, "name"));
			if (d == null)
				return "4";
			if (d.eSign)
				return "1";
			return "loginName=" + d.phone() + "&name=" + URLEncoder.encode(d.v.get("CPV_DriverName"), StandardCharsets.UTF_8)
					+ "&idCard=" + d.v.get("CPV_DriverID");
		}
		case "AddLog": {
			Map<String, String> e = new LinkedHashMap<>();
			e.put("time", Wire.now());
			e.put("phone", p(p, "phone"));
			e.put("title", p(p, "title"));
			e.put("content", p(p, "content"));
			log.add(e);
			return "1";
		}
		case "GetVersion":
			return Wire.json(version);
		case "GetBankCards": {
			Driver d = drivers.get(p(p, "phone"));
			return Wire.json(d == null ? new ArrayList<>() : d.cards);
		}
		case "Read": {
			if (!signed(p, "verifycode", "type", "phone", "id", "uploaddate"))
				return "2";
			if (!notices.containsKey(p(p, "id")))
				return "0";
			reads.computeIfAbsent(p(p, "id"), k -> new HashSet<>()).add(p(p, "phone"));
			return "1";
		}
		case "UploadGPS": {
			if (!signed(p, "verifycode", "lon", "lat", "head", "uploaddate"))
				return "2";
			if (byHead(p(p, "head")) == null)
				return "0";
			Map<String, String> e = new LinkedHashMap<>();
			for (String k : new String[] { "head", "lon", "lat", "uploaddate" })
				e.put(k, p(p, k));
			gps.add(e);
			return "004";
		}
		default:
			return null;
		}
	}

	/** The driver's data as the login reply gives it: VehicleBean's properties plus UserBean's few. */
	Map<String, Object> vehicle(Driver d) {
		Map<String, Object> j = new LinkedHashMap<>(d.v);
		int[] r = office.orders.ratings(d.head());
		double score = r[1] == 0 ? 5.0 : (double) r[2] / r[1];
		j.put("CPV_StarScore", String.format("%.1f", score));
		j.put("CPV_Star", "一二三四五".charAt((int) Math.max(1, Math.round(score)) - 1) + "星");
		j.put("OrderCount", r[0]);
		j.put("RateCount", r[1]);
		j.put("FavorableRate", r[1] == 0 ? 100.0f : 100.0f * r[3] / r[1]);
		j.put("UserName", d.v.get("CPV_DriverName"));
		j.put("PhoneNum", d.phone());
		j.put("UserCar", d.head());
		return j;
	}

	/** The staff's side of the accounts; null when the action is not one of them. */
	String admin(String a, Map<String, String> q) {
		switch (a) {
		case "audit": {
			Driver d = drivers.get(p(q, "phone"));
			if (d == null)
				throw new IllegalArgumentException("no driver with phone " + p(q, "phone"));
			boolean pass = "pass".equals(p(q, "result"));
			String text = pass ? "您的车辆信息审核已通过！" : "您的车辆信息审核未通过，原因：" + p(q, "reason");
			d.v.put("CPV_Audit", pass ? "1" : "2");
			d.v.put("CPV_AuditExplain", pass ? "" : p(q, "reason"));
			d.v.put("CPV_AuditPerson", "admin");
			push(d, text.replace('#', '＃') + "#audit");
			return d.v.get("CPV_Audit");
		}
		case "message": {
			String text = p(q, "title").replace('#', '＃') + "#" + p(q, "detail").replace('#', '＃') + "#message";
			if (p(q, "phone").isEmpty())
				return String.valueOf(office.push.pushAll(text));
			Driver d = drivers.get(p(q, "phone"));
			if (d == null)
				throw new IllegalArgumentException("no driver with phone " + p(q, "phone"));
			return push(d, text) ? "sent" : "queued";
		}
		case "announcement": {
			String id = String.valueOf(notices.size() + 1);
			Map<String, String> n = new LinkedHashMap<>();
			n.put("id", id);
			n.put("title", p(q, "title"));
			n.put("detail", p(q, "detail"));
			n.put("time", Wire.now());
			notices.put(id, n);
			office.push.pushAll(n.get("title").replace('#', '＃') + "#" + n.get("detail").replace('#', '＃') + "#netmessage#" + id);
			return id;
		}
		case "addBankCard": {
			Driver d = drivers.get(p(q, "phone"));
			if (d == null || p(q, "cardNo").length() < 4)
				throw new IllegalArgumentException("need phone of a driver and cardNo (4 digits at least)");
			Map<String, String> c = new LinkedHashMap<>();
			c.put("Bank_CardNo", p(q, "cardNo"));
			c.put("Bank_No", q.getOrDefault("bankNo", "01020000"));
			c.put("Bank_PersonName", q.getOrDefault("person", d.v.get("CPV_DriverName")));
			c.put("Bank_Name", q.getOrDefault("bankName", "中国工商银行"));
			c.put("Bank_Mob", q.getOrDefault("mob", d.phone()));
			d.cards.add(c);
			return String.valueOf(d.cards.size());
		}
		case "sms":
			return Wire.json(outbox.getOrDefault(p(q, "phone"), new ArrayList<>()));
		case "gps":
			return Wire.json(filter(gps, "head", p(q, "head")));
		case "log":
			return Wire.json(filter(log, "phone", p(q, "phone")));
		case "reads":
			return Wire.json(new ArrayList<>(reads.getOrDefault(p(q, "id"), new HashSet<>())));
		case "drivers": {
			List<Object> l = new ArrayList<>();
			for (Driver d : drivers.values())
				l.add(vehicle(d));
			return Wire.json(l);
		}
		case "version":
			if (q.containsKey("code"))
				version.put("VersionCode", Integer.valueOf(p(q, "code")));
			for (String[] k : new String[][] { { "name", "VersionName" }, { "url", "DownloadUrl" }, { "desc", "Description" } })
				if (q.containsKey(k[0]))
					version.put(k[1], p(q, k[0]));
			return Wire.json(version);
		default:
			return null;
		}
	}

	private static List<Map<String, String>> filter(List<Map<String, String>> l, String key, String value) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> e : l)
			if (value.isEmpty() || value.equals(e.get(key)))
				r.add(e);
		return r;
	}

	/** RegisterSign.aspx: opening it creates the driver's e-sign account. */
	String registerSign(Map<String, String> q) {
		Driver d = drivers.get(p(q, "loginName"));
		if (d == null)
			return null;
		d.eSign = true;
		return Wire.html("开通电子签名", "<p>" + Wire.escapeXml(d.v.get("CPV_DriverName").isEmpty() ? d.phone() : d.v.get("CPV_DriverName"))
				+ "，您的电子签名账号已开通。</p>");
	}

	/** apppages/contract.aspx: the driver's transport contract, found by his token. */
	String contract(Map<String, String> q) {
		for (Driver d : drivers.values())
			if (!p(q, "token").isEmpty() && p(q, "token").equals(d.v.get("CPV_Token")))
				return Wire.html("运输合同", "<p>承运司机：" + Wire.escapeXml(d.v.get("CPV_DriverName")) + "（" + d.phone() + "）</p><p>车头号："
						+ Wire.escapeXml(d.head()) + "</p><p>司机按平台订单约定的时间与费率完成集装箱运输，平台按约定结算运费。</p>");
		return null;
	}

	/** MsgShow.aspx: an announcement's page. */
	String msgShow(Map<String, String> q) {
		Map<String, String> n = notices.get(p(q, "id"));
		if (n == null)
			return null;
		return Wire.html(n.get("title"), "<p>" + Wire.escapeXml(n.get("time")) + "</p><p>" + Wire.escapeXml(n.get("detail")) + "</p>");
	}
}
