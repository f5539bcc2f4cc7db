/*
 * Turns the nested region reply into plain objects: a province holds Citys, which hold Town
 * entries made from a district's name and code, while the province and city codes are not kept.
 */
package com.lorsalin.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A province of the region list (region/lists), with its cities and their districts.
 */
public class Province {
	private String pname = "";
	private List<Citys> plist = new ArrayList<Citys>();

	/**
	 * The provinces of a region/lists reply: data is an array of {name, code, cities: [{name,
	 * code, districts: [{name, code}]}]}. Empty when the reply holds none.
	 */
	public ArrayList<Province> getProvinces(String json) {
		ArrayList<Province> provinces = new ArrayList<Province>();
		for (JSONObject p : Reply.items(json)) {
			Province province = new Province();
			province.pname = p.optString("name");
			// A missing cities or districts array counts as empty, so a province without cities
			// still appears with an empty list.
			for (JSONObject c : Reply.items(p.optJSONArray("cities"))) {
				List<Town> towns = new ArrayList<Town>();
				for (JSONObject d : Reply.items(c.optJSONArray("districts"))) {
					towns.add(new Town(d.optString("name"), d.optString("code")));
				}
				province.plist.add(new Citys(c.optString("name"), towns));
			}
			provinces.add(province);
		}
		return provinces;
	}

	public String getPname() {
		return pname;
	}

	public List<Citys> getPlist() {
		return plist;
	}
}
