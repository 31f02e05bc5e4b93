package backoffice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Stands in for the order side of the company's web service (interface/order.asmx): combined orders with their
 * orders and boxes, grabs and quotes, photos, loading and unloading, payment, settling, rating, statistics.
 */
final class Orders {
	/** CombineOrdersBean's text properties (JSON keys = "set" + key names the bean's setters). */
	static final List<String> COMBINED_KEYS = Arrays.asList("CPCO_Waybill", "CPO_Type", "CPCO_FreightRates",
			"CPCO_StandardPrice", "CPCO_UpperPrice", "CPCO_LowerPrice", "CPCO_DealDate", "CPCO_IsComplete",
			"CPCO_IsAuditPrice", "CPCO_AuditDate", "CPV_HeadNumber", "CPCO_DealRate", "CPCO_CompleteDate",
			"CPCO_BoxNumber", "CPCO_IsCPayment", "CPCO_CPaymentDate", "CPCO_IsCSettle", "CPCO_CSettleDate",
			"CPCO_IsDPayment", "CPCO_DPaymentDate", "CPCO_IsDSettle", "CPCO_DSettleDate", "CPCO_CDEvaluate",
			"CPCO_CDEExplain", "CPCO_CDEDate", "CPCO_DCEvaluate", "CPCO_DCEExplain", "CPCO_DCEDate", "CPCO_LoadImage",
			"CPCO_UnloadImage", "CompanyName", "CompanyEvaluation", "DaochangDate", "CasePickImg", "PaymentTicketImg",
			"PaymentTicketAmount", "Remark", "IsAudit", "DDJKAPer", "DriverPer", "CustomerPer");
	static final String DONE = "已完成";
	static final String NOT_DONE = "未完成";
	private static final int PAGE = 10;
	private static final long MINUTE = 60_000L;
	private static final long HOUR = 60 * MINUTE;

	static final class Order {
		final Map<String, String> c = new LinkedHashMap<>();
		final List<Map<String, Object>> orders = new ArrayList<>();
		final Map<String, String> quotes = new LinkedHashMap<>();
		final Set<String> received = new HashSet<>();
		String status = "open"; // open, taken, finished, cancelled
		long created;
		long arrival;
		long dealAt;
		long pickAt;
		long completeAt;

		String head() {
			return c.get("CPV_HeadNumber");
		}

		Map<String, Object> json() {
			Map<String, Object> result = new LinkedHashMap<>(c);
			result.put("CPCO_DealDate", dealAt == 0 ? "" : Wire.date("yyyy/MM/dd HH:mm:ss", dealAt));
			result.put("CPO_Orders", orders);
			return result;
		}
	}

	private final BackOffice office;
	final Map<String, Order> all = new LinkedHashMap<>();
	private int seq;

	Orders(BackOffice office) {
		this.office = office;
	}

