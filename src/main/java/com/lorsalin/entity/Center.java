/*
 * Same lazy wrapper as the other entities: getcenters wraps each object of the data array, and the
 * getters read fields on demand, giving "" for absent keys and never null.
 */
package com.lorsalin.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A row of the user center's lists (mycenter/lines, cars, goods and their _fav lists): an own
 * record, or a favourite whose from_id names the record.
 */
public class Center {
	private JSONObject o = new JSONObject();

	/** The rows in the reply's data array; empty when there is none. */
	public ArrayList<Center> getcenters(String json) {
		// Entries of data that are not JSON objects are skipped, so the list can be shorter than
		// the array; a reply that is not JSON gives an empty list.
		ArrayList<Center> list = new ArrayList<Center>();
		for (JSONObject item : Reply.items(json)) {
			Center entity = new Center();
			entity.o = item;
			list.add(entity);
		}
		return list;
	}

	public String getId() {
		return o.optString("id");
	}

	public String getFrom_id() {
		return o.optString("from_id");
	}

	public String getCname() {
		return o.optString("cname");
	}

	public String getCompany() {
		return o.optString("company");
	}

	public String getContact() {
		return o.optString("contact");
	}

	public String getCreate_date() {
		return o.optString("create_date");
	}

	public String getDestination() {
		return o.optString("destination");
	}

	public String getLine_type() {
		return o.optString("line_type");
	}

	public String getLogo_file() {
		return o.optString("logo_file");
	}

	public String getPhone() {
		return o.optString("phone");
	}

	public String getStartfrom() {
		return o.optString("startfrom");
	}

	public String getTel() {
		return o.optString("tel");
	}
}
