/*
 * Checks the personal centre against the API server: the lists of own lines and favourite cars
 * with paging, opening, editing, calling and deleting; the complete-info screen; and the refusal
 * shown for a token the server no longer accepts. Records are created straight through the API
 * with add, then the screens are reached from MainActivity's centre or settings tab. Row views are
 * taken from the list adapter and clicked directly, and results are checked on screen, in toasts,
 * in started intents and on the server.
 */
package com.lorsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorsalin.acticity.CarInfoActivity;
import com.lorsalin.acticity.CenterFragment;
import com.lorsalin.acticity.CenterInfoActivity;
import com.lorsalin.acticity.CenterlistActivity;
import com.lorsalin.acticity.CyInfoActivity;
import com.lorsalin.acticity.MainActivity;
import com.lorsalin.acticity.SystemFragment;
import com.lorsalin.acticity.ZxAddActivity;
import com.lorsalin.entity.UserEntity;
import com.telmelio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CenterTest extends UserCase {

	/** Adds a record of the user's; later key/value pairs override the default ones. */
	static String add(String kind, UserEntity u, String... more) throws Exception {
		// Defaults come first and the extra pairs are appended; post keeps the last value for a
		// key. For example, passing "phone", "13900000002" makes the server store that number
		// instead of 13900000000.
		String[] f = { "access_token", u.getAccess_token(), "startfrom", "110101", "destination", "310101", "phone",
				"13900000000", "contact", "张三" };
		f = Arrays.copyOf(f, f.length + more.length);
		System.arraycopy(more, 0, f, f.length - more.length, more.length);
		return post(kind + "/add", f).getJSONObject("data").getString("id");
	}

	/**
	 * Opens the centre tab, presses a tab button and then the list entry at that position, and
	 * waits until the started list holds the given number of rows. The adapter holds rows + 2
	 * items: as below, position 1 is the first row and, with 10 rows, position 11 is load-more.
	 */
	static ListView open(MainActivity main, int tabBtn, int position, int rows) throws Exception {
		CenterFragment c = tab(main, R.id.news_layout, CenterFragment.class);
		c.getView().findViewById(tabBtn).performClick();
		row(c, R.id.centerlist, position);
		ListView lv = next(main, CenterlistActivity.class).findViewById(R.id.centerlistView);
		waitFor(() -> lv.getAdapter().getCount() == rows + 2);
		return lv;
	}

	/** My lines load on first layout and page once per load-more, also after a failed one; a row opens its detail, edits in the add form, and deletes. */
	@Test
	public void ownLinesOpenEditDelete() throws Exception {
		UserEntity u = login("13700000019");
		// Eleven lines are added: the first page shows ten and leaves one for load-more. 顺风, added
		// last, shows at position 1.
		for (int i = 0; i < 10; i++) {
			add("lines", u, "line_type", "1", "company", "C" + i, "address", "北京", "is_back", "0");
		}
		String id = add("lines", u, "line_type", "1", "company", "顺风", "address", "北京", "is_back", "0");
		MainActivity main = build(MainActivity.class);
		ListView lv = open(main, R.id.c_send_btn, 0, 10);
		View more = lv.getAdapter().getView(11, null, lv);
		String base = System.getProperty("telmelio.server");
		// Breaks the address so the first load-more fails; the finally restores it even if the
		// wait times out.
		System.setProperty("telmelio.server", base + "x/");
		try {
			more.performClick();
			// After a failed load-more the item's label must return to 加载更多, and a later press
			// must still load.
			waitFor(() -> text(more, R.id.load_more).equals("加载更多"));
		} finally {
			System.setProperty("telmelio.server", base);
		}
		more.performClick();
		// The count was 12. After waiting for any change, the assertion of exactly 13 shows that
		// one row was added, not a page twice.
		waitFor(() -> lv.getAdapter().getCount() != 12);
		assertEquals(13, lv.getAdapter().getCount());
		CenterlistActivity list = (CenterlistActivity) lv.getContext();
		assertEquals("专线发布", text(list, R.id.centertx));
		View r = lv.getAdapter().getView(1, null, lv);
		assertEquals("公司名称：顺风", text(r, R.id.carnumer));
		// Clicking the row starts the line detail with the line's id and lines/get as its request.
		lv.performItemClick(r, 1, 1);
		Intent detail = started(list, CarInfoActivity.class);
		assertEquals(id, detail.getStringExtra("id"));
		assertEquals("lines/get", detail.getStringExtra("method"));
		// On own lines this row button opens the line add form, loaded with this line for editing.
		r.findViewById(R.id.telbtn).performClick();
		ZxAddActivity edit = next(list, ZxAddActivity.class);
		waitFor(() -> text(edit, R.id.companytx).equals("顺风"));
		// Deleting must drop the row from the adapter (13 to 12) and the record from the server.
		r.findViewById(R.id.delbtn).performClick();
		waitForToast("刪除成功！");
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("信息不存在", post("lines/get", "id", id).getString("msg"));
	}

	/** Favourite cars: each call counts the contact then dials its own row, also with another tap before the reply; delete drops the favourite. */
	@Test
	public void favouriteCarsCallAndDelete() throws Exception {
		// Another user owns the cars; u only favourites them.
		UserEntity other = new UserEntity().getdata(register("13700000029", "secret1"));
		String id = add("cars", other, "cweight", "10", "ctype", "1", "cname", "京A12345", "end_date", "2030-01-01");
		String id2 = add("cars", other, "cweight", "5", "ctype", "1", "cname", "京B12345", "end_date", "2030-01-01",
				"phone", "13900000002");
		UserEntity u = login("13700000039");
		post("cars/fav", "id", id2, "access_token", u.getAccess_token());
		// id2 was favourited first and id second, and id shows at position 1.
		post("cars/fav", "id", id, "access_token", u.getAccess_token());
		ListView lv = open(build(MainActivity.class), R.id.c_save_btn, 1, 2);
		CenterlistActivity list = (CenterlistActivity) lv.getContext();
		assertEquals("车源收藏", text(list, R.id.centertx));
		View r = lv.getAdapter().getView(1, null, lv);
		assertEquals("车牌号：京A12345", text(r, R.id.carnumer));
		lv.performItemClick(r, 1, 1);
		assertEquals(id, started(list, CyInfoActivity.class).getStringExtra("id"));
		assertEquals("电\n\n话", text(r, R.id.telbtn));
		// Both call buttons are pressed before either reply arrives. The wait collects call
		// intents as they start, and the set comparison allows either order while requiring each
		// row to dial its own number.
		r.findViewById(R.id.telbtn).performClick();
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.telbtn).performClick();
		List<String> dialled = new ArrayList<String>();
		waitFor(() -> {
			Intent call = shadowOf(list).getNextStartedActivity();
			if (call != null) {
				assertEquals(Intent.ACTION_CALL, call.getAction());
				dialled.add(call.getDataString());
			}
			return dialled.size() == 2;
		});
		assertEquals(new HashSet<String>(Arrays.asList("tel:13900000000", "tel:13900000002")), new HashSet<String>(dialled));
		// One call on the first row must be counted on that car.
		assertEquals("1", post("cars/get", "id", id).getJSONObject("data").getString("contact_times"));
		r.findViewById(R.id.delbtn).performClick();
		waitForToast("刪除成功！");
		// One row remains, plus the two extra adapter items.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(1, post("mycenter/cars_fav", "access_token", u.getAccess_token()).getJSONArray("data").length());
	}

	/** The head icon and settings row 0 open complete-info; saving puts the fields on the server. */
	@Test
	public void completeInfo() throws Exception {
		UserEntity u = login("13700000020");
		MainActivity main = build(MainActivity.class);
		SystemFragment sys = tab(main, R.id.setting_layout, SystemFragment.class);
		// Settings row 0 must start complete-info; the head icon on the centre tab must then start
		// it too, and that second one is used.
		row(sys, R.id.sys_listView, 0);
		started(main, CenterInfoActivity.class);
		tab(main, R.id.news_layout, CenterFragment.class).getView().findViewById(R.id.headIcon).performClick();
		CenterInfoActivity info = next(main, CenterInfoActivity.class);
		set(info, R.id.name, "王五");
		set(info, R.id.cname, "五洲物流");
		set(info, R.id.caddress, "北京东城");
		info.findViewById(R.id.savebtn).performClick();
		waitForToast("修改成功");
		// users/update with only the token returns the stored user, which must now hold the three
		// saved fields.
		String d = post("users/update", "access_token", u.getAccess_token()).getJSONObject("data").toString();
		assertTrue(d, d.contains("\"realname\":\"王五\"") && d.contains("五洲物流") && d.contains("北京东城"));
	}

	/** Rule: with a stale token in the saved user, the list and the info screen show the server's refusal. */
	@Test
	public void staleTokenShowsServerMsg() throws Exception {
		UserEntity u = login("13700000040");
		// The server stops accepting the token, but the saved user still holds it.
		post("users/logout", "access_token", u.getAccess_token());
		MainActivity main = build(MainActivity.class);
		CenterFragment c = tab(main, R.id.news_layout, CenterFragment.class);
		row(c, R.id.centerlist, 2);
		next(main, CenterlistActivity.class);
		waitForToast("登录已失效，请重新登录！");
		ShadowToast.reset();
		c.getView().findViewById(R.id.headIcon).performClick();
		next(main, CenterInfoActivity.class).findViewById(R.id.savebtn).performClick();
		waitForToast("登录已失效，请重新登录！");
	}
}
