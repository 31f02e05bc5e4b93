package com.teldanix.util;

import java.util.regex.Pattern;

import android.content.Context;
import android.net.ConnectivityManager;

import com.teldanix.service.Webservice;

/**
 * Input checks, network state and small conversions.
 */
public class Util {

	/** Mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/** Password: 6 to 16 letters or digits. */
	private static final Pattern PSW = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean verifPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean verifPsw(String psw) {
		return psw != null && PSW.matcher(psw).matches();
	}

	/** True when the text holds no whitespace. */
	public static boolean noSpace(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** True when there is an active, connected network. */
	public static boolean checkNet(Context context) {
		return Webservice.NetWorkStatus((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	public static boolean hasNetwork(Context context) {
		return checkNet(context);
	}

	/** The push client's identity: lowercase hex MD5 of s's UTF-8 bytes, characters 8..24 (16 chars). */
	public static String md5(String s) {
		return MD5.get32MD5Str(s).substring(8, 24);
	}

	/** Hex text of length bytes of data from offset (the push text when it is not UTF-8). */
	public static String convert(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length && i < data.length; i++) {
			sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(data[i] & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Display name of an order's CPO_Type: "0" and "2" are container orders (rows per box;
	 * "2" takes no photos), "1" goods orders (rows per order with weight and volume).
	 */
	public static String getCPO_TypeName(String type) {
		if ("0".equals(type)) {
			return "集装箱";
		} else if ("1".equals(type)) {
			return "普通货物";
		} else if ("2".equals(type)) {
			return "集装箱短驳";
		}
		return type == null ? "" : type;
	}
}
