/*
 * Wraps each object of a lines/lists reply and reads its fields on demand with optString, so
 * absent keys give "" rather than null and numeric fields such as distance or rank stay text for
 * display.
 */
package com.lorsalin.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A row of lines/lists.
 */
public class Lines {
	private JSONObject o = new JSONObject();

	/** The lines in the reply's data array; empty when there is none. */
	public ArrayList<Lines> getLines(String json) {
		// Entries that are not objects are dropped, and a reply without a data array yields an
		// empty list, never null.
		ArrayList<Lines> list = new ArrayList<Lines>();
		for (JSONObject item : Reply.items(json)) {
			Lines entity = new Lines();
			entity.o = item;
			list.add(entity);
		}
		return list;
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

	public String getDestination() {
		return o.optString("destination");
	}

	public String getDistance() {
		return o.optString("distance");
	}

	public String getLogo_file() {
		return o.optString("logo_file");
	}

	public String getPhone() {
		return o.optString("phone");
	}

	public String getRank() {
		return o.optString("rank");
	}

	public String getRoad() {
		return o.optString("road");
	}

	public String getStartfrom() {
		return o.optString("startfrom");
	}

	public String getTel() {
		return o.optString("tel");
	}

	public String getUser_is_valid_self() {
		return o.optString("user_is_valid_self");
	}

	public String getUser_type() {
		return o.optString("user_type");
	}
}
