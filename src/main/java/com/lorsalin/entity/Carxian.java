/*
 * Keeps the reply's JSON object as its only state and reads each field on demand with optString,
 * so every getter gives a string, "" when the key is absent, and numbers such as ctype or distance
 * arrive as text. getcar and getcarLines are instance methods used as factories: they leave the
 * receiver alone and build new entities on every call.
 */
package com.lorsalin.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A car or goods record, one from cars/get or goods/get (the line detail screen reads lines/get
 * with it too), or the rows of cars/lists and goods/lists.
 */
public class Carxian {
	/**
	 * Replaced as a whole by the factories; the empty default is what a failed getcar leaves
	 * behind.
	 */
	private JSONObject o = new JSONObject();

	/** The record in the reply's data object; every field "" when there is none. */
	public Carxian getcar(String json) {
		Carxian entity = new Carxian();
		// Reply.object gives null for text that is not JSON or has no data object; the entity then
		// keeps its empty object instead of failing.
		JSONObject item = Reply.object(json);
		if (item != null) {
			entity.o = item;
		}
		return entity;
	}

	/** The records in the reply's data array; empty when there is none. */
	public ArrayList<Carxian> getcarLines(String json) {
		ArrayList<Carxian> list = new ArrayList<Carxian>();
		for (JSONObject item : Reply.items(json)) {
			Carxian entity = new Carxian();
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

	public String getClong() {
		return o.optString("clong");
	}

	public String getCname() {
		return o.optString("cname");
	}

	public String getContact() {
		return o.optString("contact");
	}

	public String getContact_times() {
		return o.optString("contact_times");
	}

	public String getCtype() {
		return o.optString("ctype");
	}

	public String getCweight() {
		return o.optString("cweight");
	}

	public String getDestination() {
		return o.optString("destination");
	}

	public String getDestination_code() {
		return o.optString("destination_code");
	}

	public String getDistance() {
		return o.optString("distance");
	}

	public String getEnd_date() {
		return o.optString("end_date");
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

	public String getRank() {
		return o.optString("rank");
	}

	public String getRealname() {
		return o.optString("realname");
	}

	public String getStartfrom() {
		return o.optString("startfrom");
	}

	public String getStartfrom_code() {
		return o.optString("startfrom_code");
	}

	public String getTel() {
		return o.optString("tel");
	}

	public String getUser_type() {
		return o.optString("user_type");
	}
}
