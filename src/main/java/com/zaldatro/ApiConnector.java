package com.zaldatro;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Reads an endpoint of the ad server.
 */
public class ApiConnector {

	/**
	 * GETs url and returns its body as a JSONArray; null when the request fails, the status is not
	 * 200 or the body is no JSON array.
	 */
	public JSONArray GetAllData(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any answer other than 200 gives null without reading the body.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				// The body is decoded as UTF-8 whatever charset the response names; text that is
				// no JSON array throws, and the catch below turns that into null.
				return new JSONArray(body.toString("UTF-8"));
			} finally {
				// Runs on every path, the early non-200 return included.
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
