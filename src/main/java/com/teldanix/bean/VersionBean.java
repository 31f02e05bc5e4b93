/*
 * Holds the GetVersion reply, which CheckVersionUpTask fills with JsonHelper and reads; a
 * VersionCode newer than the installed one triggers the update dialog.
 */
package com.teldanix.bean;

/**
 * The server's current app version (login.asmx GetVersion).
 */
public class VersionBean {
	/**
	 * Stays 0 when the reply lacks it or parsing fails, so no update is offered.
	 */
	private int VersionCode;
	public int getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(int value) {
		this.VersionCode = value;
	}

	private String VersionName;
	public String getVersionName() {
		return VersionName;
	}
	public void setVersionName(String value) {
		this.VersionName = value;
	}

	private String DownloadUrl;
	public String getDownloadUrl() {
		return DownloadUrl;
	}
	public void setDownloadUrl(String value) {
		this.DownloadUrl = value;
	}

	private String Description;
	public String getDescription() {
		return Description;
	}
	public void setDescription(String value) {
		this.Description = value;
	}
}
