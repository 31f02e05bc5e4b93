/*
 * Keeps every account record in memory: drivers keyed by phone, an SMS outbox per phone, log and
 * GPS entries, announcements and who read them. call answers the app's methods; most of them first
 * check that one parameter is Wire.md5 of the others joined, and return "2" when it is not. Some
 * calls must come in order, because each one spends a code or mark the earlier one left: sendSMS
 * before AddUser for the same phone, VerLogin2 before Device2 (its six-digit code works once), and
 * ForgetPwd2SendSMS2 before ForgetPwd2Update2. admin gives the staff audit, messaging,
 * announcement, bank-card and version actions, sends push texts through office.push with '#' as
 * the field separator, and lists what was recorded. registerSign, contract and msgShow build HTML
 * pages, or return null when the driver or announcement is unknown.
 */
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
		String loginCode;
		String loginHash;
		String resetCode;
		String resetHash;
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

	private static String p(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/** True when the parameter {@code key} is getVerCode of the concatenated parameters. */
	static boolean signed(Map<String, String> params, String key, String... parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(p(params, part));
		}
		return Wire.md5(joined.toString()).equals(p(params, key));
	}

	private String digits(int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(random.nextInt(10));
		}
		return text.toString();
	}

	void sms(String phone, String text) {
		outbox.computeIfAbsent(phone, key -> new ArrayList<>()).add(text);
	}

	Driver byHead(String head) {
		if (head == null || head.isEmpty()) {
			return null;
		}
		for (Driver driver : drivers.values()) {
			if (head.equals(driver.head())) {
				return driver;
			}
		}
		return null;
	}

	/** Pushes a text to the driver's push identity (derived from his phone). */
	boolean push(Driver driver, String text) {
		return office.push.push(Wire.pushId(driver.phone()), text);
	}

	/** The SOAP methods of this side; null when the method is not one of them. */
	String call(String method, Map<String, String> params) {
		switch (method) {
		case "sendSMS": {
			if (!signed(params, "verStr", "PhoneNO", "SMSContent")) {
				return "2";
			}
			if (drivers.containsKey(p(params, "PhoneNO"))) {
				return "995";
			}
			sms(p(params, "PhoneNO"), p(params, "SMSContent"));
			registering.add(p(params, "PhoneNO"));
			return "00";
		}
		case "AddUser": {
			String phone = p(params, "userid");
			if (!signed(params, "verStr", "userid", "pwd")) {
				return "2";
			}
			if (drivers.containsKey(phone)) {
				return "995";
			}
			if (!registering.remove(phone) || p(params, "pwd").isEmpty()) {
				return "3";
			}
			Driver driver = new Driver();
			for (String key : VEHICLE_KEYS) {
				driver.v.put(key, "");
			}
			driver.v.put("CPV_ID", String.valueOf(nextId++));
			driver.v.put("CPV_DriverPhone", phone);
			driver.v.put("CPV_Password", p(params, "pwd"));
			driver.v.put("CPV_Token", Wire.md5(phone + random.nextLong()));
			driver.v.put("CPV_RegisterDate", Wire.now());
			driver.v.put("CPV_Audit", "0");
			driver.v.put("CPV_IsDisplay", "1");
			drivers.put(phone, driver);
			return "1";
		}
		case "VerLogin2": {
			if (!signed(params, "verStr", "name", "pwd")) {
				return "2";
			}
			Driver driver = drivers.get(p(params, "name"));
			if (driver == null || !driver.v.get("CPV_Password").equals(p(params, "pwd"))) {
				return "995";
			}
			driver.loginCode = digits(6);
			driver.loginHash = Wire.md5(driver.phone() + driver.loginCode);
			sms(driver.phone(), "您的登录验证码为：" + driver.loginCode);
			Map<String, Object> reply = vehicle(driver);
			reply.put("DACHash", driver.loginHash);
			return Wire.json(reply);
		}
		case "Device2": {
			if (!signed(params, "verStr", "name", "dac", "hash", "device")) {
				return "2";
			}
			Driver driver = drivers.get(p(params, "name"));
			if (driver == null || driver.loginCode == null || !driver.loginCode.equals(p(params, "dac")) || !driver.loginHash.equals(p(params, "hash"))) {
				return "995";
			}
			driver.loginCode = null;
			return "200";
		}
		case "ForgetPwd2SendSMS2": {
			if (!signed(params, "verifyStr", "phone", "update")) {
				return "2";
			}
			Driver driver = drivers.get(p(params, "phone"));
			if (driver == null) {
				return "4";
			}
			driver.resetCode = digits(6);
			driver.resetHash = Wire.md5(driver.phone() + driver.resetCode);
			sms(driver.phone(), "验证码：" + driver.resetCode + "，用于找回密码，请勿泄露");
			return driver.resetHash;
		}
		case "ForgetPwd2Update2": {
			if (!signed(params, "verifyStr", "phone", "smsCode", "hash", "update")) {
				return "2";
			}
			Driver driver = drivers.get(p(params, "phone"));
			if (driver == null) {
				return "4";
			}
			if (driver.resetCode == null || !driver.resetCode.equals(p(params, "smsCode")) || !driver.resetHash.equals(p(params, "hash"))) {
				return "3";
			}
			String pwd = "" + (char) ('a' + random.nextInt(26)) + (char) ('a' + random.nextInt(26)) + digits(6);
			driver.v.put("CPV_Password", pwd);
			driver.resetCode = null;
			sms(driver.phone(), "您的新密码为：" + pwd + "，请登录后及时修改");
			return "1";
		}
		case "UpdateDriverInfo2": {
			if (!signed(params, "verifyStr", "json", "update")) {
				return "2";
			}
			Map<?, ?> record;
			try {
				record = (Map<?, ?>) ((List<?>) Wire.parseJson(p(params, "json"))).get(0);
			} catch (RuntimeException e) {
				return "0";
			}
			Driver driver = drivers.get(String.valueOf(record.get("CPV_DriverPhone")));
			if (driver == null) {
				return "4";
			}
			if ("1".equals(driver.v.get("CPV_Audit"))) {
				return "6";
			}
			Object head = record.get("CPV_HeadNumber");
			Driver other = byHead(head == null ? "" : head.toString());
			if (other != null && other != driver) {
				return "7";
			}
			for (String key : VEHICLE_KEYS) {
				if (!SERVER_KEYS.contains(key) && record.containsKey(key)) {
					driver.v.put(key, record.get(key) == null ? "" : record.get(key).toString());
				}
			}
			driver.v.put("CPV_Audit", "0");
			driver.v.put("CPV_AuditExplain", "");
			return "1";
		}
		case "UpdatePwd": {
			if (!signed(params, "verifyStr", "phone", "newPwd", "oldPwd", "update")) {
				return "2";
			}
			Driver driver = drivers.get(p(params, "phone"));
			if (driver == null || p(params, "newPwd").isEmpty()) {
				return "4";
			}
			if (!driver.v.get("CPV_Password").equals(p(params, "oldPwd"))) {
				return "3";
			}
			driver.v.put("CPV_Password", p(params, "newPwd"));
			return "1";
		}
		case "UpdatePhone": {
			if (!signed(params, "verifyStr", "oldPhone", "newPhone", "update")) {
				return "2";
			}
			String newPhone = p(params, "newPhone");
			if (drivers.containsKey(newPhone)) {
				return "6";
			}
			Driver driver = drivers.remove(p(params, "oldPhone"));
			if (driver == null || newPhone.isEmpty()) {
				return "3";
			}
			driver.v.put("CPV_DriverPhone", newPhone);
			drivers.put(newPhone, driver);
			return "1";
		}
		case "SendVerifyCode": {
			if (!signed(params, "verifyStr", "phone", "content", "update")) {
				return "2";
			}
			if (!drivers.containsKey(p(params, "phone"))) {
				return "4";
			}
			sms(p(params, "phone"), p(params, "content"));
			return "00";
		}
		case "CheckESignStatus": {
			Driver driver = drivers.get(p(params, "name"));
			if (driver == null) {
				return "4";
			}
			if (driver.eSign) {
				return "1";
			}
			return "loginName=" + driver.phone() + "&name=" + URLEncoder.encode(driver.v.get("CPV_DriverName"), StandardCharsets.UTF_8)
					+ "&idCard=" + driver.v.get("CPV_DriverID");
		}
		case "AddLog": {
			Map<String, String> entry = new LinkedHashMap<>();
			entry.put("time", Wire.now());
			entry.put("phone", p(params, "phone"));
			entry.put("title", p(params, "title"));
			entry.put("content", p(params, "content"));
			log.add(entry);
			return "1";
		}
		case "GetVersion":
			return Wire.json(version);
		case "GetBankCards": {
			Driver driver = drivers.get(p(params, "phone"));
			return Wire.json(driver == null ? new ArrayList<>() : driver.cards);
		}
		case "Read": {
			if (!signed(params, "verifycode", "type", "phone", "id", "uploaddate")) {
				return "2";
			}
			if (!notices.containsKey(p(params, "id"))) {
				return "0";
			}
			reads.computeIfAbsent(p(params, "id"), key -> new HashSet<>()).add(p(params, "phone"));
			return "1";
		}
		case "UploadGPS": {
			if (!signed(params, "verifycode", "lon", "lat", "head", "uploaddate")) {
				return "2";
			}
			if (byHead(p(params, "head")) == null) {
				return "0";
			}
			Map<String, String> entry = new LinkedHashMap<>();
			for (String key : new String[] { "head", "lon", "lat", "uploaddate" }) {
				entry.put(key, p(params, key));
			}
			gps.add(entry);
			return "004";
		}
		default:
			return null;
		}
	}

	/** The driver's data as the login reply gives it: VehicleBean's properties plus UserBean's few. */
	Map<String, Object> vehicle(Driver driver) {
		Map<String, Object> reply = new LinkedHashMap<>(driver.v);
		int[] ratings = office.orders.ratings(driver.head());
		double score = ratings[1] == 0 ? 5.0 : (double) ratings[2] / ratings[1];
		reply.put("CPV_StarScore", String.format("%.1f", score));
		reply.put("CPV_Star", "一二三四五".charAt((int) Math.max(1, Math.round(score)) - 1) + "星");
		reply.put("OrderCount", ratings[0]);
		reply.put("RateCount", ratings[1]);
		reply.put("FavorableRate", ratings[1] == 0 ? 100.0f : 100.0f * ratings[3] / ratings[1]);
		reply.put("UserName", driver.v.get("CPV_DriverName"));
		reply.put("PhoneNum", driver.phone());
		reply.put("UserCar", driver.head());
		return reply;
	}

	/** The staff's side of the accounts; null when the action is not one of them. */
	String admin(String action, Map<String, String> query) {
		switch (action) {
		case "audit": {
			Driver driver = drivers.get(p(query, "phone"));
			if (driver == null) {
				throw new IllegalArgumentException("no driver with phone " + p(query, "phone"));
			}
			boolean pass = "pass".equals(p(query, "result"));
			String text = pass ? "您的车辆信息审核已通过！" : "您的车辆信息审核未通过，原因：" + p(query, "reason");
			driver.v.put("CPV_Audit", pass ? "1" : "2");
			driver.v.put("CPV_AuditExplain", pass ? "" : p(query, "reason"));
			driver.v.put("CPV_AuditPerson", "admin");
			push(driver, text.replace('#', '＃') + "#audit");
			return driver.v.get("CPV_Audit");
		}
		case "message": {
			String text = p(query, "title").replace('#', '＃') + "#" + p(query, "detail").replace('#', '＃') + "#message";
			if (p(query, "phone").isEmpty()) {
				return String.valueOf(office.push.pushAll(text));
			}
			Driver driver = drivers.get(p(query, "phone"));
			if (driver == null) {
				throw new IllegalArgumentException("no driver with phone " + p(query, "phone"));
			}
			return push(driver, text) ? "sent" : "queued";
		}
		case "announcement": {
			String id = String.valueOf(notices.size() + 1);
			Map<String, String> notice = new LinkedHashMap<>();
			notice.put("id", id);
			notice.put("title", p(query, "title"));
			notice.put("detail", p(query, "detail"));
			notice.put("time", Wire.now());
			notices.put(id, notice);
			office.push.pushAll(notice.get("title").replace('#', '＃') + "#" + notice.get("detail").replace('#', '＃') + "#netmessage#" + id);
			return id;
		}
		case "addBankCard": {
			Driver driver = drivers.get(p(query, "phone"));
			if (driver == null || p(query, "cardNo").length() < 4) {
				throw new IllegalArgumentException("need phone of a driver and cardNo (4 digits at least)");
			}
			Map<String, String> card = new LinkedHashMap<>();
			card.put("Bank_CardNo", p(query, "cardNo"));
			card.put("Bank_No", query.getOrDefault("bankNo", "01020000"));
			card.put("Bank_PersonName", query.getOrDefault("person", driver.v.get("CPV_DriverName")));
			card.put("Bank_Name", query.getOrDefault("bankName", "中国工商银行"));
			card.put("Bank_Mob", query.getOrDefault("mob", driver.phone()));
			driver.cards.add(card);
			return String.valueOf(driver.cards.size());
		}
		case "sms":
			return Wire.json(outbox.getOrDefault(p(query, "phone"), new ArrayList<>()));
		case "gps":
			return Wire.json(filter(gps, "head", p(query, "head")));
		case "log":
			return Wire.json(filter(log, "phone", p(query, "phone")));
		case "reads":
			return Wire.json(new ArrayList<>(reads.getOrDefault(p(query, "id"), new HashSet<>())));
		case "drivers": {
			List<Object> list = new ArrayList<>();
			for (Driver driver : drivers.values()) {
				list.add(vehicle(driver));
			}
			return Wire.json(list);
		}
		case "version":
			if (query.containsKey("code")) {
				version.put("VersionCode", Integer.valueOf(p(query, "code")));
			}
			for (String[] names : new String[][] { { "name", "VersionName" }, { "url", "DownloadUrl" }, { "desc", "Description" } }) {
				if (query.containsKey(names[0])) {
					version.put(names[1], p(query, names[0]));
				}
			}
			return Wire.json(version);
		default:
			return null;
		}
	}

	private static List<Map<String, String>> filter(List<Map<String, String>> entries, String key, String value) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> entry : entries) {
			if (value.isEmpty() || value.equals(entry.get(key))) {
				result.add(entry);
			}
		}
		return result;
	}

	/** RegisterSign.aspx: opening it creates the driver's e-sign account. */
	String registerSign(Map<String, String> query) {
		Driver driver = drivers.get(p(query, "loginName"));
		if (driver == null) {
			return null;
		}
		driver.eSign = true;
		return Wire.html("开通电子签名", "<p>" + Wire.escapeXml(driver.v.get("CPV_DriverName").isEmpty() ? driver.phone() : driver.v.get("CPV_DriverName"))
				+ "，您的电子签名账号已开通。</p>");
	}

	/** apppages/contract.aspx: the driver's transport contract, found by his token. */
	String contract(Map<String, String> query) {
		for (Driver driver : drivers.values()) {
			if (!p(query, "token").isEmpty() && p(query, "token").equals(driver.v.get("CPV_Token"))) {
				return Wire.html("运输合同", "<p>承运司机：" + Wire.escapeXml(driver.v.get("CPV_DriverName")) + "（" + driver.phone() + "）</p><p>车头号："
						+ Wire.escapeXml(driver.head()) + "</p><p>司机按平台订单约定的时间与费率完成集装箱运输，平台按约定结算运费。</p>");
			}
		}
		return null;
	}

	/** MsgShow.aspx: an announcement's page. */
	String msgShow(Map<String, String> query) {
		Map<String, String> notice = notices.get(p(query, "id"));
		if (notice == null) {
			return null;
		}
		return Wire.html(notice.get("title"), "<p>" + Wire.escapeXml(notice.get("time")) + "</p><p>" + Wire.escapeXml(notice.get("detail")) + "</p>");
	}
}
