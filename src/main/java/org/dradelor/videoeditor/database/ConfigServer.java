/*
 * Resolves each server base address once, when the class loads, from a system property with a
 * built-in default. Every getter returns those cached strings. The version and gateway getters
 * append fixed text, so callers only add an action and its parameters.
 */
package org.dradelor.videoeditor.database;

/**
 * Addresses of the servers the app talks to, from settings (system properties): the material
 * ("zone") server vcamera.zone.server, the community app server vcamera.app.server and its test
 * server vcamera.app.test.server. The material and ads gateways are built on the zone server.
 */
public class ConfigServer {
	/**
	 * Read once at class load, so setting the property afterwards changes nothing.
	 */
	private static final String ZONE_URL = System.getProperty("vcamera.zone.server", "http://api.example:88/zone/1.0.1");
	private static final String APP_SERVER = System.getProperty("vcamera.app.server", "http://api.example:88/zone/");
	private static final String TEST_APP_SERVER = System.getProperty("vcamera.app.test.server", "http://api.example:88/zone/");

	/** the community app server, ending in "/": its version and an action follow */
	public static String getAppServer() {
		return APP_SERVER;
	}

	/** the community app server's test server, ending in "/": its version and an action follow */
	public static String getTestAppServer() {
		return TEST_APP_SERVER;
	}

	/** the global community server: an action follows */
	public static String getVSZoneUrl() {
		// Appends the version straight to the app server base, which relies on that base ending in
		// "/": a base ending in "zone/" gives "zone/1.0.1".
		return APP_SERVER + "1.0.1";
	}

	/** base of the material server, without a trailing "/" */
	public static String getZoneUrl() {
		return ZONE_URL;
	}

	/** the same server; the flag chose another host of it once */
	public static String getZoneUrl(boolean secure) {
		// The argument is not read.
		return ZONE_URL;
	}

	/** the material gateway: an action name and its "&" parameters follow */
	public static String getMaterialUrl() {
		return ZONE_URL + "/materialClient/index.htm?action=";
	}

	/** the ads gateway: an action name and its "&" parameters follow */
	public static String getAdsUrl() {
		return ZONE_URL + "/adsClient/index.htm?action=";
	}
}
