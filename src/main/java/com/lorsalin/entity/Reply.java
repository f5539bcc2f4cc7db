/*
 * Shared by the entity classes to unwrap replies leniently: every parse error is caught and
 * becomes null or an empty list, so callers never handle JSONException.
 */
package com.lorsalin.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "data" part of the server's {"code", "msg", "data"} reply; null when the reply is not
 * JSON or has no data of that shape.
 */
final class Reply {

	static JSONObject object(String json) {
		try {
			return new JSONObject(json).optJSONObject("data");
		} catch (Exception e) {
			return null;
		}
	}

	/** The objects in the reply's data array; empty when there are none. */
	static List<JSONObject> items(String json) {
		try {
			return items(new JSONObject(json).optJSONArray("data"));
		} catch (Exception e) {
			return new ArrayList<JSONObject>();
		}
	}

	/** The objects in the array, skipping other values; empty for a null array. */
	static List<JSONObject> items(JSONArray array) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		// Example: data [{a}, 5, {b}] yields the two objects and skips the number.
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				items.add(array.optJSONObject(i));
			}
		}
		return items;
	}
}
