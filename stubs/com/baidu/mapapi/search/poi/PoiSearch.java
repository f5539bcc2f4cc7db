/*
 * Stand-in for the Baidu map SDK's PoiSearch service: answers from the place list pois.json next
 * to this class (uid, name, address, lat, lng). A nearby search keeps the places whose name or
 * address contains the trimmed keyword and that lie within the radius of the centre, nearest
 * first, ten a page; a detail search looks a place up by uid. Answers reach the listener through
 * the main looper.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private static final int PAGE_SIZE = 10;
	private static List<PoiInfo> places;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: answers not yet delivered no longer reach the listener. */
	public void destroy() {
		listener = null;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		final LatLng centre = option.location;
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (centre != null && keyword.length() > 0) {
			for (PoiInfo poi : places()) {
				if ((poi.name.contains(keyword) || poi.address.contains(keyword))
						&& distance(centre, poi.location) <= option.radius) {
					found.add(poi);
				}
			}
			Collections.sort(found, new Comparator<PoiInfo>() {
				@Override
				public int compare(PoiInfo a, PoiInfo b) {
					return Double.compare(distance(centre, a.location), distance(centre, b.location));
				}
			});
		}
		final PoiResult result = new PoiResult();
		int from = option.pageNum * PAGE_SIZE;
		if (option.pageNum < 0 || from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(from + PAGE_SIZE, found.size())));
			result.totalPoiNum = found.size();
			result.totalPageNum = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailResult result = new PoiDetailResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (PoiInfo poi : places()) {
			if (poi.uid.equals(option.uid)) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.name = poi.name;
				result.address = poi.address;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(LatLng a, LatLng b) {
		double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
		double dp = p2 - p1, dl = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized List<PoiInfo> places() {
		if (places == null) {
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			try {
				InputStream in = PoiSearch.class.getResourceAsStream("pois.json");
				if (in == null) {
					throw new IOException("pois.json is not on the classpath");
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					PoiInfo poi = new PoiInfo();
					poi.uid = o.getString("uid");
					poi.name = o.getString("name");
					poi.address = o.getString("address");
					poi.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
					list.add(poi);
				}
			} catch (IOException e) {
				throw new IllegalStateException("pois.json unreadable", e);
			} catch (JSONException e) {
				throw new IllegalStateException("pois.json malformed", e);
			}
			places = list;
		}
		return places;
	}
}
