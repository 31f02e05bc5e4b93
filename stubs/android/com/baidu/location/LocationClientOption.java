// Stand-in for Baidu Location SDK's com.baidu.location.LocationClientOption (not served by Maven Central here).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	// Milliseconds between two reports; 0 reports once.
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
