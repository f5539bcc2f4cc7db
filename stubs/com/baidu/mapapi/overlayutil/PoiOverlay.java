/*
 * Stand-in for the Baidu map SDK's PoiOverlay helper: puts one marker per place of a PoiResult
 * on a BaiduMap and, when one of its markers is tapped, calls onPoiClick with the place's index
 * in getPoiResult().getAllPoi().
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private final List<Marker> markers = new ArrayList<Marker>();
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	public void addToMap() {
		if (poiResult == null || poiResult.getAllPoi() == null) {
			return;
		}
		for (PoiInfo poi : poiResult.getAllPoi()) {
			markers.add(baiduMap.addMarker(poi.location, poi.name));
		}
	}

	/** The stand-in map has no viewport: every marker is always in view. */
	public void zoomToSpan() {
	}

	/** Called with the index of the tapped place; subclasses override it. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = markers.indexOf(marker);
		if (index < 0) {
			return false;
		}
		return onPoiClick(index);
	}
}
