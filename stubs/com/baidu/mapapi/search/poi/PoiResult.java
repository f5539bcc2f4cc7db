/*
 * Stand-in for the Baidu map SDK's PoiResult: one page of a nearby search, with the totals.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	List<PoiInfo> allPoi;
	int totalPageNum;
	int totalPoiNum;

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}

	public int getTotalPoiNum() {
		return totalPoiNum;
	}
}
