/*
 * Stand-in for Baidu Mobstat's StatService: nothing is sent anywhere, each event is only logged
 * under the tag "Baidu Mobstat".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
		Log.d("Baidu Mobstat", "event " + eventId + " / " + label + " " + milliseconds + " ms");
	}
}
