package com.teldanix.service;

/**
 * Server settings. The host and ports are read once from Java system properties
 * (teldanix.host, teldanix.http.port, teldanix.push.port), so they change without
 * touching code; the defaults point at this machine.
 */
public class Params {

	private static final String HOST = System.getProperty("teldanix.host", "localhost");
	private static final String HTTP_PORT = System.getProperty("teldanix.http.port", "8080");

	/** Base URL of the web service, ends with "/". */
	public static String SERVER = "http://" + HOST + ":" + HTTP_PORT + "/";

	/** A message's page: MessageActivity appends the message's netid. */
	public static String MSGURL = SERVER + "MsgShow.aspx?id=";

	/** Push server port (OnlineService connects its push client to getIpAddress() on it). */
	public static String SERVER_PORT = System.getProperty("teldanix.push.port", "9966");
	public static String PUSH_PORT = SERVER_PORT;

	/** Preferences file and keys where OnlineService keeps the push client's packet counts. */
	public static String DEFAULT_PRE_NAME = "ddpush";
	public static String SENT_PKGS = "sentPkgs";
	public static String RECEIVE_PKGS = "receivePkgs";

	/** The push server's host: the same host as the web service. */
	public static String getIpAddress() {
		return HOST;
	}
}
