package com.teldanix.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Orders handed between screens: MainActivity reads (and consumes) the one kept under "3".
 */
public class Collectors {

	private static final Map<String, Object> doOrderMap = new HashMap<String, Object>();

	public static Map<String, Object> getDoOrderMap() {
		return doOrderMap;
	}
}
