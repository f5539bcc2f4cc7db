/*
 * Wraps the data object of the reply and reads each field of the line from it on demand with
 * optString, so an absent key always comes back as "". getzxlist builds a new instance and leaves
 * the receiver untouched. Without a data object, the new instance keeps its own empty JSONObject.
 */
package com.lorsalin.entity;

import org.json.JSONObject;

/**
 * The line being edited, from lines/get.
 */
public class Zhuanxian {
	/**
	 * Starts empty, so every getter returns "" until getzxlist swaps in the reply's object.
	 */
	private JSONObject o = new JSONObject();

	/** The line in the reply's data object; every field "" when there is none. */
	public Zhuanxian getzxlist(String json) {
		Zhuanxian entity = new Zhuanxian();
		JSONObject item = Reply.object(json);
		if (item != null) {
			entity.o = item;
		}
		return entity;
	}

	public String getId() {
		return o.optString("id");
	}

	public String getAddress() {
		return o.optString("address");
	}

	public String getCompany() {
		return o.optString("company");
	}

	public String getContact() {
		return o.optString("contact");
	}

	public String getContent() {
		return o.optString("content");
	}

	public String getDestination() {
		return o.optString("destination");
	}

	/**
	 * The code fields are read from keys with an underscore (destination_code, startfrom_code),
	 * though the getter names drop it.
	 */
	public String getDestinationcode() {
		return o.optString("destination_code");
	}

	public String getIs_back() {
		return o.optString("is_back");
	}

	public String getLogo_file() {
		return o.optString("logo_file");
	}

	public String getPhone() {
		return o.optString("phone");
	}

	public String getRoad() {
		return o.optString("road");
	}

	public String getStartfrom() {
		return o.optString("startfrom");
	}

	public String getStartfromcode() {
		return o.optString("startfrom_code");
	}

	public String getTel() {
		return o.optString("tel");
	}
}
