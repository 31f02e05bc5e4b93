package com.teldanix.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beans to and from JSON objects through their setters and getters.
 */
public class JsonHelper {

	/**
	 * Fills bean from the JSON object's keys: each key whose setter set<Key> exists
	 * gets the value converted to the setter's parameter type. Array and object values
	 * are left to the caller; a JSON null gives the text "null" to a String property
	 * and leaves others unset.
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
		String exact = "set" + key;
		for (Method m : methods) {
			if (m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			if (m.getName().equals(exact)) {
				return m;
			}
		}
		return null;
	}

	/** The value as the given type; null when it cannot be given (then the property is left unset). */
	private static Object convert(Object value, Class<?> type) throws ParseException {
		if (type == String.class) {
			return String.valueOf(value);
		}
		String text = String.valueOf(value).trim();
		if (value == JSONObject.NULL || text.length() == 0) {
			return null;
		}
		try {
			if (type == int.class || type == Integer.class) {
				return new BigDecimal(text).intValue();
			}
			if (type == long.class || type == Long.class) {
				return new BigDecimal(text).longValue();
			}
			if (type == float.class || type == Float.class) {
				return Float.valueOf(text);
			}
		} catch (NumberFormatException e) {
			throw new ParseException("not a number: " + text, 0);
		}
		if (type == java.sql.Date.class) {
			return new java.sql.Date(new SimpleDateFormat(text.contains("/") ? "yyyy/MM/dd" : "yyyy-MM-dd").parse(text).getTime());
		}
		return null;
	}

	/**
	 * The bean's properties as a JSON object: each public getter get<Name>() gives key
	 * <Name>; a null value is written as JSON null, a date as "yyyy-MM-dd".
	 */
	public static JSONObject toJSON(Object bean) {
		JSONObject obj = new JSONObject();
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			if (!name.startsWith("get") || name.equals("getClass") || m.getParameterTypes().length != 0) {
				continue;
			}
			try {
				Object value = m.invoke(bean);
				obj.put(name.substring(3), value == null ? JSONObject.NULL
						: value instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value);
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + name, e);
			}
		}
		return obj;
	}
}
