/*
 * Stand-in for the Baidu map SDK's PoiDetailSearchOption: names the place whose detail is wanted.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
