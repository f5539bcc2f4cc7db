/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the markers added to the map and hands a
 * tapped marker to the marker-click listener. Its MapView draws the markers as a list of buttons.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** Removes every marker from the map. */
	public void clear() {
		mapView.removeAllViews();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Adds a marker with the given title at the given point and shows it on the map view. */
	public Marker addMarker(LatLng position, String title) {
		Marker marker = new Marker(position, title);
		mapView.showMarker(marker);
		return marker;
	}

	void markerClicked(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}
}
