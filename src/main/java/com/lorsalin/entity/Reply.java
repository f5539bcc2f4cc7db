package com.lorsalin.entity;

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

	static JSONArray array(String json) {
		try {
			return new JSONObject(json).optJSONArray("data");
		} catch (Exception e) {
			return null;
		}
	}
}
