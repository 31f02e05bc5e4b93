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
	static final String DONE = "已完成", NOT_DONE = "未完成";
	private static final int PAGE = 10;
	private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE;

	static final class Order {
		final Map<String, String> c = new LinkedHashMap<>();
		final List<Map<String, Object>> orders = new ArrayList<>();
		final Map<String, String> quotes = new LinkedHashMap<>();
		final Set<String> received = new HashSet<>();
		String status = "open"; // open, taken, finished, cancelled
		long created, arrival, dealAt, pickAt, completeAt;

		String head() {
			return c.get("CPV_HeadNumber");
		}

		Map<String, Object> json() {
			Map<String, Object> j = new LinkedHashMap<>(c);
			j.put("CPCO_DealDate", dealAt == 0 ? "" : Wire.date("yyyy/MM/dd HH:mm:ss", dealAt));
			j.put("CPO_Orders", orders);
			return j;
		}
	}

	private final BackOffice office;
	final Map<String, Order> all = new LinkedHashMap<>();
	private int seq;

	Orders(BackOffice office) {
		this.office = office;
	}

	private static String p(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static String list(List<Order> l, String page) {
		int n;
		try {
			n = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			n = 1;
		}
		List<Object> r = new ArrayList<>();
		for (int i = (n - 1) * PAGE; i < l.size() && i < n * PAGE; i++)
			r.add(l.get(i).json());
		return r.isEmpty() && n > 1 ? "995" : Wire.json(r);
	}

	private List<Order> select(Predicate<Order> f, Comparator<Order> by) {
		List<Order> l = new ArrayList<>();
		for (Order o : all.values())
			if (f.test(o))
				l.add(o);
		l.sort(by);
		return l;
	}

	private static String one(Order o) {
		return o == null ? "995" : Wire.json(Arrays.asList(o.json()));
	}

	private static String day(long t) {
		return Wire.date("yyyy-MM-dd", t);
	}

	/** The order becomes this vehicle's at this price. */
	private void take(Order o, String head, String price) {
		o.status = "taken";
		o.c.put("CPV_HeadNumber", head);
		o.c.put("CPCO_DealRate", price);
		o.c.put("CPCO_IsAuditPrice", "1");
		o.c.put("CPCO_AuditDate", Wire.now());
		o.dealAt = System.currentTimeMillis();
	}

	/** Back to the open list (driver's cancel, staff's revoke). */
	private static void reopen(Order o) {
		o.status = "open";
		o.c.put("CPV_HeadNumber", "");
		o.c.put("CPCO_DealRate", "");
		o.c.put("CPCO_IsAuditPrice", "0");
		o.c.put("CPCO_AuditDate", "");
		o.dealAt = 0;
	}

	String call(String m, Map<String, String> p) {
		Order o = all.get(p.containsKey("orderNumber") ? p(p, "orderNumber") : p(p, "waybill"));
		String now = Wire.now();
		switch (m) {
		case "GetOrderList":
			if (!Accounts.signed(p, "verStr", "phoneNumber", "headNumber", "pageIndex", "datetime", "sort"))
				return "2";
			return list(select(x -> x.status.equals("open"), "1".equals(p(p, "sort"))
					? Comparator.comparingLong((Order x) -> x.arrival)
					: Comparator.comparingLong((Order x) -> -x.created)), p(p, "pageIndex"));
		case "GetOrderInfoCache":
		case "GetOrderInfo":
			return !Accounts.signed(p, "verifyStr", "waybill", "update") ? "2" : one(o);
		case "Received":
			if (o == null)
				return "4";
			o.received.add(p(p, "phone"));
			return "1";
		case "GetUserOrderByPage": {
			if (!Accounts.signed(p, "verStr", "headNumber", "type", "page"))
				return "2";
			String head = p(p, "headNumber"), type = p(p, "type");
			Calendar month = start(Calendar.MONTH);
			Predicate<Order> f = type.equals("0") ? x -> x.status.equals("taken") && head.equals(x.head())
					: type.equals("1") ? x -> x.status.equals("finished") && head.equals(x.head())
					: type.equals("2") ? x -> x.quotes.containsKey(head)
					: type.equals("3") ? x -> x.status.equals("finished") && head.equals(x.head()) && x.completeAt >= month.getTimeInMillis()
					: null;
			if (f == null)
				return "3";
			return list(select(f, Comparator.comparingLong((Order x) -> -Math.max(x.created, Math.max(x.dealAt, x.completeAt)))), p(p, "page"));
		}
		case "ReceiveGrobeOrder": {
			if (!Accounts.signed(p, "verStr", "headNumber", "orderNumber", "price"))
				return "2";
			String head = p(p, "headNumber");
			if (o == null)
				return "4";
			if (office.accounts.byHead(head) == null)
				return "5";
			if (o.quotes.containsKey(head) || head.equals(o.head()))
				return "200";
			if (!o.status.equals("open"))
				return "400";
			for (Order x : all.values())
				if (x.status.equals("taken") && head.equals(x.head()) && day(x.arrival).equals(day(o.arrival)))
					return "409";
			float price, lower = Float.parseFloat(o.c.get("CPCO_LowerPrice")), upper = Float.parseFloat(o.c.get("CPCO_UpperPrice"));
			try {
				price = Float.parseFloat(p(p, "price"));
			} catch (NumberFormatException e) {
				return "0";
			}
			if (price < lower || price > upper)
				return "0";
			o.quotes.put(head, p(p, "price"));
			if (lower != upper)
				return "1";
			take(o, head, p(p, "price"));
			return "10";
		}
		case "BackOrder":
			if (!Accounts.signed(p, "verifyStr", "waybill", "update"))
				return "2";
			if (o == null || !o.status.equals("taken"))
				return "4";
			if (System.currentTimeMillis() - o.dealAt > 30 * MINUTE)
				return "5";
			reopen(o);
			return "1";
		case "UploadPickCaseRecord":
		case "UploadPaymentTickets": {
			boolean pick = m.equals("UploadPickCaseRecord");
			if (pick ? !Accounts.signed(p, "ver", "waybill", "headNumber", "imgPath", "datetime")
					: !Accounts.signed(p, "ver", "waybill", "headNumber", "imgPath", "amount", "remark", "datetime"))
				return "2";
			if (o == null || o.status.equals("open") || o.status.equals("cancelled"))
				return "4";
			if (!p(p, "headNumber").equals(o.head()))
				return "5";
			String url = URLDecoder.decode(p(p, "imgPath"), StandardCharsets.UTF_8);
			if (pick) {
				o.c.put("CasePickImg", url);
				o.pickAt = System.currentTimeMillis();
			} else {
				o.c.put("PaymentTicketImg", url);
				o.c.put("PaymentTicketAmount", p(p, "amount"));
				o.c.put("Remark", p(p, "remark"));
				o.c.put("IsAudit", "0");
			}
			return "1";
		}
		case "DriverLoad":
		case "DriverUnLoad": {
			if (!Accounts.signed(p, "verifyStr", "waybill", "imgurl", "update"))
				return "2";
			if (o == null || !o.status.equals("taken"))
				return "4";
			String url = URLDecoder.decode(p(p, "imgurl"), StandardCharsets.UTF_8);
			if (m.equals("DriverLoad")) {
				o.c.put("CPCO_LoadImage", url);
				return "1";
			}
			if (o.pickAt != 0 && System.currentTimeMillis() - o.pickAt < 12 * HOUR)
				return "5";
			o.c.put("CPCO_UnloadImage", url);
			o.status = "finished";
			o.completeAt = System.currentTimeMillis();
			o.c.put("CPCO_IsComplete", DONE);
			o.c.put("CPCO_CompleteDate", now);
			return "1";
		}
		case "OrderStatistics": {
			if (!Accounts.signed(p, "verifyStr", "head", "update"))
				return "2";
			StringBuilder b = new StringBuilder();
			for (int field : new int[] { Calendar.WEEK_OF_YEAR, Calendar.MONTH, -1, Calendar.YEAR }) {
				long from = start(field).getTimeInMillis();
				int n = 0;
				BigDecimal income = BigDecimal.ZERO;
				for (Order x : all.values())
					if (x.status.equals("finished") && p(p, "head").equals(x.head()) && x.completeAt >= from) {
						n++;
						income = income.add(new BigDecimal(x.c.get("CPCO_DealRate")));
					}
				b.append(b.length() == 0 ? "" : "#").append(n).append('|').append(income.stripTrailingZeros().toPlainString());
			}
			return b.toString();
		}
		case "OrderEvaluate":
			if (!Accounts.signed(p, "verifyStr", "waybill", "content", "remark", "update"))
				return "2";
			if (o == null)
				return "4";
			if (!"1".equals(o.c.get("CPCO_IsDPayment")))
				return "5";
			o.c.put("CPCO_DCEvaluate", p(p, "content"));
			o.c.put("CPCO_DCEExplain", p(p, "remark"));
			o.c.put("CPCO_DCEDate", now);
			return "1";
		case "DriverSettle":
			if (!Accounts.signed(p, "verifyStr", "waybill", "update"))
				return "2";
			if (o == null)
				return "4";
			if (!"1".equals(o.c.get("CPCO_IsDPayment")))
				return "5";
			o.c.put("CPCO_IsDSettle", "1");
			o.c.put("CPCO_DSettleDate", now);
			return "1";
		default:
			return null;
		}
	}

	/** Start of this week (Monday), month, quarter (field -1) or year. */
	private static Calendar start(int field) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (field == Calendar.WEEK_OF_YEAR) {
			int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			c.add(Calendar.DAY_OF_MONTH, -back);
			return c;
		}
		c.set(Calendar.DAY_OF_MONTH, 1);
		if (field == -1)
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		if (field == Calendar.YEAR)
			c.set(Calendar.MONTH, 0);
		return c;
	}

	/** Finished orders of a vehicle: {count, rated by the customer, score sum (5/3/1), good ratings}. */
	int[] ratings(String head) {
		int[] r = new int[4];
		for (Order x : all.values())
			if (x.status.equals("finished") && head != null && !head.isEmpty() && head.equals(x.head())) {
				r[0]++;
				String e = x.c.get("CPCO_CDEvaluate");
				if (!e.isEmpty()) {
					r[1]++;
					r[2] += e.equals("好评") ? 5 : e.equals("中评") ? 3 : 1;
					r[3] += e.equals("好评") ? 1 : 0;
				}
			}
		return r;
	}

	private Order need(Map<String, String> q) {
		Order o = all.get(p(q, "waybill"));
		if (o == null)
			throw new IllegalArgumentException("no order " + p(q, "waybill"));
		return o;
	}

	private void pushTaker(Order o, String kind) {
		Accounts.Driver d = office.accounts.byHead(o.head());
		if (d != null)
			office.accounts.push(d, o.c.get("CPCO_Waybill") + "#" + kind);
	}

	String admin(String a, Map<String, String> q) {
		String now = Wire.now();
		switch (a) {
		case "publishOrder":
			return publish(q);
		case "acceptQuote": {
			Order o = need(q);
			String head = p(q, "head");
			if (head.isEmpty())
				for (Map.Entry<String, String> e : o.quotes.entrySet())
					if (head.isEmpty() || Float.parseFloat(e.getValue()) < Float.parseFloat(o.quotes.get(head)))
						head = e.getKey();
			if (!o.status.equals("open") || !o.quotes.containsKey(head))
				throw new IllegalArgumentException("order not open or no quote from " + head);
			take(o, head, o.quotes.get(head));
			pushTaker(o, "confirm");
			return head;
		}
		case "markPaid": {
			Order o = need(q);
			o.c.put("CPCO_IsCPayment", "1");
			o.c.put("CPCO_CPaymentDate", now);
			o.c.put("CPCO_IsDPayment", "1");
			o.c.put("CPCO_DPaymentDate", now);
			if (!o.c.get("PaymentTicketImg").isEmpty()) {
				o.c.put("IsAudit", "1");
				o.c.put("DriverPer", q.getOrDefault("driverPer", "0"));
			}
			return "1";
		}
		case "cancelOrder": {
			Order o = need(q);
			if (o.status.equals("finished"))
				throw new IllegalArgumentException("order " + p(q, "waybill") + " is finished");
			if (o.status.equals("taken"))
				pushTaker(o, "99");
			o.status = "cancelled";
			return "1";
		}
		case "revokeOrder": {
			Order o = need(q);
			if (!o.status.equals("taken"))
				throw new IllegalArgumentException("order " + p(q, "waybill") + " is not taken");
			pushTaker(o, "adminBack");
			reopen(o);
			return "1";
		}
		case "customerEvaluate": {
			Order o = need(q);
			o.c.put("CPCO_CDEvaluate", q.getOrDefault("content", "好评"));
			o.c.put("CPCO_CDEExplain", p(q, "remark"));
			o.c.put("CPCO_CDEDate", now);
			return "1";
		}
		case "backdate": {
			Order o = need(q);
			long d = Long.parseLong(q.getOrDefault("minutes", "720")) * MINUTE;
			o.dealAt -= o.dealAt == 0 ? 0 : d;
			o.pickAt -= o.pickAt == 0 ? 0 : d;
			return "1";
		}
		case "orders": {
			List<Object> l = new ArrayList<>();
			for (Order o : all.values()) {
				Map<String, Object> j = o.json();
				j.put("status", o.status);
				j.put("quotes", o.quotes);
				j.put("received", new ArrayList<>(o.received));
				l.add(j);
			}
			return Wire.json(l);
		}
		default:
			return null;
		}
	}

	/** publishOrder: a new open combined order from the parameters (defaults for the rest); pushes "<waybill>#push". */
	private String publish(Map<String, String> q) {
		long now = System.currentTimeMillis();
		String waybill = "CP" + Wire.date("yyyyMMdd", now) + String.format("%03d", ++seq);
		String price = q.getOrDefault("price", "1500");
		Order o = new Order();
		o.created = now;
		String arrival = q.getOrDefault("arrival", Wire.date("yyyy-MM-dd 09:00", now + 24 * HOUR));
		try {
			o.arrival = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(arrival).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("arrival must be yyyy-MM-dd HH:mm");
		}
		for (String k : COMBINED_KEYS)
			o.c.put(k, "");
		o.c.put("CPCO_Waybill", waybill);
		o.c.put("CPO_Type", q.getOrDefault("type", "0"));
		o.c.put("CPCO_FreightRates", price);
		o.c.put("CPCO_StandardPrice", price);
		o.c.put("CPCO_LowerPrice", q.getOrDefault("lower", price));
		o.c.put("CPCO_UpperPrice", q.getOrDefault("upper", price));
		Float.parseFloat(o.c.get("CPCO_LowerPrice"));
		Float.parseFloat(o.c.get("CPCO_UpperPrice"));
		o.c.put("CPCO_IsComplete", NOT_DONE);
		o.c.put("CPCO_IsAuditPrice", "0");
		for (String k : new String[] { "CPCO_IsCPayment", "CPCO_IsCSettle", "CPCO_IsDPayment", "CPCO_IsDSettle", "IsAudit", "DriverPer" })
			o.c.put(k, "0");
		o.c.put("CompanyName", q.getOrDefault("company", "示例物流有限公司"));
		o.c.put("CompanyEvaluation", q.getOrDefault("companyEva", "信誉良好"));
		o.c.put("DaochangDate", arrival);
		o.c.put("DDJKAPer", "0");
		o.c.put("CustomerPer", "0");
		String slip = q.containsKey("slip") ? p(q, "slip") : slip(waybill);
		int count = Integer.parseInt(q.getOrDefault("orders", "1"));
		for (int i = 1; i <= count; i++) {
			Map<String, Object> r = new LinkedHashMap<>();
			String sep = Wire.SEP;
			r.put("CPO_OrderNumber", waybill + "-" + i);
			r.put("CPO_GoodsName", q.getOrDefault("goodsKind", "普货") + sep + q.getOrDefault("goods", "钢材") + sep + q.getOrDefault("port", "临沂港"));
			r.put("CPO_Weight", q.getOrDefault("weight", "20"));
			r.put("CPO_Volume", q.getOrDefault("volume", "30"));
			r.put("CPO_ImportAExport", q.getOrDefault("ie", "进口"));
			r.put("CPO_LoadProvince", q.getOrDefault("loadProvince", "山东省"));
			r.put("CPO_LoadCity", q.getOrDefault("loadCity", "临沂市"));
			r.put("CPO_LoadCounty", q.getOrDefault("loadCounty", "兰山区"));
			r.put("CPO_LoadAddress", q.getOrDefault("loadAddress", "工业大道1号"));
			r.put("CPO_LoadPerson", q.getOrDefault("loadPerson", "张经理"));
			r.put("CPO_LoadTel", q.getOrDefault("loadTel", "0539-0000001"));
			r.put("CPO_BackBoxDate", q.getOrDefault("backBoxDate", ""));
			r.put("CPO_LoadSDate", arrival);
			r.put("CPO_LoadEDate", arrival);
			r.put("CPO_UnloadProvince", q.getOrDefault("unloadProvince", "山东省"));
			r.put("CPO_UnloadCity", q.getOrDefault("unloadCity", "临沂市"));
			r.put("CPO_UnloadCounty", q.getOrDefault("unloadCounty", "河东区"));
			r.put("CPO_UnloadAddress", q.getOrDefault("unloadAddress", "物流园8号") + sep + q.getOrDefault("unloadName", "示例仓库"));
			r.put("CPO_UnloadDate", arrival);
			r.put("CPO_Date", Wire.date("yyyy-MM-dd HH:mm:ss", now));
			r.put("CPO_Remark", q.getOrDefault("remark", "轻拿轻放") + sep + sep + q.getOrDefault("freeTime", "3天"));
			r.put("CPO_TotalPrices", price);
			r.put("CPO_HKSDate", q.getOrDefault("hksDate", Wire.date("yyyy-MM-dd", o.arrival + 24 * HOUR)));
			r.put("CPO_StationTel", q.getOrDefault("stationTel", "0539-0000002"));
			r.put("CPO_StationPerson", q.getOrDefault("stationPerson", "李调度"));
			r.put("CPO_StationName", q.getOrDefault("station", "临沂港集装箱场站") + sep + q.getOrDefault("takeDate", Wire.date("yyyy-MM-dd", now)));
			r.put("CPO_IsDangerousG", q.getOrDefault("dangerous", "否"));
			r.put("CPO_MEExplain", q.getOrDefault("meExplain", ""));
			r.put("CPO_MonitoringE", q.getOrDefault("monitoring", "无"));
			r.put("CPO_Clearance", q.getOrDefault("clearance", "已报关"));
			r.put("CPO_VesselName", q.getOrDefault("vessel", "示例轮"));
			r.put("CPO_VoyageNumber", q.getOrDefault("voyage", "V001"));
			r.put("CPO_OceanBill", q.getOrDefault("bill", "BL" + waybill.substring(2)));
			r.put("CPO_ClientName", q.getOrDefault("client", "示例客户"));
			r.put("CPCS_Login", q.getOrDefault("clientLogin", "customer"));
			List<Map<String, String>> boxes = new ArrayList<>();
			int n = o.c.get("CPO_Type").equals("1") ? 0 : Integer.parseInt(q.getOrDefault("boxes", "1"));
			for (int b = 0; b < n; b++) {
				Map<String, String> box = new LinkedHashMap<>();
				box.put("CPOD_BoxName", q.getOrDefault("boxName", "40HQ"));
				box.put("CPOD_BoxRequest", q.getOrDefault("boxRequest", "干净无破损"));
				box.put("CPOD_Remark", arrival + sep + slip);
				box.put("CPOD_BoxFreightRates", price);
				boxes.add(box);
			}
			r.put("CPO_Box", boxes);
			o.orders.add(r);
		}
		all.put(waybill, o);
		office.push.pushAll(waybill + "#push");
		return waybill;
	}

	/** A confirmation slip picture for the order, stored as an uploaded file; returns its path. */
	private String slip(String waybill) {
		BufferedImage img = new BufferedImage(360, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 360, 200);
		g.setColor(Color.BLACK);
		g.drawRect(10, 10, 339, 179);
		g.drawString("CONFIRMATION SLIP", 30, 50);
		g.drawString("Waybill: " + waybill, 30, 90);
		g.drawString("Issued: " + Wire.now(), 30, 130);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return office.store("slip-" + waybill + ".png", out.toByteArray());
	}
}
