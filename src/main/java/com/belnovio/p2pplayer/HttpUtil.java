/*
 * Small blocking HTTP helpers. open builds a connection with 8-second connect and read timeouts,
 * the chosen redirect policy and any given headers. The public methods either read the whole body
 * as UTF-8 text or read only the Location header of an unfollowed redirect, and every failure
 * becomes null.
 */
package com.belnovio.p2pplayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {

	private static HttpURLConnection open(String url, Map<String, String> headers,
			boolean followRedirects) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		conn.setInstanceFollowRedirects(followRedirects);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	public static String GetSource(String url, Map<String, String> headers) {
		return GetSource(url, headers, true);
	}

	/** The body of a GET, or null when it fails. */
	public static String GetSource(String url, Map<String, String> headers,
			boolean followRedirects) {
		try {
			HttpURLConnection conn = open(url, headers, followRedirects);
			// getInputStream throws for statuses of 400 and up, so those also come back as null
			// instead of as an error page.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The Location of a redirect, not followed, or null. */
	public static String GetLocation(String url, Map<String, String> headers) {
		try {
			HttpURLConnection conn = open(url, headers, false);
			// Reading the status sends the request; with redirects off, a 3xx response stays here
			// and its Location is readable, while other responses give null.
			conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			return location;
		} catch (Exception e) {
			return null;
		}
	}
}
