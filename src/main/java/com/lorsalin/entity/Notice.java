/*
 * Wraps each object of a msg/type reply; the getters read title, content and image on demand and
 * give "" for absent keys, never null.
 */
package com.lorsalin.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A notice from msg/type; image is a file name under the server's upload folder.
 */
public class Notice {
	private JSONObject o = new JSONObject();

	/** The notices in the reply's data array; empty when there is none. */
	public ArrayList<Notice> getNotices(String json) {
		ArrayList<Notice> list = new ArrayList<Notice>();
		for (JSONObject item : Reply.items(json)) {
			Notice entity = new Notice();
			entity.o = item;
			list.add(entity);
		}
		return list;
	}

	public String getTitle() {
		return o.optString("title");
	}

	public String getContent() {
		return o.optString("content");
	}

	public String getImage() {
		return o.optString("image");
	}
}
