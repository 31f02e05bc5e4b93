package com.teldanix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beans to and from JSON objects through their setters and getters.
 */
public class JsonHelper {

	private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
			"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd" };
	private static final Pattern NET_DATE = Pattern.compile("^/Date\\((-?\\d+)[^)]*\\)/$");

	/**
	 * Fills bean from the JSON object's keys: each key whose setter set<Key> exists
	 * (the key as is, or with its first letter capitalised) gets the value converted
	 * to the setter's parameter type. Array and object values are left to the caller;
	 * a JSON null gives the text "null" to a String property and leaves others unset.
	 */
	public static void toJavaBean(Object bean, String json) throws JSONException, ParseException {
		JSONObject obj = new JSONObject(json);
		Method[] methods = bean.getClass().getMethods();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.get(key);
			if (value instanceof JSONArray || value instanceof JSONObject) {
				continue;
			}
			Method setter = findSetter(methods, key);
			if (setter == null) {
				continue;
			}
			Class<?> type = setter.getParameterTypes()[0];
			Object arg = convert(value, type);
			if (arg == null) {
				continue;
			}
			try {
				setter.invoke(bean, arg);
			} catch (Exception e) {
				throw new IllegalStateException("cannot set " + key, e);
			}
		}
	}

	private static Method findSetter(Method[] methods, String key) {
		if (key.length() == 0) {
			return null;
		}
		String exact = "set" + key;
		String cap = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		Method found = null;
		for (Method m : methods) {
			if (m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			if (m.getName().equals(exact)) {
				return m;
			}
			if (found == null && m.getName().equals(cap)) {
				found = m;
			}
		}
		return found;
	}

	/** The value as the given type; null when it cannot be given (then the property is left unset). */
	private static Object convert(Object value, Class<?> type) throws ParseException {
		if (type == String.class) {
			return String.valueOf(value);
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		String text = String.valueOf(value).trim();
		try {
			if (type == int.class || type == Integer.class) {
				if (value instanceof Number) return ((Number) value).intValue();
				return text.length() == 0 ? null : (Object) new BigDecimal(text).intValue();
			}
			if (type == long.class || type == Long.class) {
				if (value instanceof Number) return ((Number) value).longValue();
				return text.length() == 0 ? null : (Object) new BigDecimal(text).longValue();
			}
			if (type == double.class || type == Double.class) {
				if (value instanceof Number) return ((Number) value).doubleValue();
				return text.length() == 0 ? null : (Object) Double.valueOf(text);
			}
			if (type == float.class || type == Float.class) {
				if (value instanceof Number) return ((Number) value).floatValue();
				return text.length() == 0 ? null : (Object) Float.valueOf(text);
			}
			if (type == short.class || type == Short.class) {
				if (value instanceof Number) return ((Number) value).shortValue();
				return text.length() == 0 ? null : (Object) new BigDecimal(text).shortValue();
			}
		} catch (NumberFormatException e) {
			throw new ParseException("not a number: " + text, 0);
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) return value;
			if (text.length() == 0) return null;
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		if (java.util.Date.class.isAssignableFrom(type)) {
			if (text.length() == 0) {
				return null;
			}
			long time = parseDate(text);
			if (type == java.sql.Date.class) return new java.sql.Date(time);
			if (type == java.sql.Timestamp.class) return new java.sql.Timestamp(time);
			return new java.util.Date(time);
		}
		return null;
	}

	/** Milliseconds of a date text: "/Date(ms)/", plain ms, or one of DATE_FORMATS. */
	private static long parseDate(String text) throws ParseException {
		Matcher m = NET_DATE.matcher(text);
		if (m.matches()) {
			return Long.parseLong(m.group(1));
		}
		if (text.matches("^-?\\d{9,}$")) {
			return Long.parseLong(text);
		}
		for (String f : DATE_FORMATS) {
			SimpleDateFormat df = new SimpleDateFormat(f);
			df.setLenient(false);
			try {
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				java.util.Date d = df.parse(text, pos);
				if (d != null && (pos.getIndex() == text.length() || text.charAt(pos.getIndex()) == '.')) {
					return d.getTime();
				}
			} catch (RuntimeException e) {
				// try the next form
			}
		}
		throw new ParseException("not a date: " + text, 0);
	}

	/**
	 * The bean's properties as a JSON object: each public getter get<Name>() gives key
	 * <Name> (or the field's own spelling when it starts lower-case); a null value is
	 * written as JSON null, a date as "yyyy-MM-dd HH:mm:ss".
	 */
	public static JSONObject toJSON(Object bean) {
		JSONObject obj = new JSONObject();
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			if (!name.startsWith("get") || name.length() <= 3 || name.equals("getClass")
					|| m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			String key = propertyName(bean.getClass(), name.substring(3));
			try {
				Object value = m.invoke(bean);
				if (value == null) {
					obj.put(key, JSONObject.NULL);
				} else if (value instanceof java.util.Date) {
					obj.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value));
				} else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
					obj.put(key, value);
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + name, e);
			}
		}
		return obj;
	}

	/** The getter's name part, or the declared field's spelling when that differs only in the first letter's case. */
	private static String propertyName(Class<?> cls, String name) {
		String lower = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					return name;
				}
				if (f.getName().equals(lower)) {
					return lower;
				}
			}
		}
		return name;
	}
}
