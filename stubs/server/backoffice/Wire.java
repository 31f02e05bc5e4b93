/*
 * Converts between Java values and the text forms the back office exchanges: regex-based reading
 * of a SOAP 1.1 body with reply and fault builders, a small JSON writer and reader, MD5 hex
 * digests, date formatting and query-string decoding.
 */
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
		Matcher body = BODY.matcher(xml);
		if (!body.find()) {
			return null;
		}
		Matcher method = ELEMENT.matcher(body.group(1));
		if (!method.find()) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("", method.group(1));
		if (method.group(2) != null) {
			// Only direct children of the method element are read, each by a non-greedy match that
			// ends at the first closing tag of the same name, unlike an XML parser, which would
			// pair nested elements of that name correctly.
			Matcher child = ELEMENT.matcher(method.group(2));
			while (child.find()) {
				params.put(child.group(1), child.group(2) == null ? "" : unescapeXml(child.group(2)));
			}
		}
		return params;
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

	static String escapeXml(String text) {
		StringBuilder escaped = new StringBuilder();
		for (char ch : text.toCharArray()) {
			switch (ch) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	static String unescapeXml(String text) {
		// CDATA is recognised only when it wraps the whole text. Its content is returned without
		// entity decoding.
		if (text.startsWith("<![CDATA[") && text.endsWith("]]>")) {
			return text.substring(9, text.length() - 3);
		}
		Matcher matcher = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String entity = matcher.group(1);
			String replacement;
			if (entity.startsWith("#x")) {
				replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			} else if (entity.startsWith("#")) {
				replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			} else if (entity.equals("amp")) {
				replacement = "&";
			} else if (entity.equals("lt")) {
				replacement = "<";
			} else if (entity.equals("gt")) {
				replacement = ">";
			} else if (entity.equals("quot")) {
				replacement = "\"";
			} else {
				replacement = "'";
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	// ---- JSON ----

	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		writeJson(out, value);
		return out.toString();
	}

	private static void writeJson(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeJson(out, String.valueOf(entry.getKey()));
				out.append(':');
				writeJson(out, entry.getValue());
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object element : (List<?>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeJson(out, element);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char ch : value.toString().toCharArray()) {
				switch (ch) {
				case '"':
					out.append("\\\"");
					break;
				case '\\':
					out.append("\\\\");
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				case '\t':
					out.append("\\t");
					break;
				default:
					if (ch < 0x20) {
						out.append(String.format("\\u%04x", (int) ch));
					} else {
						out.append(ch);
					}
				}
			}
			out.append('"');
		}
	}

	/** Parses JSON text into Map (LinkedHashMap), List, String, Double/Long, Boolean or null. */
	static Object parseJson(String text) {
		int[] at = { 0 };
		Object result = value(text, at);
		skip(text, at);
		if (at[0] != text.length()) {
			throw new IllegalArgumentException("trailing text at " + at[0]);
		}
		return result;
	}

	private static void skip(String text, int[] at) {
		while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
			at[0]++;
		}
	}

	private static Object value(String text, int[] at) {
		skip(text, at);
		char first = text.charAt(at[0]);
		if (first == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			at[0]++;
			skip(text, at);
			if (text.charAt(at[0]) == '}') {
				at[0]++;
				return map;
			}
			while (true) {
				skip(text, at);
				String key = (String) value(text, at);
				skip(text, at);
				expect(text, at, ':');
				map.put(key, value(text, at));
				skip(text, at);
				// Any character other than '}' is taken as the member separator, unlike strict
				// JSON, which requires a comma. The array loop below does the same with ']'.
				if (text.charAt(at[0]++) == '}') {
					return map;
				}
			}
		}
		if (first == '[') {
			List<Object> list = new ArrayList<>();
			at[0]++;
			skip(text, at);
			if (text.charAt(at[0]) == ']') {
				at[0]++;
				return list;
			}
			while (true) {
				list.add(value(text, at));
				skip(text, at);
				if (text.charAt(at[0]++) == ']') {
					return list;
				}
			}
		}
		if (first == '"') {
			StringBuilder string = new StringBuilder();
			at[0]++;
			while (true) {
				char ch = text.charAt(at[0]++);
				if (ch == '"') {
					return string.toString();
				}
				if (ch != '\\') {
					string.append(ch);
					continue;
				}
				char escape = text.charAt(at[0]++);
				switch (escape) {
				case 'n':
					string.append('\n');
					break;
				case 'r':
					string.append('\r');
					break;
				case 't':
					string.append('\t');
					break;
				case 'b':
					string.append('\b');
					break;
				case 'f':
					string.append('\f');
					break;
				case 'u':
					string.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16));
					at[0] += 4;
					break;
				default:
					string.append(escape);
				}
			}
		}
		int start = at[0];
		while (at[0] < text.length() && ",}] \t\r\n".indexOf(text.charAt(at[0])) < 0) {
			at[0]++;
		}
		String token = text.substring(start, at[0]);
		if (token.equals("null")) {
			return null;
		}
		if (token.equals("true") || token.equals("false")) {
			return Boolean.valueOf(token);
		}
		// Integer tokens such as -12 become Long. Anything else, such as 1.5 or 1e3, goes to
		// Double.valueOf, which also accepts forms like NaN that JSON does not allow.
		return token.matches("-?\\d+") ? (Object) Long.valueOf(token) : (Object) Double.valueOf(token);
	}

	private static void expect(String text, int[] at, char expected) {
		if (text.charAt(at[0]++) != expected) {
			throw new IllegalArgumentException("expected " + expected + " at " + (at[0] - 1));
		}
	}

	// ---- digests, dates, query strings ----

	/** Lowercase hex MD5 of the UTF-8 bytes: the app's Webservice.getVerCode and MD5.get32MD5Str. */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte octet : digest) {
				hex.append(String.format("%02x", octet & 0xff));
			}
			return hex.toString();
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

	static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equalsAt = pair.indexOf('=');
			String key = equalsAt < 0 ? pair : pair.substring(0, equalsAt);
			String value = equalsAt < 0 ? "" : pair.substring(equalsAt + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapeXml(title) + "</title></head><body><h3>"
				+ escapeXml(title) + "</h3>" + body + "</body></html>";
	}
}
