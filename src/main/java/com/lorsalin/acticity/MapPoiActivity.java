/*
 * Shows nearby points of interest on a Baidu map for the keyword passed in the starting intent's
 * "poi" extra, centred on coordinates parsed from AppApplication. onCreate connects one PoiSearch
 * to poiSearchListener and requests the first page. Every reply arrives in that listener, which
 * redraws the map through MyPoiOverlay. Tapping a marker starts a detail search whose reply opens
 * a dialog, and goToNextPage steps through the pages using totalPage and load_Index.
 */
package com.lorsalin.acticity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.telmelio.R;
import com.lorsalin.widget.CustomDialog;

public class MapPoiActivity extends Activity {

	private PoiSearch poiSearch;
	private MapView mapView;
	private BaiduMap bdMap;
	private double latitude;
	private double longitude;
	/**
	 * totalPage is taken from the latest successful result, and load_Index is the zero-based page
	 * last requested. While totalPage is still 0, goToNextPage cannot request anything.
	 */
	private int totalPage = 0, load_Index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi);

		// 初始化 POI检索实例
		poiSearch = PoiSearch.newInstance();
		// The listener must be set before any search is issued, because every search reply,
		// including detail replies, is delivered only through it.
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.showZoomControls(false);
		bdMap = mapView.getMap();
		// Any exception while reading or parsing the stored coordinates, such as a null or
		// non-numeric value, skips the first search. totalPage then stays 0, so goToNextPage will
		// not start a search either.
		try {
			latitude = Double.valueOf(AppApplication.latitude);
			longitude = Double.valueOf(AppApplication.lontitude);
			Log.i("location", latitude + "," + longitude);
			nearbySearch(0);
		} catch (Exception e) {
			Toast.makeText(MapPoiActivity.this, "无法获取您的方位，请稍后再试！",
					Toast.LENGTH_SHORT).show();
			latitude = 0.00;
			longitude = 0.00;
		}

	}

	/**
	 * 监听搜索结果
	 */
	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			// Only null and not-found are reported to the user; any other error code matches
			// neither branch and leaves the map as it was.
			if (poiResult == null
					|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(MapPoiActivity.this, "未找到结果",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
				// Clearing first removes the previous page's markers, so only the current page is
				// drawn. The overlay is also made the map's marker click listener so taps reach
				// onPoiClick.
				bdMap.clear();
				MyPoiOverlay overlay = new MyPoiOverlay(bdMap);
				overlay.setData(poiResult);
				bdMap.setOnMarkerClickListener(overlay);
				overlay.addToMap();
				overlay.zoomToSpan();

				// This is overwritten on every successful page, so the paging bound always
				// reflects the latest reply.
				totalPage = poiResult.getTotalPageNum();

				Toast.makeText(
						MapPoiActivity.this,
						"总共查到" + poiResult.getTotalPoiNum() + "个兴趣点, 分为"
								+ totalPage + "页", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		/**
		 * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果 
		 */
		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			// This is reached only through the detail search started in onPoiClick. On success the
			// name and address are joined as "name: address" for the dialog.
			if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MapPoiActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			} else {
				String message = poiDetailResult.getName() + ": "
						+ poiDetailResult.getAddress();
				showAlertDialog(message);
			}
		}
	};

	/**
	 * Both buttons only dismiss the dialog; neither one changes the map or the search state.
	 */
	public void showAlertDialog(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("地点提示");
		builder.setPositiveButton("好的",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("隐藏",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void goToNextPage(View v) {
		// Pages are zero-based. With totalPage 3, the first two calls request pages 1 and 2, and
		// the third call only shows the no-more-data toast. load_Index is never reset.
		if (load_Index < totalPage - 1) {
			load_Index++;
			nearbySearch(load_Index);
		} else {
			Toast.makeText(MapPoiActivity.this, "抱歉， 没有数据啦", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 发起附近检索请求
	 */
	private void nearbySearch(int page_index) {
		PoiNearbySearchOption poiSearchOption = new PoiNearbySearchOption();
		poiSearchOption.location(new LatLng(latitude, longitude));
		// The keyword is read from the intent on every call, so all pages use the same query.
		// searchNearby returns at once, and its result comes back through poiSearchListener.
		poiSearchOption.keyword(getIntent().getStringExtra("poi"));
		poiSearchOption.radius(5000);// 检索半径，单位米
		poiSearchOption.pageNum(page_index);
		poiSearch.searchNearby(poiSearchOption);
	}

	class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * 继承后覆写此方法
		 */
		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index is the tapped marker's position in the POI list of the result last drawn, so
			// it always refers to the current page.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);

			// 根据POI的uid，查询该POI的详细信息
			poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
			// The detail reply goes to onGetPoiDetailResult, which opens the dialog. Returning
			// true marks the tap as handled.
			return true;
		}
	}

	public void regback(View v) {
		finish();
	}

	// The map view follows the activity's lifecycle, and the search is released with it.
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		poiSearch.destroy();
		mapView.onDestroy();
	}

}
