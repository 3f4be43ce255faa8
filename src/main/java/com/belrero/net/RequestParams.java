/*
 * Collects form fields in the order they are added and renders them as a request body;
 * SyncHttpClient.postToJson writes toString() as UTF-8 bytes.
 */
package com.belrero.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a form post.
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps each field where it was first put; putting a key again replaces its
	 * value but keeps its place.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/** The fields encoded as application/x-www-form-urlencoded in UTF-8; a null value is sent empty. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// "&" goes only between pairs: fields a="1" and b="x y" give "a=1&b=x+y", because
				// URLEncoder writes a space as "+".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wraps a checked exception that is
			// not expected.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
