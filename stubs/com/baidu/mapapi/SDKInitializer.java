/*
 * Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map and search need no set-up,
 * so initialize only records the call in the log.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

	public static void initialize(Context context) {
		Log.i("SDKInitializer", "map stand-in ready");
	}
}
