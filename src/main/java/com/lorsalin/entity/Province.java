package com.lorsalin.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
		JSONArray array = Reply.array(json);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject p = array.optJSONObject(i);
			if (p == null) {
				continue;
			}
			Province province = new Province();
			province.pname = p.optString("name");
			JSONArray cities = p.optJSONArray("cities");
			for (int j = 0; cities != null && j < cities.length(); j++) {
				JSONObject c = cities.optJSONObject(j);
				if (c == null) {
					continue;
				}
				List<Town> towns = new ArrayList<Town>();
				JSONArray districts = c.optJSONArray("districts");
				for (int k = 0; districts != null && k < districts.length(); k++) {
					JSONObject d = districts.optJSONObject(k);
					if (d != null) {
						towns.add(new Town(d.optString("name"), d.optString("code")));
					}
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
