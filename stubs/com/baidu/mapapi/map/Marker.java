/*
 * Stand-in for the Baidu map SDK's Marker: one point added to a BaiduMap, shown by the MapView
 * as a tappable item carrying the title.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final LatLng position;
	final String title;

	Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}
}
