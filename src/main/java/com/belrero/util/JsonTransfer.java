/*
 * Maps the "data" field of a JSONObject reply to the caller's type: it turns the field back into
 * JSON text and lets Gson parse that.
 */
package com.belrero.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Turns the "data" of a backend reply into objects of the given type.
 */
public class JsonTransfer {

	/** The reply's data as this type, or null when there is no reply or no readable data. */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(JSONObject json, Type type) {
		// isNull is true both when data is missing and when it is JSON null.
		if (json == null || json.isNull("data")) {
			return null;
		}
		try {
			// The cast is unchecked, so the caller must pair T with type; a mismatch shows up only
			// later, where the result is used.
			return (T) new Gson().fromJson(json.opt("data").toString(), type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
