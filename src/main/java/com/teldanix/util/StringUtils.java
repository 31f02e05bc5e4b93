package com.teldanix.util;

/**
 * Reading the packed order fields (CPO_GoodsName, CPO_StationName, CPO_Remark,
 * CPO_UnloadAddress, CPOD_Remark, ...), whose segments are joined by "\u25A0" (the black square ■).
 */
public class StringUtils {

	/** Segment index of a packed field; "" when the field is null or has no such segment. */
	public static String SplitStr(String str, int index) {
		if (str == null || index < 0) {
			return "";
		}
		String[] parts = str.split("\u25A0", -1);
		if (index >= parts.length) {
			return "";
		}
		return parts[index];
	}
}
