package com.teldanix.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teldanix.util.MD5;

/**
 * SOAP 1.1 client of the back office's ASP.NET web service.
 */
public class Webservice {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** True when there is an active, connected network. */
	public static boolean NetWorkStatus(ConnectivityManager cm) {
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Check string sent beside a call's parameters: the lowercase 32-char MD5
	 * (MD5.get32MD5Str) of the concatenated values. The server computes the same.
	 */
	public static String getVerCode(String str) {
		return MD5.get32MD5Str(str);
	}

	/**
	 * Calls methodName at url with the map's entries as named parameters (SOAP 1.1)
	 * and returns the text of its &lt;methodNameResult&gt;; "" on any failure.
	 */
	public static String getData(String url, String nameSpace, String methodName, Map<String, ?> map) {
		try {
			StringBuilder body = new StringBuilder();
			body.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
			body.append("<").append(methodName).append(" xmlns=\"").append(nameSpace).append("\">");
			if (map != null) {
				for (Map.Entry<String, ?> e : map.entrySet()) {
					Object v = e.getValue();
					body.append("<").append(e.getKey()).append(">");
					body.append(escape(v == null ? "" : String.valueOf(v)));
					body.append("</").append(e.getKey()).append(">");
				}
			}
			body.append("</").append(methodName).append(">");
			body.append("</soap:Body></soap:Envelope>");
			byte[] out = body.toString().getBytes("UTF-8");

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + nameSpace + methodName + "\"");
			return parseResult(post(conn, new ByteArrayInputStream(out), out.length), methodName);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Posts length bytes of body on the connection; the reply's text, "" unless the server answers 200. */
	static String post(HttpURLConnection conn, InputStream body, long length) throws IOException {
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(length);
			OutputStream os = conn.getOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = body.read(b)) > 0) {
				os.write(b, 0, n);
			}
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			while ((n = is.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			is.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The unescaped text of &lt;methodNameResult&gt; in a SOAP reply; "" when absent. */
	static String parseResult(String xml, String methodName) {
		if (xml == null) {
			return "";
		}
		String tag = methodName + "Result";
		int start = xml.indexOf("<" + tag);
		while (start >= 0) {
			// the tag name must end here (not a longer name with the same start)
			char c = start + tag.length() + 1 < xml.length() ? xml.charAt(start + tag.length() + 1) : '>';
			if (c == '>' || c == '/' || c == ' ') {
				break;
			}
			start = xml.indexOf("<" + tag, start + 1);
		}
		if (start < 0) {
			return "";
		}
		int gt = xml.indexOf('>', start);
		if (gt < 0 || xml.charAt(gt - 1) == '/') {
			return "";
		}
		int end = xml.indexOf("</" + tag + ">", gt);
		if (end < 0) {
			return "";
		}
		return unescape(xml.substring(gt + 1, end));
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if (ent.equals("amp")) {
					rep = "&";
				} else if (ent.equals("lt")) {
					rep = "<";
				} else if (ent.equals("gt")) {
					rep = ">";
				} else if (ent.equals("quot")) {
					rep = "\"";
				} else if (ent.equals("apos")) {
					rep = "'";
				} else if (ent.startsWith("#x") || ent.startsWith("#X")) {
					try {
						rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
					} catch (Exception e) {
					}
				} else if (ent.startsWith("#")) {
					try {
						rep = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
					} catch (Exception e) {
					}
				}
				if (rep != null) {
					sb.append(rep);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** Records a log entry on the server (login.asmx AddLog); returns its reply ("1" when recorded). */
	public static String addLog(String title, String content, String phone) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("content", content);
		map.put("phone", phone);
		return getData(Params.SERVER + "interface/login.asmx", "http://tempuri.org/", "AddLog", map);
	}
}
