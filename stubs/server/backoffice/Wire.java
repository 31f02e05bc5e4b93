package backoffice;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Part of the stand-in back office: the wire forms it speaks (SOAP 1.1, JSON, MD5, dates, query strings). */
final class Wire {
	private Wire() {
	}

	static final String NS = "http://tempuri.org/";
	/** The separator of the packed order fields that the app's StringUtils.SplitStr reads. */
	static final String SEP = "■";

	// ---- SOAP 1.1 ----

	private static final Pattern BODY = Pattern.compile("<(?:\\w+:)?Body[^>]*>(.*)</(?:\\w+:)?Body\\s*>", Pattern.DOTALL);
	private static final Pattern ELEMENT = Pattern.compile(
			"<(?:\\w+:)?([A-Za-z_][\\w.-]*)(?:\\s[^>]*?)?(?:/>|>(.*?)</(?:\\w+:)?\\1\\s*>)", Pattern.DOTALL);

	/** The method element's name under key "" and its child elements as parameters by name (unescaped). */
	static Map<String, String> parseSoap(String xml) {
		Matcher b = BODY.matcher(xml);
		if (!b.find())
			return null;
		Matcher m = ELEMENT.matcher(b.group(1));
		if (!m.find())
			return null;
		Map<String, String> p = new LinkedHashMap<>();
		p.put("", m.group(1));
		if (m.group(2) != null) {
			Matcher c = ELEMENT.matcher(m.group(2));
			while (c.find())
				p.put(c.group(1), c.group(2) == null ? "" : unescapeXml(c.group(2)));
		}
		return p;
	}

	static String soapReply(String method, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + escapeXml(result)
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
	}

	static String soapFault(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Client</faultcode><faultstring>" + escapeXml(text)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	static String escapeXml(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(ch);
			}
		}
		return b.toString();
	}

	static String unescapeXml(String s) {
		if (s.startsWith("<![CDATA[") && s.endsWith("]]>"))
			return s.substring(9, s.length() - 3);
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String e = m.group(1), r;
			if (e.startsWith("#x"))
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			else if (e.startsWith("#"))
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			else
				r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : "'";
			m.appendReplacement(b, Matcher.quoteReplacement(r));
		}
		m.appendTail(b);
		return b.toString();
	}

	// ---- JSON ----

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		writeJson(b, o);
		return b.toString();
	}

	private static void writeJson(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				writeJson(b, String.valueOf(e.getKey()));
				b.append(':');
				writeJson(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object e : (List<?>) o) {
				if (!first)
					b.append(',');
				first = false;
				writeJson(b, e);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char ch : o.toString().toCharArray()) {
				switch (ch) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (ch < 0x20)
						b.append(String.format("\\u%04x", (int) ch));
					else
						b.append(ch);
				}
			}
			b.append('"');
		}
	}

	/** Parses JSON text into Map (LinkedHashMap), List, String, Double/Long, Boolean or null. */
	static Object parseJson(String s) {
		int[] at = { 0 };
		Object o = value(s, at);
		skip(s, at);
		if (at[0] != s.length())
			throw new IllegalArgumentException("trailing text at " + at[0]);
		return o;
	}

	private static void skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
	}

	private static Object value(String s, int[] at) {
		skip(s, at);
		char c = s.charAt(at[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == '}') {
				at[0]++;
				return m;
			}
			while (true) {
				skip(s, at);
				String k = (String) value(s, at);
				skip(s, at);
				expect(s, at, ':');
				m.put(k, value(s, at));
				skip(s, at);
				if (s.charAt(at[0]++) == '}')
					return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == ']') {
				at[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, at));
				skip(s, at);
				if (s.charAt(at[0]++) == ']')
					return l;
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			at[0]++;
			while (true) {
				char ch = s.charAt(at[0]++);
				if (ch == '"')
					return b.toString();
				if (ch != '\\') {
					b.append(ch);
					continue;
				}
				char e = s.charAt(at[0]++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
				default: b.append(e);
				}
			}
		}
		int start = at[0];
		while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0)
			at[0]++;
		String t = s.substring(start, at[0]);
		if (t.equals("null"))
			return null;
		if (t.equals("true") || t.equals("false"))
			return Boolean.valueOf(t);
		return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
	}

	private static void expect(String s, int[] at, char c) {
		if (s.charAt(at[0]++) != c)
			throw new IllegalArgumentException("expected " + c + " at " + (at[0] - 1));
	}

	// ---- digests, dates, query strings ----

	/** Lowercase hex MD5 of the UTF-8 bytes: the app's Webservice.getVerCode and MD5.get32MD5Str. */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The push identity the app derives from a phone (Util.md5: characters 8..24 of the MD5). */
	static String pushId(String phone) {
		return md5(phone).substring(8, 24);
	}

	static String date(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	static String now() {
		return date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	static Map<String, String> query(String q) {
		Map<String, String> m = new LinkedHashMap<>();
		if (q == null || q.isEmpty())
			return m;
		for (String kv : q.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapeXml(title) + "</title></head><body><h3>"
				+ escapeXml(title) + "</h3>" + body + "</body></html>";
	}
}
