/*
 * Wraps each JSON object of an ads reply without copying fields; getters read it on demand and
 * return "" for a missing key, so none ever returns null.
 */
package com.lorsalin.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A banner ad from ads/type: img is a file name under the server's upload folder, url the page
 * it links to.
 */
public class AdEntity {
	private JSONObject o = new JSONObject();

	/** The ads in the reply's data array; empty when there is none. */
	public ArrayList<AdEntity> getAdLists(String json) {
		ArrayList<AdEntity> list = new ArrayList<AdEntity>();
		for (JSONObject item : Reply.items(json)) {
			AdEntity entity = new AdEntity();
			entity.o = item;
			list.add(entity);
		}
		return list;
	}

	public String getImg() {
		return o.optString("img");
	}

	public String getUrl() {
		return o.optString("url");
	}

	public String getTitle() {
		return o.optString("title");
	}
}