	private static String p(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	private static String list(List<Order> selected, String page) {
		int pageNumber;
		try {
			pageNumber = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			pageNumber = 1;
		}
		List<Object> rows = new ArrayList<>();
		for (int i = (pageNumber - 1) * PAGE; i < selected.size() && i < pageNumber * PAGE; i++) {
			rows.add(selected.get(i).json());
		}
		return rows.isEmpty() && pageNumber > 1 ? "995" : Wire.json(rows);
	}

	private List<Order> select(Predicate<Order> filter, Comparator<Order> by) {
		List<Order> selected = new ArrayList<>();
		for (Order order : all.values()) {
			if (filter.test(order)) {
				selected.add(order);
			}
		}
		selected.sort(by);
		return selected;
	}

	private static String one(Order order) {
		return order == null ? "995" : Wire.json(Arrays.asList(order.json()));
	}

	private static String day(long millis) {
		return Wire.date("yyyy-MM-dd", millis);
	}

	/** The order becomes this vehicle's at this price. */
	private void take(Order order, String head, String price) {
		order.status = "taken";
		order.c.put("CPV_HeadNumber", head);
		order.c.put("CPCO_DealRate", price);
		order.c.put("CPCO_IsAuditPrice", "1");
		order.c.put("CPCO_AuditDate", Wire.now());
		order.dealAt = System.currentTimeMillis();
	}

	/** Back to the open list (driver's cancel, staff's revoke). */
	private static void reopen(Order order) {
		order.status = "open";
		order.c.put("CPV_HeadNumber", "");
		order.c.put("CPCO_DealRate", "");
		order.c.put("CPCO_IsAuditPrice", "0");
		order.c.put("CPCO_AuditDate", "");
		order.dealAt = 0;
	}

	String call(String method, Map<String, String> params) {
		Order order = all.get(params.containsKey("orderNumber") ? p(params, "orderNumber") : p(params, "waybill"));
		String now = Wire.now();
		switch (method) {
		case "GetOrderList":
			if (!Accounts.signed(params, "verStr", "phoneNumber", "headNumber", "pageIndex", "datetime", "sort")) {
				return "2";
			}
			return list(select(candidate -> candidate.status.equals("open"), "1".equals(p(params, "sort"))
					? Comparator.comparingLong((Order candidate) -> candidate.arrival)
					: Comparator.comparingLong((Order candidate) -> -candidate.created)), p(params, "pageIndex"));
		case "GetOrderInfoCache":
		case "GetOrderInfo":
			return !Accounts.signed(params, "verifyStr", "waybill", "update") ? "2" : one(order);
		case "Received":
			if (order == null) {
				return "4";
			}
			order.received.add(p(params, "phone"));
			return "1";
		case "GetUserOrderByPage": {
			if (!Accounts.signed(params, "verStr", "headNumber", "type", "page")) {
				return "2";
			}
			String head = p(params, "headNumber");
			String type = p(params, "type");
			Calendar month = start(Calendar.MONTH);
			Predicate<Order> filter;
			if (type.equals("0")) {
				filter = candidate -> candidate.status.equals("taken") && head.equals(candidate.head());
			} else if (type.equals("1")) {
				filter = candidate -> candidate.status.equals("finished") && head.equals(candidate.head());
			} else if (type.equals("2")) {
				filter = candidate -> candidate.quotes.containsKey(head);
			} else if (type.equals("3")) {
				filter = candidate -> candidate.status.equals("finished") && head.equals(candidate.head()) && candidate.completeAt >= month.getTimeInMillis();
			} else {
				filter = null;
			}
			if (filter == null) {
				return "3";
			}
			return list(select(filter, Comparator.comparingLong((Order candidate) -> -Math.max(candidate.created, Math.max(candidate.dealAt, candidate.completeAt)))), p(params, "page"));
		}
		case "ReceiveGrobeOrder": {
			if (!Accounts.signed(params, "verStr", "headNumber", "orderNumber", "price")) {
				return "2";
			}
			String head = p(params, "headNumber");
			if (order == null) {
				return "4";
			}
			if (office.accounts.byHead(head) == null) {
				return "5";
			}
			if (order.quotes.containsKey(head) || head.equals(order.head())) {
				return "200";
			}
			if (!order.status.equals("open")) {
				return "400";
			}
			for (Order other : all.values()) {
				if (other.status.equals("taken") && head.equals(other.head()) && day(other.arrival).equals(day(order.arrival))) {
					return "409";
				}
			}
			float price;
			float lower = Float.parseFloat(order.c.get("CPCO_LowerPrice"));
			float upper = Float.parseFloat(order.c.get("CPCO_UpperPrice"));
			try {
				price = Float.parseFloat(p(params, "price"));
			} catch (NumberFormatException e) {
				return "0";
			}
			if (price < lower || price > upper) {
				return "0";
			}
			order.quotes.put(head, p(params, "price"));
			if (lower != upper) {
				return "1";
			}
			take(order, head, p(params, "price"));
			return "10";
		}
		case "BackOrder":
			if (!Accounts.signed(params, "verifyStr", "waybill", "update")) {
				return "2";
			}
			if (order == null || !order.status.equals("taken")) {
				return "4";
			}
			if (System.currentTimeMillis() - order.dealAt > 30 * MINUTE) {
				return "5";
			}
			reopen(order);
			return "1";
		case "UploadPickCaseRecord":
		case "UploadPaymentTickets": {
			boolean pick = method.equals("UploadPickCaseRecord");
			if (pick ? !Accounts.signed(params, "ver", "waybill", "headNumber", "imgPath", "datetime")
					: !Accounts.signed(params, "ver", "waybill", "headNumber", "imgPath", "amount", "remark", "datetime")) {
				return "2";
			}
			if (order == null || order.status.equals("open") || order.status.equals("cancelled")) {
				return "4";
			}
			if (!p(params, "headNumber").equals(order.head())) {
				return "5";
			}
			String url = URLDecoder.decode(p(params, "imgPath"), StandardCharsets.UTF_8);
			if (pick) {
				order.c.put("CasePickImg", url);
				order.pickAt = System.currentTimeMillis();
			} else {
				order.c.put("PaymentTicketImg", url);
				order.c.put("PaymentTicketAmount", p(params, "amount"));
				order.c.put("Remark", p(params, "remark"));
				order.c.put("IsAudit", "0");
			}
			return "1";
		}
		case "DriverLoad":
		case "DriverUnLoad": {
			if (!Accounts.signed(params, "verifyStr", "waybill", "imgurl", "update")) {
				return "2";
			}
			if (order == null || !order.status.equals("taken")) {
				return "4";
			}
			String url = URLDecoder.decode(p(params, "imgurl"), StandardCharsets.UTF_8);
			if (method.equals("DriverLoad")) {
				order.c.put("CPCO_LoadImage", url);
				return "1";
			}
			if (order.pickAt != 0 && System.currentTimeMillis() - order.pickAt < 12 * HOUR) {
				return "5";
			}
			order.c.put("CPCO_UnloadImage", url);
			order.status = "finished";
			order.completeAt = System.currentTimeMillis();
			order.c.put("CPCO_IsComplete", DONE);
			order.c.put("CPCO_CompleteDate", now);
			return "1";
		}
		case "OrderStatistics": {
			if (!Accounts.signed(params, "verifyStr", "head", "update")) {
				return "2";
			}
			StringBuilder text = new StringBuilder();
			for (int field : new int[] { Calendar.WEEK_OF_YEAR, Calendar.MONTH, -1, Calendar.YEAR }) {
				long from = start(field).getTimeInMillis();
				int count = 0;
				BigDecimal income = BigDecimal.ZERO;
				for (Order candidate : all.values()) {
					if (candidate.status.equals("finished") && p(params, "head").equals(candidate.head()) && candidate.completeAt >= from) {
						count++;
						income = income.add(new BigDecimal(candidate.c.get("CPCO_DealRate")));
					}
				}
				text.append(text.length() == 0 ? "" : "#").append(count).append('|').append(income.stripTrailingZeros().toPlainString());
			}
			return text.toString();
		}
		case "OrderEvaluate":
			if (!Accounts.signed(params, "verifyStr", "waybill", "content", "remark", "update")) {
				return "2";
			}
			if (order == null) {
				return "4";
			}
			if (!"1".equals(order.c.get("CPCO_IsDPayment"))) {
				return "5";
			}
			order.c.put("CPCO_DCEvaluate", p(params, "content"));
			order.c.put("CPCO_DCEExplain", p(params, "remark"));
			order.c.put("CPCO_DCEDate", now);
			return "1";
		case "DriverSettle":
			if (!Accounts.signed(params, "verifyStr", "waybill", "update")) {
				return "2";
			}
			if (order == null) {
				return "4";
			}
			if (!"1".equals(order.c.get("CPCO_IsDPayment"))) {
				return "5";
			}
			order.c.put("CPCO_IsDSettle", "1");
			order.c.put("CPCO_DSettleDate", now);
			return "1";
		default:
			return null;
		}
	}

	/** Start of this week (Monday), month, quarter (field -1) or year. */
	private static Calendar start(int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (field == Calendar.WEEK_OF_YEAR) {
			int back = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			calendar.add(Calendar.DAY_OF_MONTH, -back);
			return calendar;
		}
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		if (field == -1) {
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
		}
		if (field == Calendar.YEAR) {
			calendar.set(Calendar.MONTH, 0);
		}
		return calendar;
	}

	/** Finished orders of a vehicle: {count, rated by the customer, score sum (5/3/1), good ratings}. */
	int[] ratings(String head) {
		int[] result = new int[4];
		for (Order order : all.values()) {
			if (order.status.equals("finished") && head != null && !head.isEmpty() && head.equals(order.head())) {
				result[0]++;
				String evaluation = order.c.get("CPCO_CDEvaluate");
				if (!evaluation.isEmpty()) {
					result[1]++;
					if (evaluation.equals("好评")) {
						result[2] += 5;
					} else if (evaluation.equals("中评")) {
						result[2] += 3;
					} else {
						result[2] += 1;
					}
					result[3] += evaluation.equals("好评") ? 1 : 0;
				}
			}
		}
		return result;
	}

	private Order need(Map<String, String> query) {
		Order order = all.get(p(query, "waybill"));
		if (order == null) {
			throw new IllegalArgumentException("no order " + p(query, "waybill"));
		}
		return order;
	}

	private void pushTaker(Order order, String kind) {
		Accounts.Driver driver = office.accounts.byHead(order.head());
		if (driver != null) {
			office.accounts.push(driver, order.c.get("CPCO_Waybill") + "#" + kind);
		}
	}

	String admin(String action, Map<String, String> query) {
		String now = Wire.now();
		switch (action) {
		case "publishOrder":
			return publish(query);
		case "acceptQuote": {
			Order order = need(query);
			String head = p(query, "head");
			if (head.isEmpty()) {
				for (Map.Entry<String, String> quote : order.quotes.entrySet()) {
					if (head.isEmpty() || Float.parseFloat(quote.getValue()) < Float.parseFloat(order.quotes.get(head))) {
						head = quote.getKey();
					}
				}
			}
			if (!order.status.equals("open") || !order.quotes.containsKey(head)) {
				throw new IllegalArgumentException("order not open or no quote from " + head);
			}
			take(order, head, order.quotes.get(head));
			pushTaker(order, "confirm");
			return head;
		}
		case "markPaid": {
			Order order = need(query);
			order.c.put("CPCO_IsCPayment", "1");
			order.c.put("CPCO_CPaymentDate", now);
			order.c.put("CPCO_IsDPayment", "1");
			order.c.put("CPCO_DPaymentDate", now);
			if (!order.c.get("PaymentTicketImg").isEmpty()) {
				order.c.put("IsAudit", "1");
				order.c.put("DriverPer", query.getOrDefault("driverPer", "0"));
			}
			return "1";
		}
		case "cancelOrder": {
			Order order = need(query);
			if (order.status.equals("finished")) {
				throw new IllegalArgumentException("order " + p(query, "waybill") + " is finished");
			}
			if (order.status.equals("taken")) {
				pushTaker(order, "99");
			}
			order.status = "cancelled";
			return "1";
		}
		case "revokeOrder": {
			Order order = need(query);
			if (!order.status.equals("taken")) {
				throw new IllegalArgumentException("order " + p(query, "waybill") + " is not taken");
			}
			pushTaker(order, "adminBack");
			reopen(order);
			return "1";
		}
		case "customerEvaluate": {
			Order order = need(query);
			order.c.put("CPCO_CDEvaluate", query.getOrDefault("content", "好评"));
			order.c.put("CPCO_CDEExplain", p(query, "remark"));
			order.c.put("CPCO_CDEDate", now);
			return "1";
		}
		case "backdate": {
			Order order = need(query);
			long shift = Long.parseLong(query.getOrDefault("minutes", "720")) * MINUTE;
			order.dealAt -= order.dealAt == 0 ? 0 : shift;
			order.pickAt -= order.pickAt == 0 ? 0 : shift;
			return "1";
		}
		case "orders": {
			List<Object> rows = new ArrayList<>();
			for (Order order : all.values()) {
				Map<String, Object> row = order.json();
				row.put("status", order.status);
				row.put("quotes", order.quotes);
				row.put("received", new ArrayList<>(order.received));
				rows.add(row);
			}
			return Wire.json(rows);
		}
		default:
			return null;
		}
	}

	/** publishOrder: a new open combined order from the parameters (defaults for the rest); pushes "<waybill>#push". */
	private String publish(Map<String, String> query) {
		long now = System.currentTimeMillis();
		String waybill = "CP" + Wire.date("yyyyMMdd", now) + String.format("%03d", ++seq);
		String price = query.getOrDefault("price", "1500");
		Order order = new Order();
		order.created = now;
		String arrival = query.getOrDefault("arrival", Wire.date("yyyy-MM-dd 09:00", now + 24 * HOUR));
		try {
			order.arrival = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(arrival).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("arrival must be yyyy-MM-dd HH:mm");
		}
		for (String key : COMBINED_KEYS) {
			order.c.put(key, "");
		}
		order.c.put("CPCO_Waybill", waybill);
		order.c.put("CPO_Type", query.getOrDefault("type", "0"));
		order.c.put("CPCO_FreightRates", price);
		order.c.put("CPCO_StandardPrice", price);
		order.c.put("CPCO_LowerPrice", query.getOrDefault("lower", price));
		order.c.put("CPCO_UpperPrice", query.getOrDefault("upper", price));
		Float.parseFloat(order.c.get("CPCO_LowerPrice"));
		Float.parseFloat(order.c.get("CPCO_UpperPrice"));
		order.c.put("CPCO_IsComplete", NOT_DONE);
		order.c.put("CPCO_IsAuditPrice", "0");
		for (String key : new String[] { "CPCO_IsCPayment", "CPCO_IsCSettle", "CPCO_IsDPayment", "CPCO_IsDSettle", "IsAudit", "DriverPer" }) {
			order.c.put(key, "0");
		}
		order.c.put("CompanyName", query.getOrDefault("company", "示例物流有限公司"));
		order.c.put("CompanyEvaluation", query.getOrDefault("companyEva", "信誉良好"));
		order.c.put("DaochangDate", arrival);
		order.c.put("DDJKAPer", "0");
		order.c.put("CustomerPer", "0");
		String slip = query.containsKey("slip") ? p(query, "slip") : slip(waybill);
		int count = Integer.parseInt(query.getOrDefault("orders", "1"));
		for (int i = 1; i <= count; i++) {
			Map<String, Object> record = new LinkedHashMap<>();
			String sep = Wire.SEP;
			record.put("CPO_OrderNumber", waybill + "-" + i);
			record.put("CPO_GoodsName", query.getOrDefault("goodsKind", "普货") + sep + query.getOrDefault("goods", "钢材") + sep + query.getOrDefault("port", "临沂港"));
			record.put("CPO_Weight", query.getOrDefault("weight", "20"));
			record.put("CPO_Volume", query.getOrDefault("volume", "30"));
			record.put("CPO_ImportAExport", query.getOrDefault("ie", "进口"));
			record.put("CPO_LoadProvince", query.getOrDefault("loadProvince", "山东省"));
			record.put("CPO_LoadCity", query.getOrDefault("loadCity", "临沂市"));
			record.put("CPO_LoadCounty", query.getOrDefault("loadCounty", "兰山区"));
			record.put("CPO_LoadAddress", query.getOrDefault("loadAddress", "工业大道1号"));
			record.put("CPO_LoadPerson", query.getOrDefault("loadPerson", "张经理"));
			record.put("CPO_LoadTel", query.getOrDefault("loadTel", "0539-0000001"));
			record.put("CPO_BackBoxDate", query.getOrDefault("backBoxDate", ""));
			record.put("CPO_LoadSDate", arrival);
			record.put("CPO_LoadEDate", arrival);
			record.put("CPO_UnloadProvince", query.getOrDefault("unloadProvince", "山东省"));
			record.put("CPO_UnloadCity", query.getOrDefault("unloadCity", "临沂市"));
			record.put("CPO_UnloadCounty", query.getOrDefault("unloadCounty", "河东区"));
			record.put("CPO_UnloadAddress", query.getOrDefault("unloadAddress", "物流园8号") + sep + query.getOrDefault("unloadName", "示例仓库"));
			record.put("CPO_UnloadDate", arrival);
			record.put("CPO_Date", Wire.date("yyyy-MM-dd HH:mm:ss", now));
			record.put("CPO_Remark", query.getOrDefault("remark", "轻拿轻放") + sep + sep + query.getOrDefault("freeTime", "3天"));
			record.put("CPO_TotalPrices", price);
			record.put("CPO_HKSDate", query.getOrDefault("hksDate", Wire.date("yyyy-MM-dd", order.arrival + 24 * HOUR)));
			record.put("CPO_StationTel", query.getOrDefault("stationTel", "0539-0000002"));
			record.put("CPO_StationPerson", query.getOrDefault("stationPerson", "李调度"));
			record.put("CPO_StationName", query.getOrDefault("station", "临沂港集装箱场站") + sep + query.getOrDefault("takeDate", Wire.date("yyyy-MM-dd", now)));
			record.put("CPO_IsDangerousG", query.getOrDefault("dangerous", "否"));
			record.put("CPO_MEExplain", query.getOrDefault("meExplain", ""));
			record.put("CPO_MonitoringE", query.getOrDefault("monitoring", "无"));
			record.put("CPO_Clearance", query.getOrDefault("clearance", "已报关"));
			record.put("CPO_VesselName", query.getOrDefault("vessel", "示例轮"));
			record.put("CPO_VoyageNumber", query.getOrDefault("voyage", "V001"));
			record.put("CPO_OceanBill", query.getOrDefault("bill", "BL" + waybill.substring(2)));
			record.put("CPO_ClientName", query.getOrDefault("client", "示例客户"));
			record.put("CPCS_Login", query.getOrDefault("clientLogin", "customer"));
			List<Map<String, String>> boxes = new ArrayList<>();
			int boxCount = order.c.get("CPO_Type").equals("1") ? 0 : Integer.parseInt(query.getOrDefault("boxes", "1"));
			for (int j = 0; j < boxCount; j++) {
				Map<String, String> box = new LinkedHashMap<>();
				box.put("CPOD_BoxName", query.getOrDefault("boxName", "40HQ"));
				box.put("CPOD_BoxRequest", query.getOrDefault("boxRequest", "干净无破损"));
				box.put("CPOD_Remark", arrival + sep + slip);
				box.put("CPOD_BoxFreightRates", price);
				boxes.add(box);
			}
			record.put("CPO_Box", boxes);
			order.orders.add(record);
		}
		all.put(waybill, order);
		office.push.pushAll(waybill + "#push");
		return waybill;
	}

	/** A confirmation slip picture for the order, stored as an uploaded file; returns its path. */
	private String slip(String waybill) {
		BufferedImage img = new BufferedImage(360, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = img.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 360, 200);
		graphics.setColor(Color.BLACK);
		graphics.drawRect(10, 10, 339, 179);
		graphics.drawString("CONFIRMATION SLIP", 30, 50);
		graphics.drawString("Waybill: " + waybill, 30, 90);
		graphics.drawString("Issued: " + Wire.now(), 30, 130);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return office.store("slip-" + waybill + ".png", out.toByteArray());
	}
}
