/*
 * Stand-in for the Baidu map SDK's MapView: there are no map tiles, the view lists the markers
 * of its BaiduMap top to bottom as buttons (in the order they were added, the button text is the
 * marker's title), and tapping one passes that marker to the map's marker-click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in has no zoom controls to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/** The stand-in has no map to resume, pause or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void showMarker(final Marker marker) {
		Button item = new Button(getContext());
		item.setText(marker.title);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerClicked(marker);
			}
		});
		addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
