/*
 * Stand-in for the Baidu location SDK's LocationClient: after start() it gives every registered
 * listener a fix on the main thread, then again every scan span of the option (if above 0) until
 * stop(). The fix is read each time from the system properties telmelio.latitude and
 * telmelio.longitude (defaults 39.915 and 116.404).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("telmelio.latitude", "39.915")),
					Double.parseDouble(System.getProperty("telmelio.longitude", "116.404")));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
