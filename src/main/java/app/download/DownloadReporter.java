/*
 * Reports a finished resource download to a server and hands back the response text.
 * reportDownloadSuccess picks an endpoint from the resource type and sends the caller's data
 * through HttpClient2. It reads the whole reply with readStream and then calls the callback on the
 * calling thread. fetchZoneResponse reads the same way from any path under the zone URL but
 * returns the text directly.
 */
package app.download;

import app.log.AppLog;
import http.HttpClient2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class DownloadReporter {

	static DownloadReporter instance = new DownloadReporter();

	/**
	 * Reads the stream as UTF-8 one line at a time and appends a newline after every line, so the
	 * result always ends in one. It returns null for a null stream or for any read error.
	 */
	private static String readStream(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			for (; ; ) {
				String nextline = br.readLine();
				if (nextline != null) {
					sb.append(nextline);
					sb.append("\n");
				} else
					break;
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void reportDownloadSuccess(int resType, String zh_name, String data, DownloadCallback callback) {
		String path = "";
		// Types 4, 5, 6, 7, 8 and 10 map to a downloadSuccess.htm page under the zone URL. Type 1
		// appends a query-style suffix straight onto the ads URL. Any other type leaves path
		// empty, and that empty path is still requested.
		switch (resType) {
			case 8:
				path = ConfigServer.getZoneUrl() + "/subtitleClient/downloadSuccess.htm";
				break;
			case 4:
				path = ConfigServer.getZoneUrl() + "/soundClient/downloadSuccess.htm";
				break;
			case 7:
				path = ConfigServer.getZoneUrl() + "/musicClient/downloadSuccess.htm";
				JSONObject obj2 = new JSONObject();
				try {
					obj2.put("音乐名称", zh_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
			case 6:
				path = ConfigServer.getZoneUrl() + "/themeClient/downloadSuccess.htm";
				JSONObject obj = new JSONObject();
				try {
					obj.put("主题", zh_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				String baseUrl = ConfigServer.getAdsUrl();
				path = baseUrl + "downMaterialSuccess&downType=sticker";
				break;
			case 10:
				path = ConfigServer.getZoneUrl() + "/fxClient/downloadSuccess.htm";
				break;
		}
		AppLog.info("cxs", "path=" + path);
		InputStream is;

		// Only type 1 goes through requestAds. A null stream or an unreadable body ends in
		// onFailure, so callback must not be null.
		if (resType == 1) {
			is = HttpClient2.requestAds(path, data);
		} else {
			is = HttpClient2.request(path, data);
		}

		String rest = readStream(is);
		if (rest != null) {
			callback.onSuccess(rest);
		} else {
			callback.onFailure("Http request fail");
		}
	}

	public static String fetchZoneResponse(String path, String data) {
		String adsUrl = ConfigServer.getZoneUrl();
		AppLog.info("cxs", "path=" + adsUrl + path);
		return readStream(HttpClient2.request(adsUrl + path, data));
	}

}
