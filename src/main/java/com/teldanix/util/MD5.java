package com.teldanix.util;

import java.security.MessageDigest;

/**
 * MD5 digests as hex text.
 */
public class MD5 {

	/** Lowercase 32-char hex MD5 of the string's UTF-8 bytes (null is taken as ""). */
	public static String get32MD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new IllegalStateException(e);
		}
	}
}
