/*
 * Drives the line, car and goods lists against the server. Rows are created through post, the
 * activity is opened with flag, startfrom and destination extras, and the zxlist ListView is
 * worked by load-more clicks, pull drags, scroll events and sort buttons. The adapter count holds
 * two extra rows: data starts at position 1 and the load-more footer is last, so rows() subtracts
 * 2. Tests that force failures by pointing telmelio.server at a bad path restore it in finally.
 */
package com.lorsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalin.acticity.CarInfoActivity;
import com.lorsalin.acticity.CarsActivity;
import com.lorsalin.acticity.CyInfoActivity;
import com.lorsalin.acticity.HyInfoActivity;
import com.lorsalin.acticity.LinesActivity;
import com.lorsalin.acticity.LoginActivity;
import com.lorsalin.widget.SingleLayoutListView;
import com.telmelio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppCase {

	/**
	 * One request carries the fields for lines, cars and goods alike. name fills company, address
	 * and cname, type fills both line_type and ctype, and destination is always 310101. Returns
	 * the created id.
	 */
	static String add(String kind, String token, String from, String name, String type) throws Exception {
		return post(kind + "/add", "access_token", token, "startfrom", from, "destination", "310101", "phone", "13900000001",
				"contact", "王", "address", "路" + name, "line_type", type, "company", name, "is_back", "0", "cname", name,
				"ctype", type, "cweight", "5", "clong", "9.6", "end_date", "2030-01-01").getJSONObject("data").getString("id");
	}

	/**
	 * Registers a fresh user and returns the access_token from the data of the reply.
	 */
	static String token(String phone) throws Exception {
		return new org.json.JSONObject(register(phone, "secret1")).getJSONObject("data").getString("access_token");
	}

	static ListView list(Activity a) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.zxlist);
		// Returns only after at least one data row has loaded.
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	static <T extends Activity> T open(Class<T> c, String flag, String from) {
		// Touch mode is set before the activity is built, so its views start in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("flag", flag).putExtra("startfrom", from)
				.putExtra("destination", "310000");
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - 2;
	}

	static String title(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.cartitle)).getText().toString();
	}

	/**
	 * Builds the footer view at the last position and clicks it to ask for the next page.
	 */
	static void more(ListView lv) {
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	static void drag(ListView lv, int from, int to) {
		long t = SystemClock.uptimeMillis();
		// Four points along the y axis; drag(lv, 10, 400) goes 10, 205, 400, 400, a downward pull,
		// while 300 to 50 scrolls up.
		int[] ys = { from, (from + to) / 2, to, to };
		for (int i = 0; i < 4; i++) {
			// Action code 0 is ACTION_DOWN for the first event, 1 is ACTION_UP for the last, and 2
			// is ACTION_MOVE between them, all at x = 100.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? 0 : i == 3 ? 1 : 2, 100, ys[i], 0));
		}
	}

	static void favourite(ListView lv, String kind, String token, String id) throws Exception {
		// Child index is position minus the first visible position, so this hits data row 1
		// whatever the scroll.
		lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.scbtn).performClick();
		waitForToast("收藏成功！");
		// Confirms on the server that the user's favourites list now holds the id.
		assertTrue(post("mycenter/" + kind + "_fav", "access_token", token).toString().contains("\"id\":\"" + id + "\""));
	}

	static void opens(Activity a, ListView lv, int position, Class<?> c, String method, String id) {
		// Checks that clicking a row starts the detail screen with the row's get endpoint as
		// method and its id.
		shadowOf(lv).performItemClick(position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(method, i.getStringExtra("method"));
		assertEquals(id, i.getStringExtra("id"));
	}

	/** The line list loads, pages once per load-more, says 没有数据了 at the end, refreshes, sorts, favours and opens. */
	@Test
	public void lineListPagesRefreshesSortsFavouritesAndOpens() throws Exception {
		String token = login("13800000001").getAccess_token();
		String[] ids = new String[13];
		for (int i = 1; i <= 12; i++) {
			ids[i] = add("lines", token, "110101", "C" + i, "1");
		}
		LinesActivity a = open(LinesActivity.class, "1", "110000");
		final ListView lv = list(a);
		// Twelve lines with pages of ten: the first load shows C12 to C3, one load-more adds C2
		// and C1, and a third load finds nothing.
		assertEquals(10, rows(lv));
		assertEquals("C12", title(lv, 1));
		more(lv);
		waitFor(() -> rows(lv) == 12);
		assertEquals("C1", title(lv, 12));
		more(lv);
		waitForToast("没有数据了");
		assertEquals(12, rows(lv));

		add("lines", token, "110101", "C13", "1");
		// A pull-down drag reloads page 1, back to ten rows, with the new C13 on top.
		drag(lv, 10, 400);
		waitFor(() -> rows(lv) == 10 && title(lv, 1).equals("C13"));

		// The time sort reloads ten rows with C1 first, so row 1's favourite below matches ids[1].
		a.findViewById(R.id.timebtn).performClick();
		waitFor(() -> rows(lv) == 10 && title(lv, 1).equals("C1"));
		favourite(lv, "lines", token, ids[1]);
		opens(a, lv, 2, CarInfoActivity.class, "lines/get", ids[2]);
	}

	/** Car and goods lists load, page when scrolled to the end, sort by likes, favour and open their detail screens. */
	@Test
	public void carAndGoodsListsPageSortFavouriteAndOpen() throws Exception {
		String token = login("13800000002").getAccess_token();
		String[] ids = new String[12];
		for (int i = 1; i <= 11; i++) {
			ids[i] = add("cars", token, "440104", "K" + i, "2");
		}
		// One like on K11 puts it first and shows (点赞1).
		post("cars/update_rank", "id", ids[11]);
		String goods = add("goods", token, "440104", "G1", "3");
		CarsActivity a = open(CarsActivity.class, "5", "440100");
		final ListView lv = list(a);
		assertEquals(10, rows(lv));
		assertEquals("车牌号：K11", title(lv, 1));
		assertEquals("(点赞1)", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.zantx)).getText().toString());
		// Scrolling so the footer at position 11 is visible, then reporting an idle scroll, loads
		// the next page just as a click would; the eleventh row is K1.
		lv.setSelection(11);
		waitFor(() -> lv.getLastVisiblePosition() == 11);
		((SingleLayoutListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(lv) == 11);
		assertEquals("车牌号：K1", title(lv, 11));
		// The like sort reloads to ten rows, and the test expects K10 first, matching ids[10]
		// below.
		a.findViewById(R.id.zanbtn).performClick();
		waitFor(() -> rows(lv) == 10 && title(lv, 1).equals("车牌号：K10"));
		favourite(lv, "cars", token, ids[10]);
		opens(a, lv, 1, CyInfoActivity.class, "cars/get", ids[10]);

		// Flag 6 shows goods in the same activity, and its rows open HyInfoActivity.
		CarsActivity g = open(CarsActivity.class, "6", "440000");
		ListView gl = list(g);
		assertEquals("货物名称：G1", title(gl, 1));
		opens(g, gl, 1, HyInfoActivity.class, "goods/get", goods);
	}

	/** Rule: a sort clears the rows at once, so a list whose sort request fails still scrolls. */
	@Test
	public void failedSortLeavesAnEmptyListThatScrolls() throws Exception {
		String token = token("13800000003");
		add("lines", token, "440304", "S1", "1");
		add("lines", token, "440304", "S4", "4");
		add("cars", token, "440304", "S5", "1");
		String base = System.getProperty("telmelio.server");
		for (String flag : new String[] { "1", "4", "5" }) {
			Activity a = flag.equals("5") ? open(CarsActivity.class, flag, "440304") : open(LinesActivity.class, flag, "440304");
			ListView lv = list(a);
			// The bad path makes every request fail with the 数据异常！ toast.
			System.setProperty("telmelio.server", base + "x/");
			try {
				ShadowToast.reset();
				a.findViewById(R.id.timebtn).performClick();
				waitForToast("数据异常！");
				// The sort cleared the rows before its request failed, so the list is empty and a
				// drag over it must not crash.
				drag(lv, 300, 50);
				assertEquals(0, rows(lv));
			} finally {
				System.setProperty("telmelio.server", base);
			}
		}
	}

	/** Rule: logged out, a row's favourite in each list adapter shows 请先登录！ and opens the login screen. */
	@Test
	public void loggedOutFavouriteOpensLogin() throws Exception {
		String token = token("13800000004");
		add("lines", token, "440305", "A1", "1");
		add("lines", token, "440305", "A4", "4");
		add("cars", token, "440305", "A5", "1");
		Activity[] lists = { open(LinesActivity.class, "1", "440305"), open(LinesActivity.class, "4", "440305"),
				open(CarsActivity.class, "5", "440305") };
		for (Activity a : lists) {
			ListView lv = list(a);
			ShadowToast.reset();
			lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.scbtn).performClick();
			assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The flag 4 list shows only the line of type 4.
		assertEquals("A4", title(list(lists[1]), 1));
	}

	/** Rule: a failed load-more or refresh ends its indicator, and the next load-more asks again for the page that failed. */
	@Test
	public void failedLoadsEndTheirIndicators() throws Exception {
		String token = token("13800000005");
		for (int i = 1; i <= 11; i++) {
			add("lines", token, "440306", "F" + i, "1");
			add("cars", token, "440306", "F" + i, "2");
		}
		String base = System.getProperty("telmelio.server");
		for (String flag : new String[] { "1", "5" }) {
			Activity a = flag.equals("5") ? open(CarsActivity.class, flag, "440306") : open(LinesActivity.class, flag, "440306");
			ListView lv = list(a);
			try {
				ShadowToast.reset();
				System.setProperty("telmelio.server", base + "x/");
				// The failed load-more must end, and the retry must ask for page 2 again; only
				// then do all eleven rows appear.
				more(lv);
				waitForToast("数据异常！");
				System.setProperty("telmelio.server", base);
				more(lv);
				waitFor(() -> rows(lv) == 11);
				ShadowToast.reset();
				System.setProperty("telmelio.server", base + "x/");
				// A downward drag from 100 to 490 refreshes; after the failed refresh a second one
				// must bring back the first ten rows.
				drag(lv, 100, 490);
				waitForToast("数据异常！");
				System.setProperty("telmelio.server", base);
				drag(lv, 100, 490);
				waitFor(() -> rows(lv) == 10);
			} finally {
				System.setProperty("telmelio.server", base);
			}
		}
	}

	/** Rule: a recycled row shows its own owner's badge, and a call dials the row tapped even when another row's button follows. */
	@Test
	public void rowsKeepTheirBadgeAndCallTheirPhone() throws Exception {
		String token = login("13800000006").getAccess_token();
		// Only the first user sets realname, so the two users' rows are expected to differ in img1
		// visibility.
		post("users/update", "access_token", token, "realname", "李四");
		String other = token("13800000007");
		for (String flag : new String[] { "1", "4", "5" }) {
			String kind = flag.equals("5") ? "cars" : "lines", type = flag.equals("5") ? "2" : flag;
			add(kind, token, "330102", "V" + flag, type);
			// The other user's row gets a different phone, so each row dials its own number.
			post(kind + "/update", "access_token", other, "id", add(kind, other, "330102", "U" + flag, type), "phone", "13900000002");
			Activity a = flag.equals("5") ? open(CarsActivity.class, flag, "330102") : open(LinesActivity.class, flag, "330102");
			ListView lv = list(a);
			waitFor(() -> rows(lv) == 2);
			if (!flag.equals("5")) {
				View v1 = lv.getAdapter().getView(1, null, lv), v2 = lv.getAdapter().getView(2, null, lv);
				int b1 = v1.findViewById(R.id.img1).getVisibility(), b2 = v2.findViewById(R.id.img1).getVisibility();
				assertNotEquals(b1, b2);
				// Binding each row into the other row's view must show the new row's visibility,
				// not the old one.
				assertEquals(b2, lv.getAdapter().getView(2, v1, lv).findViewById(R.id.img1).getVisibility());
				assertEquals(b1, lv.getAdapter().getView(1, v2, lv).findViewById(R.id.img1).getVisibility());
			}
			View r1 = lv.getAdapter().getView(1, null, lv);
			ShadowToast.reset();
			r1.findViewById(R.id.telbtn).performClick();
			// Row 2's favourite is clicked after row 1's call, and the wait needs both the call
			// intent and the favourite toast before checking.
			lv.getAdapter().getView(2, null, lv).findViewById(R.id.scbtn).performClick();
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && ShadowToast.showedToast("收藏成功！"));
			// substring(4) drops the four-character label in front of the number, so the dialled
			// URI must match row 1's phone.
			String phone = ((TextView) r1.findViewById(R.id.tel)).getText().toString().substring(4);
			assertEquals("tel:" + phone, shadowOf(a).getNextStartedActivity().getDataString());
		}
	}
}
