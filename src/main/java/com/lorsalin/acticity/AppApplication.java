/*
 * Keeps process-wide state in static fields that other screens read directly. onCreate sets the
 * application context after the map SDK is initialized. The other fields hold a download URL, a
 * Province list and the last known location as strings; CarInfoActivity copies latitude and
 * lontitude. It also offers a mobile-number check and an SD-card check.
 */
package com.lorsalin.acticity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.lorsalin.entity.Province;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppApplication extends Application {
	/**
	 * Null until onCreate runs; the static getters return whatever was last set.
	 */
	public static Context context;
	public static String downloadurl;
	public static ArrayList<Province> disclist;
	
	public static String latitude;
	public static String lontitude;
	public static String address;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppApplication.context = context;
	}

	public static String getDownloadurl() {
		return downloadurl;
	}

	public static void setDownloadurl(String downloadurl) {
		AppApplication.downloadurl = downloadurl;
	}

	public static ArrayList<Province> getDisclist() {
		return disclist;
	}

	public static void setDisclist(ArrayList<Province> disclist) {
		AppApplication.disclist = disclist;
	}

	public static String getLatitude() {
		return latitude;
	}

	public static void setLatitude(String latitude) {
		AppApplication.latitude = latitude;
	}

	public static String getLontitude() {
		return lontitude;
	}

	public static void setLontitude(String lontitude) {
		AppApplication.lontitude = lontitude;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		setContext(getApplicationContext());
	}
	
	public static boolean isMobile(String str) {  
        // matches() requires the whole string to fit, so only exactly 11 digits starting with 1
        // pass. "10000000000" passes, while a 12-digit string or one with a leading "+" fails.
        Pattern p = Pattern.compile("1[0-9]{10}");    
        Matcher m = p.matcher(str);  
	    return m.matches();
    } 
	/**
	 * 判断是否有SD卡.
	 * 
	 * @return true:sd卡存在,false:sd卡不存在
	 */
	public boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
