package org.dradelor.videoeditor.database;

/**
 * Addresses of the servers the app talks to. The material ("zone") server's base URL comes from
 * the setting vcamera.zone.server (a system property); the other addresses are built on it.
 */
public class ConfigServer {
	private static final String ZONE_URL = System.getProperty("vcamera.zone.server", "http://api.example:88/zone/1.0.1");

	/** base of the material server, without a trailing "/" */
	public static String getZoneUrl() {
		return ZONE_URL;
	}

	/** the same server; the flag chose another host of it once */
	public static String getZoneUrl(boolean secure) {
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
