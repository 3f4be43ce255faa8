/*
 * Sends RequestParams as a form POST over HttpURLConnection. It reads the whole reply into memory
 * and only then parses it as one JSON object. The calling thread is blocked the whole time.
 */
package com.belrero.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a form and waits for the reply, on the caller's thread.
 */
public class SyncHttpClient {

	/**
	 * 15000 ms is used for the connect and for each single read, so a reply that arrives slowly
	 * can take longer than 15 s in all.
	 */
	private static final int TIMEOUT = 15000;

	/** The reply read as JSON, or null when there is no reply or it is not JSON. */
	public JSONObject postToJson(String url, RequestParams params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, even another 2xx, gives null, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads 4 KB at a time until the stream ends; the body is decoded as UTF-8 whatever
			// charset the server names.
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
