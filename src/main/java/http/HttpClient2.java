/*
 * Sends one blocking UTF-8 JSON POST per call and returns the open response stream on HTTP 200;
 * any other status or any exception is logged and gives null, so callers must check for null and
 * close the stream.
 */
package http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.log.AppLog;

/**
 * Posts a JSON request to a server and hands back the response body, or null when the request
 * fails.
 */
public class HttpClient2 {

	public static InputStream request(String url, String data) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each give up after 15000 ms; that timeout surfaces as an exception
			// and so as a null result.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// A null payload is sent as an empty body.
			byte[] body = (data == null ? "" : data).getBytes(StandardCharsets.UTF_8);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AppLog.error("HttpClient2", url + ": HTTP " + connection.getResponseCode());
				return null;
			}
			return connection.getInputStream();
		} catch (Exception e) {
			AppLog.error("HttpClient2", url + ": " + e);
			return null;
		}
	}

	/** the ads server takes its requests the same way */
	public static InputStream requestAds(String url, String data) {
		return request(url, data);
	}
}
