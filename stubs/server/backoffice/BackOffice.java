package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the company's back office: its ASP.NET SOAP web service, its SMS gateway (an outbox), its DDPush
 * server, its file store and pages, and the staff's side. JDK only, state in memory.
 * <p>
 * Start: {@code javac -d target/backoffice $(find stubs/server -name '*.java') && java -cp target/backoffice
 * backoffice.BackOffice}. Settings (system properties): teldanix.host (localhost), teldanix.http.port (8080),
 * teldanix.push.port (9966). Paths are matched without case, "//" folded to "/".
 * <ul>
 * <li>SOAP 1.1: POST /interface/login.asmx, /interface/order.asmx, /interface/message.asmx, /interface/gps.asmx
 * (namespace http://tempuri.org/, parameters by name; reply in &lt;MethodResult&gt;). A wrong verification digest
 * is answered "2".</li>
 * <li>POST /Upload.ashx?name=&lt;file&gt; (body = bytes) -&gt; "UpFiles/&lt;n&gt;.&lt;ext&gt;"; GET /UpFiles/&lt;name&gt;.</li>
 * <li>Pages: /RegisterSign.aspx?loginName=&lt;phone&gt;... (opens the driver's e-sign account), /MsgShow.aspx?id=&lt;netid&gt;,
 * /apppages/contract.aspx?token=&lt;CPV_Token&gt;.</li>
 * <li>Push server on the push port (see PushServer); a driver's id is characters 8..24 of MD5(phone).</li>
 * </ul>
 * Admin API (GET or POST, parameters in the query or a form body), {SERVER}admin/&lt;action&gt;; a bad request gets
 * HTTP 400 with the reason as text:
 * <ul>
 * <li>publishOrder [type=0|1|2, ie=进口|出口, price (1500), lower, upper (both = price: fixed price), arrival
 * (yyyy-MM-dd HH:mm, tomorrow 09:00), orders (1), boxes (1), boxName, boxRequest, goods, goodsKind, port, station,
 * takeDate, company, companyEva, client, weight, volume, remark, freeTime, vessel, voyage, bill, monitoring,
 * meExplain, clearance, dangerous, load/unload Province, City, County, Address, unloadName, loadPerson, loadTel,
 * stationPerson, stationTel, hksDate, slip (path of the confirmation slip; a picture is made by default)] -&gt; the new
 * waybill; pushes "&lt;waybill&gt;#push" to every connected driver.</li>
 * <li>acceptQuote waybill [head (the lowest quote)] -&gt; the head number; the order is that vehicle's at its price;
 * pushes "&lt;waybill&gt;#confirm" to its driver.</li>
 * <li>markPaid waybill [driverPer (0)] -&gt; "1": customer and driver payment done; a payment ticket, if uploaded,
 * counts as audited (IsAudit 1, DriverPer).</li>
 * <li>audit phone result=pass|fail [reason] -&gt; CPV_Audit ("1"/"2"); pushes "&lt;text&gt;#audit" (pass: the text
 * has "审核已通过"; fail: the reason).</li>
 * <li>cancelOrder waybill -&gt; "1"; cancelled; pushes "&lt;waybill&gt;#99" to the driver who had taken it.</li>
 * <li>revokeOrder waybill -&gt; "1"; a taken order goes back to the open list; pushes "&lt;waybill&gt;#adminBack".</li>
 * <li>message [phone (none: every connected driver)] title detail -&gt; pushes "title#detail#message".</li>
 * <li>announcement title detail -&gt; its netid; pushes "title#detail#netmessage#&lt;netid&gt;" to every connected
 * driver; shown at MsgShow.aspx?id=netid; reads (Read calls) at admin/reads?id=netid.</li>
 * <li>addBankCard phone cardNo [bankNo (01020000), bankName (中国工商银行), person (driver's name), mob (phone)] -&gt;
 * the driver's card count.</li>
 * <li>customerEvaluate waybill [content (好评), remark]: the customer's rating of the driver.</li>
 * <li>backdate waybill [minutes (720)]: moves the deal and take-box times back (the 30-minute and 12-hour rules).</li>
 * <li>version [code, name, url, desc] -&gt; the version GetVersion answers (JSON).</li>
 * <li>sms phone -&gt; JSON array of the texts "sent" to that phone, oldest first.</li>
 * <li>gps [head], log [phone], orders, drivers -&gt; JSON arrays of the GPS uploads, AddLog entries, orders (with
 * status, quotes, received) and drivers (the login reply's form).</li>
 * </ul>
 * Pushes to a driver who is not connected wait for his next heartbeat; broadcasts go to connected drivers only.
 */
public class BackOffice {
	final Accounts accounts = new Accounts(this);
	final Orders orders = new Orders(this);
	final PushServer push;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private boolean verbose;

	private BackOffice(String host, int httpPort, int pushPort) throws IOException {
		System.setProperty("java.awt.headless", "true");
		push = new PushServer(host, pushPort);
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		BackOffice office = start();
		office.verbose = true;
		System.out.println("back office: http://" + office.http.getAddress().getHostString() + ":" + office.http.getAddress().getPort()
				+ "/ push port " + office.push.port());
		Thread.currentThread().join();
	}

	/** Starts a fresh back office on the ports the system properties name. */
	public static BackOffice start() {
		try {
			return new BackOffice(System.getProperty("teldanix.host", "localhost"),
					Integer.parseInt(System.getProperty("teldanix.http.port", "8080")),
					Integer.parseInt(System.getProperty("teldanix.push.port", "9966")));
		} catch (IOException e) {
			throw new IllegalStateException("back office could not start: " + e, e);
		}
	}

	public void stop() {
		http.stop(0);
		push.stop();
		pool.shutdownNow();
	}

	/** Keeps an uploaded file; returns its path relative to the server. */
	synchronized String store(String name, byte[] bytes) {
		files.put(("upfiles/" + name).toLowerCase(), bytes);
		return "UpFiles/" + name;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = path(exchange).toLowerCase();
			Map<String, String> query = Wire.query(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.matches("/interface/(login|order|message|gps)\\.asmx")) {
				soap(exchange, new String(body, StandardCharsets.UTF_8));
			} else if (path.equals("/upload.ashx") && exchange.getRequestMethod().equals("POST")) {
				String name = query.getOrDefault("name", "file");
				String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
				synchronized (this) {
					reply(exchange, 200, "text/plain; charset=utf-8", store((files.size() + 1) + ext, body));
				}
			} else if (path.startsWith("/upfiles/")) {
				byte[] file;
				synchronized (this) {
					file = files.get(path.substring(1));
				}
				if (file == null) {
					reply(exchange, 404, "text/plain; charset=utf-8", "no such file");
				} else {
					send(exchange, 200, type(path), file);
				}
			} else if (path.startsWith("/admin/")) {
				if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
					query.putAll(Wire.query(new String(body, StandardCharsets.UTF_8)));
				}
				admin(exchange, path(exchange).substring("/admin/".length()), query);
			} else {
				String page;
				synchronized (this) {
					if (path.equals("/registersign.aspx")) {
						page = accounts.registerSign(query);
					} else if (path.equals("/msgshow.aspx")) {
						page = accounts.msgShow(query);
					} else if (path.equals("/apppages/contract.aspx")) {
						page = accounts.contract(query);
					} else {
						page = null;
					}
				}
				if (page == null) {
					reply(exchange, 404, "text/html; charset=utf-8", Wire.html("404", "<p>not found</p>"));
				} else {
					reply(exchange, 200, "text/html; charset=utf-8", page);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** The request's path with "//" folded ("//X.aspx" parses as an authority, so it is put back first). */
	private static String path(HttpExchange exchange) {
		URI uri = exchange.getRequestURI();
		String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath();
		if (uri.getScheme() == null && uri.getRawAuthority() != null) {
			rawPath = "/" + uri.getRawAuthority() + rawPath;
		}
		return URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/+", "/");
	}

	private void soap(HttpExchange exchange, String xml) throws IOException {
		Map<String, String> params = Wire.parseSoap(xml);
		String method = params == null ? null : params.remove("");
		String result = null;
		if (method != null) {
			synchronized (this) {
				result = accounts.call(method, params);
				if (result == null) {
					result = orders.call(method, params);
				}
			}
		}
		if (verbose) {
			String shown;
			if (result == null) {
				shown = "fault";
			} else if (result.length() > 200) {
				shown = result.substring(0, 200) + "...";
			} else {
				shown = result;
			}
			System.out.println("SOAP " + method + " " + params + " -> " + shown);
		}
		if (result == null) {
			reply(exchange, 500, "text/xml; charset=utf-8", Wire.soapFault("unknown method " + method));
		} else {
			reply(exchange, 200, "text/xml; charset=utf-8", Wire.soapReply(method, result));
		}
	}

	private void admin(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
		String result;
		try {
			synchronized (this) {
				result = accounts.admin(action, query);
				if (result == null) {
					result = orders.admin(action, query);
				}
			}
		} catch (IllegalArgumentException e) {
			reply(exchange, 400, "text/plain; charset=utf-8", e.getMessage());
			return;
		}
		if (verbose) {
			System.out.println("admin " + action + " " + query + " -> " + result);
		}
		if (result == null) {
			reply(exchange, 404, "text/plain; charset=utf-8", "unknown admin action " + action);
		} else {
			reply(exchange, 200, (result.startsWith("[") || result.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8", result);
		}
	}

	private static String type(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		} else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (path.endsWith(".pdf")) {
			return "application/pdf";
		} else {
			return "application/octet-stream";
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
		send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
