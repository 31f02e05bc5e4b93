// Stand-in for Baidu Map SDK's com.baidu.mapapi.SDKInitializer (not served by Maven Central here).
// The app only calls initialize(Context); there is no map engine to start, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context ctx) {
	}
}
