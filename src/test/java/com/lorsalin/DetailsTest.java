/*
 * Opens the line, car and goods detail screens for records created through the API and checks
 * their fields, the distance computed from a set location, and the like, favourite and call
 * buttons against the server. Parallel arrays pick each screen's class and request kind by index.
 * A shared flow covers like, favourite and call in that order, and the remaining tests check the
 * toasts shown for a refused token, a missing record and a failing server.
 */
package com.lorsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorsalin.acticity.AppApplication;
import com.lorsalin.acticity.CarInfoActivity;
import com.lorsalin.acticity.CyInfoActivity;
import com.lorsalin.acticity.HyInfoActivity;
import com.telmelio.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends AppCase {
	/**
	 * SCREENS and KINDS line up by index: 0 is the line detail with lines, 1 cars and 2 goods.
	 */
	static final Class<?>[] SCREENS = { CarInfoActivity.class, CyInfoActivity.class, HyInfoActivity.class };
	static final String[] KINDS = { "lines", "cars", "goods" };

	/**
	 * shown stores a location in AppApplication's static state, so it is cleared after each test.
	 */
	@After
	public void noFix() {
		AppApplication.setLatitude(null);
		AppApplication.setLontitude(null);
	}

	static Activity detail(int screen, String id) throws Exception {
		// The screen loads the record named by id through the request named in method, such as
		// goods/get.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SCREENS[screen]).putExtra("id", id)
				.putExtra("method", KINDS[screen] + "/get");
		return (Activity) Robolectric.buildActivity(SCREENS[screen].asSubclass(Activity.class), i).setup().get();
	}

	static Activity shown(int screen, String token, String type) throws Exception {
		// The realname is set first, so the contact field showing 张三 marks the end of the screen's
		// load.
		post("users/update", "access_token", token, "realname", "张三");
		String id = ListsTest.add(KINDS[screen], token, "110101", "N" + screen, type);
		AppApplication.setLatitude("39.915");
		AppApplication.setLontitude("116.404");
		final Activity a = detail(screen, id);
		waitFor(() -> text(a, R.id.commer).equals("张三"));
		// The expected distance is the server's own reply for the same coordinates; the screen
		// adds 公里.
		String km = post(KINDS[screen] + "/get", "id", id, "latitude", "39.915", "longitude", "116.404").getJSONObject("data")
				.getString("distance");
		assertEquals(km + "公里", text(a, R.id.distance));
		assertEquals("0次联系", text(a, R.id.lianxics));
		assertEquals("路N" + screen, text(a, R.id.position));
		assertTrue(text(a, R.id.start_end_address).matches("北京市北京市东城区 \\S+ 上海市上海市黄浦区"));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void likeFavouriteCall(final Activity a, String kind, String token) throws Exception {
		String id = a.getIntent().getStringExtra("id");
		// Likes first, so rank must be 1; then the favourite must appear in the user's list; then
		// the call. peekNextStartedActivity waits without removing the intent, and
		// getNextStartedActivity takes it. contact_times 1 shows the call was counted.
		a.findViewById(R.id.zanbtn).performClick();
		waitForToast("点赞成功！");
		assertEquals("1", post(kind + "/get", "id", id).getJSONObject("data").getString("rank"));
		a.findViewById(R.id.savebtn).performClick();
		waitForToast("收藏成功！");
		assertTrue(post("mycenter/" + kind + "_fav", "access_token", token).toString().contains("\"id\":\"" + id + "\""));
		a.findViewById(R.id.callbtn).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		assertEquals("1", post(kind + "/get", "id", id).getJSONObject("data").getString("contact_times"));
	}

	/** The line detail shows the line with its distance in 公里, likes, favours and calls after the count. */
	@Test
	public void lineDetailShowsLikesFavouritesAndCalls() throws Exception {
		String token = login("13700000001").getAccess_token();
		likeFavouriteCall(shown(0, token, "1"), "lines", token);
	}

	/** The car detail shows the car's fields, likes, favours and calls. */
	@Test
	public void carDetailShowsLikesFavouritesAndCalls() throws Exception {
		String token = login("13700000002").getAccess_token();
		Activity a = shown(1, token, "2");
		assertEquals("N1", text(a, R.id.carnumber));
		assertEquals("平板车", text(a, R.id.cartype));
		assertEquals("5吨", text(a, R.id.weight));
		assertEquals("9.6米", text(a, R.id.carlong));
		assertEquals("2030-01-01", text(a, R.id.limittime));
		likeFavouriteCall(a, "cars", token);
	}

	/** The goods detail shows the goods' fields, likes, favours and calls. */
	@Test
	public void goodsDetailShowsLikesFavouritesAndCalls() throws Exception {
		String token = login("13700000003").getAccess_token();
		Activity a = shown(2, token, "3");
		assertEquals("N2", text(a, R.id.goodname));
		assertEquals("建材", text(a, R.id.goodtype));
		assertEquals("9.6方", text(a, R.id.tiji));
		likeFavouriteCall(a, "goods", token);
	}

	/** Rule: a token the server refuses gets its message on favourite and 暂时无法联系 on call; a missing goods says so. */
	@Test
	public void refusedRequestsSayWhy() throws Exception {
		String token = login("13700000004").getAccess_token();
		// All three screens load before the logout, while the token is still valid.
		Activity[] shown = { shown(0, token, "1"), shown(1, token, "1"), shown(2, token, "1") };
		post("users/logout", "access_token", token);
		for (Activity a : shown) {
			// Toasts are reset so the waits below only match this screen's toasts.
			ShadowToast.reset();
			a.findViewById(R.id.savebtn).performClick();
			waitForToast("登录已失效，请重新登录！");
			a.findViewById(R.id.callbtn).performClick();
			waitForToast("暂时无法联系");
		}
		// No goods has id 999, so the server's 信息不存在 must be shown.
		detail(2, "999");
		waitForToast("信息不存在");
	}

	/** Rule: when the server fails, each detail screen says 数据异常！ on load and on a like, and a call tap dials nothing. */
	@Test
	public void failedRequestsSayDataError() throws Exception {
		String base = System.getProperty("telmelio.server");
		System.setProperty("telmelio.server", base + "x/");
		try {
			for (int s = 0; s < 3; s++) {
				ShadowToast.reset();
				Activity a = detail(s, "1");
				waitForToast("数据异常！");
				a.findViewById(R.id.zanbtn).performClick();
				// Toasts were reset at the top of the loop, so a count of 2 means the load's toast
				// and then the like's; the latest must again be 数据异常！.
				waitFor(() -> ShadowToast.shownToastCount() == 2);
				assertEquals("数据异常！", ShadowToast.getTextOfLatestToast());
				a.findViewById(R.id.callbtn).performClick();
				// Checked right after the tap: a call tap on a screen whose load failed must start
				// nothing.
				assertNull(shadowOf(a).getNextStartedActivity());
			}
		} finally {
			System.setProperty("telmelio.server", base);
		}
	}
}
