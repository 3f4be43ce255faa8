/*
 * Static readers that give false or "" for a missing reply or key instead of throwing.
 */
package com.belrero.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the backend's replies: {"status":"yes"|"no","msg":...,"data":...}.
 */
public class JsonUtil {

	/** True when the reply says it succeeded; false for no reply. */
	public static boolean GetJsonStatu(JSONObject json) {
		// Only the exact text "yes" counts; "YES", a boolean true or a missing status all give
		// false.
		return json != null && "yes".equals(json.optString("status"));
	}

	/** The value under this key as text, or "" when there is no reply or no such key. */
	public static String GetString(JSONObject json, String key) {
		// isNull also catches an explicit JSON null, which Android's optString would otherwise
		// turn into the text "null".
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static String GetString(Map<String, ?> map, String key) {
		// A value that is present but not text goes through String.valueOf, so 12 gives "12".
		if (map == null || map.get(key) == null) {
			return "";
		}
		return String.valueOf(map.get(key));
	}
}
