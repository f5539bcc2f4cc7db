/*
 * Drives MainActivity under Robolectric to check the home screen. It covers the place pickers
 * built from AppApplication.disclist, and the search button and grid tiles that start CarsActivity
 * or LinesActivity with flag, startfrom and destination extras. It also covers the location fix
 * stored in AppApplication and the nearby-place map. Each test calls home() first. The helpers
 * click views, tap wheel rows, read wheel rows and take started intents from the activity's
 * shadow.
 */
package com.lorsalin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.baidu.mapapi.map.MapView;
import com.lorsalin.acticity.*;
import com.lorsalin.entity.Province;
import com.lorsalin.widget.*;
import com.telmelio.R;

import java.time.Duration;
import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class HomeTest extends AppCase {
	private ActivityController<MainActivity> home;
	private MainActivity main;

	private void home() throws Exception {
		// Clearing both statics lets waitFor see this activity's own region load and location fix,
		// not values left by an earlier test.
		AppApplication.disclist = null;
		AppApplication.latitude = null;
		main = (home = Robolectric.buildActivity(MainActivity.class).setup()).get();
		waitFor(() -> AppApplication.disclist != null && AppApplication.latitude != null);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/**
	 * Clicks the row at index item inside the wheel's first child group.
	 */
	private void wheel(int id, int item) {
		((ViewGroup) ((WheelView) main.findViewById(id)).getChildAt(0)).getChildAt(item).performClick();
	}

	/**
	 * Joins every row's text with a trailing comma, so three rows give "a,b,c," and one blank row
	 * gives ",".
	 */
	private String rows(int id) {
		ViewGroup g = (ViewGroup) ((WheelView) main.findViewById(id)).getChildAt(0);
		String s = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			s += ((TextView) g.getChildAt(i)).getText() + ",";
		}
		return s;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one intent from the shadow's queue of started activities. The three
	 * extras are joined so that one assertion checks them all.
	 */
	private void started(Class<?> c, String flag, String from, String to) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(flag + from + to, i.getStringExtra("flag") + i.getStringExtra("startfrom") + i.getStringExtra("destination"));
	}

	/** Home search and the wheel cascade: missing picks alert; picked district codes reach the tab's list; cancel keeps the earlier places. */
	@Test
	public void searchOpensTabListWithPickedCodes() throws Exception {
		home();
		click(R.id.searchbtn);
		// With no start place picked, the search shows an alert dialog and starts nothing.
		assertEquals(" 请选择出发地！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		click(R.id.sendaddress);
		// Changing the province refills the city wheel and resets the district wheel to the first
		// city's districts.
		wheel(R.id.province, 2);
		assertEquals("广州市,深圳市,", rows(R.id.city));
		assertEquals("越秀区,天河区,白云区,", rows(R.id.country));
		wheel(R.id.city, 1);
		assertEquals("福田区,南山区,宝安区,", rows(R.id.country));
		wheel(R.id.country, 1);
		click(R.id.surebtn);
		assertEquals("广东省深圳市南山区", text(main.getWindow().getDecorView(), R.id.sendaddress));
		click(R.id.searchbtn);
		assertEquals(" 请选择目的地！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		click(R.id.mddbtn);
		wheel(R.id.province, 3);
		wheel(R.id.city, 1);
		click(R.id.surebtn);
		assertEquals("浙江省宁波市海曙区", text(main.getWindow().getDecorView(), R.id.mddbtn));
		// The tabs in this order send flags 5, 6 and 1. The first two open CarsActivity and the
		// last opens LinesActivity, each with the same picked codes.
		int[] tabs = { R.id.button2, R.id.button3, R.id.button1 };
		String[] flags = { "5", "6", "1" };
		for (int i = 0; i < 3; i++) {
			click(tabs[i]);
			click(R.id.searchbtn);
			started(i < 2 ? CarsActivity.class : LinesActivity.class, flags[i], "440305", "330203");
		}
		// Cancelling after turning the wheels must keep both earlier places and their codes, as
		// the final search checks.
		click(R.id.mddbtn);
		wheel(R.id.province, 0);
		click(R.id.canclebtn);
		click(R.id.sendaddress);
		wheel(R.id.province, 0);
		click(R.id.canclebtn);
		View d = main.getWindow().getDecorView();
		assertEquals("广东省深圳市南山区|浙江省宁波市海曙区", text(d, R.id.sendaddress) + "|" + text(d, R.id.mddbtn));
		click(R.id.searchbtn);
		started(LinesActivity.class, "1", "440305", "330203");
	}

	/** The 航空/铁路/海运 tiles need both places, then open the route lists 4/3/2; publishing needs login. */
	@Test
	public void gridTilesOpenRouteLists() throws Exception {
		home();
		GridView grid = main.findViewById(R.id.gridview);
		// Tile 0 needs a login, so it opens LoginActivity.
		grid.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// With no start place, tile 3 only toasts and no activity is queued.
		grid.performItemClick(null, 3, 3);
		assertEquals(" 请选择出发地！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		click(R.id.sendaddress);
		// Confirming without moving the wheels takes the first row of each.
		click(R.id.surebtn);
		click(R.id.mddbtn);
		wheel(R.id.province, 1);
		click(R.id.surebtn);
		for (int i = 3; i < 6; i++) {
			grid.performItemClick(null, i, i);
			// Tiles 3, 4 and 5 give flags 4, 3 and 2 through 7 - i; for example, i = 4 gives "3".
			started(LinesActivity.class, "" + (7 - i), "110101", "310101");
		}
	}

	/** The location fix reaches AppApplication, the line list sends it and shows the distance; fixes stop when home closes. */
	@Test
	public void locationFixReachesLineList() throws Exception {
		String t = login("13900000023").getAccess_token();
		// Adds one line, so the list below holds a single data row at position 1, beside the two
		// extra adapter rows.
		post("lines/add", "access_token", t, "line_type", "1", "startfrom", "110105", "destination", "310101",
				"phone", "13900000023", "contact", "王", "company", "C", "address", "A", "is_back", "0");
		home();
		// Shows that the fix has been stored in the shared fields (spelled lontitude) before any
		// list is opened.
		assertEquals("39.915,116.404", AppApplication.latitude + "," + AppApplication.lontitude);
		click(R.id.sendaddress);
		wheel(R.id.country, 2);
		click(R.id.surebtn);
		click(R.id.mddbtn);
		wheel(R.id.province, 1);
		click(R.id.surebtn);
		click(R.id.searchbtn);
		SingleLayoutListView lv = next(main, LinesActivity.class).findViewById(R.id.zxlist);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("距离：3.4公里", text(lv.getAdapter().getView(1, null, lv), R.id.juli));
		// After the activity is destroyed, latitude is cleared and the looper runs on for six
		// seconds; any later fix would set it again.
		home.destroy();
		AppApplication.latitude = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull("no fixes after the home screen closed", AppApplication.latitude);
	}

	/** The four icons search nearby; markers, a marker's detail, next page; none after close; no fix alerts. */
	@Test
	public void nearbyPlaces() throws Exception {
		home();
		int[] icons = { R.id.wlybtn, R.id.lgbtn, R.id.xlcbtn, R.id.oilbtn };
		String[] first = { "东城物流园", "王府井旅馆", "东城汽车修理厂", "中石化东单加油站" };
		MapPoiActivity map = null;
		MapView mv = null;
		for (int i = 0; i < 4; i++) {
			// Each icon opens its own MapPoiActivity, and its first marker button must carry the
			// first result's name.
			click(icons[i]);
			map = next(main, MapPoiActivity.class);
			MapView v = mv = map.findViewById(R.id.mapview);
			waitFor(() -> v.getChildCount() > 0);
			assertEquals(first[i], ((Button) v.getChildAt(0)).getText());
		}
		// The last search gives 12 results over 2 pages, so the first page shows 10 markers.
		assertEquals(10, mv.getChildCount());
		assertEquals("总共查到12个兴趣点, 分为2页", ShadowToast.getTextOfLatestToast());
		mv.getChildAt(1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("中石油前门加油站: 北京市东城区前门东大街8号",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		ArrayList<View> out = new ArrayList<View>();
		map.getWindow().getDecorView().findViewsWithText(out, "下一页", View.FIND_VIEWS_WITH_TEXT);
		out.get(0).performClick();
		MapView v = mv;
		// The second page holds the remaining 2 markers, and asking again past it gives the
		// no-data toast.
		waitFor(() -> v.getChildCount() == 2);
		out.get(0).performClick();
		assertEquals("抱歉， 没有数据啦", ShadowToast.getTextOfLatestToast());
		// A fresh map asks for its next page and is destroyed right away; once the looper runs,
		// its answer must show no toast.
		ActivityController<MapPoiActivity> c = Robolectric.buildActivity(MapPoiActivity.class, map.getIntent()).setup();
		int toasts = ShadowToast.shownToastCount();
		c.get().goToNextPage(null);
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no answer after close", toasts, ShadowToast.shownToastCount());
		// With no stored latitude, opening the map toasts instead of searching.
		AppApplication.latitude = null;
		Robolectric.buildActivity(MapPoiActivity.class, new Intent().putExtra("poi", "旅馆")).setup();
		assertEquals("无法获取您的方位，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	/** Server region lists with a province without cities, a city without districts and a district name in two cities. */
	@Test
	public void pickerTakesEmptyAndRepeatedRegions() throws Exception {
		home();
		// Replaces the loaded regions after home(). The new list has a city with no districts
		// (东莞市), a province with no cities (台湾省), and 鼓楼区 in both 南京市 and 徐州市 with different
		// codes.
		AppApplication.disclist = new Province().getProvinces("{\"data\":[{\"name\":\"江苏省\",\"cities\":["
				+ "{\"name\":\"南京市\",\"districts\":[{\"name\":\"玄武区\",\"code\":\"320102\"},{\"name\":\"鼓楼区\",\"code\":\"320106\"}]},"
				+ "{\"name\":\"徐州市\",\"districts\":[{\"name\":\"鼓楼区\",\"code\":\"320302\"}]}]},"
				+ "{\"name\":\"广东省\",\"cities\":[{\"name\":\"东莞市\",\"districts\":[]}]},{\"name\":\"台湾省\",\"cities\":[]}]}");
		click(R.id.sendaddress);
		// The district wheel is moved before the province changes, so the province change must
		// reset it.
		wheel(R.id.country, 1);
		wheel(R.id.province, 1);
		assertEquals("东莞市,", rows(R.id.city));
		assertEquals(",", rows(R.id.country));
		wheel(R.id.province, 2);
		// Confirming the province that has no cities leaves no start place, so the search alerts
		// again.
		click(R.id.surebtn);
		click(R.id.searchbtn);
		assertEquals(" 请选择出发地！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		click(R.id.sendaddress);
		wheel(R.id.province, 0);
		wheel(R.id.country, 1);
		click(R.id.surebtn);
		click(R.id.mddbtn);
		wheel(R.id.city, 1);
		click(R.id.surebtn);
		click(R.id.searchbtn);
		// Each 鼓楼区 pick keeps its own city's code, 320106 and 320302.
		started(LinesActivity.class, "1", "320106", "320302");
	}
}
