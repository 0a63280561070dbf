package org.dradelor.videoeditor.database;

/**
 * Base addresses of the material, ads and community servers. They all live under one server
 * address, taken from the system property "vcamera.server" (default http://127.0.0.1:8080).
 * Callers append paths to them as they are: the zone address has no trailing "/", the material
 * and ads addresses end in a query waiting for an action, and the app and community addresses
 * end in "/".
 */
public class ConfigServer {

	private static String getServer() {
		return System.getProperty("vcamera.server", "http://127.0.0.1:8080");
	}

	public static String getZoneUrl() {
		return getServer() + "/zone";
	}

	/**
	 * @param primary which of the zone servers to use; the one local server serves both
	 */
	public static String getZoneUrl(boolean primary) {
		return getZoneUrl();
	}

	public static String getMaterialUrl() {
		return getServer() + "/zone/material?action=";
	}

	public static String getAdsUrl() {
		return getServer() + "/zone/ads?action=";
	}

	public static String getAppServer() {
		return getServer() + "/zone/";
	}

	public static String getVSZoneUrl() {
		return getServer() + "/vszone/";
	}

}
