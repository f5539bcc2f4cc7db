/*
 * Drives the line, car and goods publish forms in Robolectric against the API server that AppCase
 * starts. Each test checks what a form shows, which toast refuses an incomplete send, and what the
 * server stores afterwards. A form is reached either from the home grid, which must first hold the
 * region list, or built directly with edit extras. Helpers press the region picker's wheels in
 * province, city, district order, set field text directly and answer list dialogs. The token field
 * is set by each test's login, and mine and add read it, so they only work after that login.
 */
package com.lorsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsalin.acticity.AppApplication;
import com.lorsalin.acticity.CyAddActivity;
import com.lorsalin.acticity.HyAddActivity;
import com.lorsalin.acticity.MainActivity;
import com.lorsalin.acticity.ZxAddActivity;
import com.lorsalin.entity.Province;
import com.telmelio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddFormTest extends AppCase {
	/**
	 * Access token of the user logged in by the current test; form sets it, or a test sets it
	 * directly, and mine and add send it.
	 */
	private String token;

	/**
	 * Logs the phone in, opens home, taps the grid tile at that position and returns the form it
	 * started. The wait holds the tap until AppApplication has its region list, because the forms'
	 * pickers are filled from it. In these tests tile 0 opens the line form, 1 the car form and 2
	 * the goods form.
	 */
	private <T extends Activity> T form(String phone, int tile, Class<T> type) throws Exception {
		token = login(phone).getAccess_token();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppApplication.getDisclist() != null;
			}
		});
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// No view is passed; the tile index serves as both position and id.
		grid.performItemClick(null, tile, tile);
		return next(main, type);
	}

	/**
	 * Builds a form in change mode for an existing record: id names the record, flg is passed on
	 * as given, and ischange is set true. The record loads asynchronously, so callers wait for a
	 * loaded field before reading the screen.
	 */
	private <T extends Activity> T edit(Class<T> type, String id, int flg) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id).putExtra("flg", flg);
		return Robolectric.buildActivity(type, i.putExtra("ischange", true)).setup().get();
	}

	/**
	 * Builds a blank form with flg 1 and no record id, skipping home, so AppApplication must
	 * already hold a region list.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("flg", 1)).setup().get();
	}

	/**
	 * Appends x/ to the server address the app reads, so the app's requests fail with 数据异常！ as the
	 * tests expect, and returns the old address. The caller has to put it back, or every later
	 * request in the class fails too.
	 */
	private static String serverDown() {
		String server = System.getProperty("telmelio.server");
		System.setProperty("telmelio.server", server + "x/");
		return server;
	}

	/**
	 * A wheel's first child holds one TextView row per item, so getChildAt on the returned
	 * container picks an item by index.
	 */
	private static ViewGroup rows(Activity a, int wheel) {
		return (ViewGroup) ((ViewGroup) a.findViewById(wheel)).getChildAt(0);
	}

	/**
	 * Joins the wheel's item texts with single spaces; for example, the city wheel gives "广州市 深圳市"
	 * once the third province is chosen.
	 */
	private static String items(Activity a, int wheel) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(a, wheel).getChildCount(); i++) {
			s.append(((TextView) rows(a, wheel).getChildAt(i)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * Opens the picker under the button, chooses province p, then city c, then district d, and
	 * confirms. The order matters: choosing a province refills the city and district wheels and
	 * choosing a city refills the districts, so each later index refers to the refilled list. For
	 * example p=2, c=1, d=1 gives 广东省深圳市南山区, which is sent as 440305.
	 */
	private static void place(Activity a, int button, int p, int c, int d) {
		a.findViewById(button).performClick();
		rows(a, R.id.province).getChildAt(p).performClick();
		rows(a, R.id.city).getChildAt(c).performClick();
		rows(a, R.id.country).getChildAt(d).performClick();
		a.findViewById(R.id.surebtn).performClick();
	}

	/** Opens the button's picker, turns to the fourth province and cancels. */
	private static void cancelled(Activity a, int button) {
		a.findViewById(button).performClick();
		rows(a, R.id.province).getChildAt(3).performClick();
		// Leaving with cancel instead of sure must keep the button's earlier place, although the
		// wheels moved.
		a.findViewById(R.id.canclebtn).performClick();
	}

	/**
	 * Sets the text without key events; the forms' checks only read the text when send is pressed.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Fills the line form's company, phone, contact and address and presses the route style. */
	private static void line(Activity a, String company, String phone, int style) {
		type(a, R.id.companytx, company);
		type(a, R.id.teltx, phone);
		type(a, R.id.cpeopler, "李四");
		type(a, R.id.address, "长安街1号");
		a.findViewById(style).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The button opens a list dialog, and the item at this index is clicked in the most recent
	 * dialog.
	 */
	private static void choose(Activity a, int button, int item) {
		a.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Toasts are reset first so the latest one answers this press. The assertion follows the click
	 * with no wait, because the forms' own checks toast before any request is made.
	 */
	private static void refused(Activity a, String message) {
		ShadowToast.reset();
		a.findViewById(R.id.sendbtn).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A passing send goes through the server, so its toast is awaited; isFinishing then shows that
	 * the form closed itself after success.
	 */
	private void sent(Activity a, String toast) throws Exception {
		a.findViewById(R.id.sendbtn).performClick();
		waitForToast(toast);
		assertTrue(a.isFinishing());
	}

	/**
	 * Lists this user's records of one kind (lines, cars or goods) through the personal centre's
	 * request; the publish tests read index 0 because the user has sent only that record.
	 */
	private JSONArray mine(String kind) throws Exception {
		return post("mycenter/" + kind, "access_token", token).getJSONArray("data");
	}

	/**
	 * Adds a record through the API with fixed start 440305, destination 330102, phone 13800000000
	 * and contact, followed by the caller's pairs. For example, editGoods passes ten strings, so
	 * 20 are posted, and the new record's id is returned.
	 */
	private String add(String kind, String... fields) throws Exception {
		// Keys and values alternate, as post expects: the ten defaults fill slots 0 to 9 and the
		// caller's pairs follow from slot 10.
		String[] all = new String[fields.length + 10];
		System.arraycopy(new String[] { "access_token", token, "startfrom", "440305", "destination", "330102",
				"phone", "13800000000", "contact", "王" }, 0, all, 0, 10);
		System.arraycopy(fields, 0, all, 10, fields.length);
		return post(kind + "/add", all).getJSONObject("data").getString("id");
	}

	/** 发布专线 on home opens the line form; a cancelled picker changes nothing; the line is sent and kept. */
	@Test
	public void publishLine() throws Exception {
		ZxAddActivity f = form("13900000091", 0, ZxAddActivity.class);
		assertEquals("发布专线", text(f, R.id.example_center));
		// The start is the first district of the first city of the first province, sent as 110101,
		// and destination 1,0,2 is sent as 310115. The start picker cancelled after this must
		// leave 110101, and the return-route button must give is_back 1.
		place(f, R.id.startbtn, 0, 0, 0);
		place(f, R.id.mddbtn, 1, 0, 2);
		cancelled(f, R.id.startbtn);
		line(f, "顺达物流", "13900000091", R.id.fanchengbtn);
		sent(f, "新增专线成功！");
		JSONObject line = mine("lines").getJSONObject(0);
		assertEquals("110101 310115 顺达物流 1 1", line.getString("startfrom_code") + " "
				+ line.getString("destination_code") + " " + line.getString("company") + " "
				+ line.getString("line_type") + " " + line.getString("is_back"));
	}

	/** Editing a line loads it, keeps its route kind and return flag, and sends the change. */
	@Test
	public void editLine() throws Exception {
		// The form is built by edit and not from home, so the login happens here instead of in
		// form.
		token = login("13900000092").getAccess_token();
		// line_type 3 goes to the edit screen as flg 3. Start and destination are add's defaults,
		// which the screen must show as 广东省深圳市南山区 and 浙江省杭州市上城区.
		final String id = add("lines", "line_type", "3", "company", "旧公司", "address", "路1号", "is_back", "1");
		final ZxAddActivity f = edit(ZxAddActivity.class, id, 3);
		// The company field turning into the stored value marks the end of the asynchronous load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(f, R.id.companytx).equals("旧公司");
			}
		});
		assertEquals("广东省深圳市南山区 浙江省杭州市上城区  回程", text(f, R.id.startbtn) + " "
				+ text(f, R.id.mddbtn) + " " + text(f, R.id.styletx));
		type(f, R.id.companytx, "新公司");
		sent(f, "修改专线成功！");
		// Only the company was changed, yet the stored line must keep line_type 3 and is_back 1:
		// editing does not reset the route kind or the return flag.
		JSONObject line = post("lines/get", "id", id).getJSONObject("data");
		assertEquals("新公司 3 1", line.getString("company") + " " + line.getString("line_type") + " "
				+ line.getString("is_back"));
	}

	/** 发布车源 on home opens the car form; date and type come from their dialogs; a cancelled picker changes nothing; the car is sent. */
	@Test
	public void publishCar() throws Exception {
		CyAddActivity f = form("13900000093", 1, CyAddActivity.class);
		// Start 0,0,1 is sent as 110102 and destination 3,1,1 as 330212.
		place(f, R.id.startbtn, 0, 0, 1);
		place(f, R.id.mddbtn, 3, 1, 1);
		cancelled(f, R.id.startbtn);
		type(f, R.id.weight, "10");
		type(f, R.id.clong, "9.6");
		type(f, R.id.tel, "13900000093");
		type(f, R.id.commer, "张三");
		// The expiry field opens a dialog with a DatePicker. Months count from 0, so 2030, 0, 15
		// must show as 2030年01月15日.
		f.findViewById(R.id.guoqitime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(2030, 0, 15);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's result reaches the field through the main looper, so the looper is
		// idled before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Type item 2 shows as 高栏车 and is stored as ctype 3, one above its list index.
		choose(f, R.id.choosetype, 2);
		assertEquals("2030年01月15日 高栏车", text(f, R.id.guoqitime) + " " + text(f, R.id.choosetype));
		type(f, R.id.choosecar, "京A12345");
		sent(f, "新增车源专线成功！");
		JSONObject car = mine("cars").getJSONObject(0);
		assertEquals("110102 330212 3 京A12345 2030年01月15日 9.6", car.getString("startfrom_code") + " "
				+ car.getString("destination_code") + " " + car.getString("ctype") + " " + car.getString("cname")
				+ " " + car.getString("end_date") + " " + car.getString("clong"));
	}

	/** Editing a car loads it with its own type, shows 数据异常！ when the send fails and then sends the change. */
	@Test
	public void editCar() throws Exception {
		token = login("13900000094").getAccess_token();
		// Stored as ctype 4, which the screen must show as 冷藏车.
		final String id = add("cars", "ctype", "4", "cname", "京B1", "cweight", "5", "clong", "6",
				"end_date", "2031年02月03日");
		final CyAddActivity f = edit(CyAddActivity.class, id, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(f, R.id.choosecar).equals("京B1");
			}
		});
		assertEquals("广东省深圳市南山区 冷藏车 2031年02月03日", text(f, R.id.startbtn) + " "
				+ text(f, R.id.choosetype) + " " + text(f, R.id.guoqitime));
		type(f, R.id.weight, "8");
		// The first send is made while the address is broken and must toast 数据异常！. After the
		// address is restored, the same screen sends successfully.
		String server = serverDown();
		f.findViewById(R.id.sendbtn).performClick();
		waitForToast("数据异常！");
		System.setProperty("telmelio.server", server);
		sent(f, "修改车源专线成功！");
		// The destination was never changed on the form, so it still holds add's 330102.
		JSONObject car = post("cars/get", "id", id).getJSONObject("data");
		assertEquals("8 4 330102", car.getString("cweight") + " " + car.getString("ctype") + " "
				+ car.getString("destination_code"));
	}

	/** 发布货源 on home opens the goods form; the picked districts' codes reach the server, not a cancelled picker's. */
	@Test
	public void publishGoods() throws Exception {
		// Start 2,1,1 and destination 3,1,1 are sent as 440305 and 330212; the start picker
		// cancelled next must not replace either.
		HyAddActivity f = form("13900000095", 2, HyAddActivity.class);
		place(f, R.id.startbtn, 2, 1, 1);
		place(f, R.id.mddbtn, 3, 1, 1);
		cancelled(f, R.id.startbtn);
		assertEquals("广东省深圳市南山区 浙江省宁波市鄞州区", text(f, R.id.startbtn) + " " + text(f, R.id.mddbtn));
		type(f, R.id.weight, "2");
		type(f, R.id.clong, "3");
		type(f, R.id.tel, "13900000095");
		type(f, R.id.commer, "赵六");
		type(f, R.id.guoqitime, "2030年03月01日");
		// Goods type item 3 is stored as ctype 3. Unlike cars, the index equals the type, because
		// item 0 is 请选择.
		choose(f, R.id.goodstype, 3);
		type(f, R.id.goodsname, "水泥");
		sent(f, "新增货源专线成功！");
		JSONObject goods = mine("goods").getJSONObject(0);
		assertEquals("440305 330212 3 水泥", goods.getString("startfrom_code") + " "
				+ goods.getString("destination_code") + " " + goods.getString("ctype") + " " + goods.getString("cname"));
	}

	/** Editing goods loads them with their type and sends the change. */
	@Test
	public void editGoods() throws Exception {
		token = login("13900000096").getAccess_token();
		final String id = add("goods", "ctype", "5", "cname", "纸巾", "cweight", "1", "clong", "2",
				"end_date", "2030年01月01日");
		final HyAddActivity f = edit(HyAddActivity.class, id, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(f, R.id.goodsname).equals("纸巾");
			}
		});
		// add only gave the default phone, so seeing 13800000000 shows that tel is filled from the
		// loaded record; ctype 5 shows as 日用百货.
		assertEquals("日用百货 13800000000", text(f, R.id.goodstype) + " " + text(f, R.id.tel));
		type(f, R.id.goodsname, "毛巾");
		sent(f, "修改货源专线成功！");
		JSONObject goods = post("goods/get", "id", id).getJSONObject("data");
		assertEquals("毛巾 5", goods.getString("cname") + " " + goods.getString("ctype"));
	}

	/** Refused form and rule: the line form's checks in order; nothing is sent. */
	@Test
	public void lineChecksInOrder() throws Exception {
		ZxAddActivity f = form("13900000097", 0, ZxAddActivity.class);
		// Each refused call asserts the first failing check; the test then supplies just enough to
		// pass it, so the order of the messages is the order of the checks.
		refused(f, "请选择出发地！");
		place(f, R.id.startbtn, 0, 0, 0);
		refused(f, "请选择目的地！");
		place(f, R.id.mddbtn, 0, 0, 1);
		refused(f, "输入公司名称！");
		type(f, R.id.companytx, "公司");
		// Seven digits fail the phone check even though the field is not empty.
		type(f, R.id.teltx, "1390000");
		refused(f, "请输入正确手机号！");
		type(f, R.id.teltx, "13900000097");
		refused(f, "输入联系人！");
		type(f, R.id.cpeopler, "人");
		refused(f, "请填写地址！");
		type(f, R.id.address, "址");
		refused(f, "请选择直达路线 或者 回程路线！");
		// No send reached the server, so the user has no lines.
		assertEquals(0, mine("lines").length());
	}

	/** Refused form and rule: the car form's checks in order; nothing is sent. */
	@Test
	public void carChecksInOrder() throws Exception {
		CyAddActivity f = form("13900000098", 1, CyAddActivity.class);
		refused(f, "请选择出发地！");
		place(f, R.id.startbtn, 0, 0, 0);
		refused(f, "请选择目的地！");
		place(f, R.id.mddbtn, 0, 0, 1);
		refused(f, "请填写载重！");
		type(f, R.id.weight, "1");
		refused(f, "请填写车长！");
		type(f, R.id.clong, "2");
		// No phone has been typed yet, so the empty field already fails the phone check.
		refused(f, "请输入正确手机号！");
		type(f, R.id.tel, "13900000098");
		refused(f, "输入联系人！");
		type(f, R.id.commer, "人");
		refused(f, "请选择过期时间！");
		// Typed straight into the field, not through the date dialog; the check only reads the
		// text.
		type(f, R.id.guoqitime, "2030年01月01日");
		refused(f, "请选择发车类型！");
		choose(f, R.id.choosetype, 0);
		refused(f, "请填写车牌号码！");
		assertEquals(0, mine("cars").length());
	}

	/** Refused form and rule: the goods form's checks in order, 请选择 is no type; nothing is sent. */
	@Test
	public void goodsChecksInOrder() throws Exception {
		HyAddActivity f = form("13900000099", 2, HyAddActivity.class);
		refused(f, "请选择出发地！");
		place(f, R.id.startbtn, 0, 0, 0);
		refused(f, "请选择目的地！");
		place(f, R.id.mddbtn, 0, 0, 1);
		refused(f, "请填写载重！");
		type(f, R.id.weight, "1");
		// The goods form keeps the car form's order, but its second field is refused with 请填写体积！
		// and its date with 请选择有效时间！.
		refused(f, "请填写体积！");
		type(f, R.id.clong, "2");
		refused(f, "请输入正确手机号！");
		type(f, R.id.tel, "13900000099");
		refused(f, "输入联系人！");
		type(f, R.id.commer, "人");
		refused(f, "请选择有效时间！");
		type(f, R.id.guoqitime, "2030年01月01日");
		refused(f, "请选择货物类型！");
		// Item 0 is 请选择 and still fails the type check; item 1 passes it.
		choose(f, R.id.goodstype, 0);
		refused(f, "请选择货物类型！");
		choose(f, R.id.goodstype, 1);
		refused(f, "请填写货物名称！");
		assertEquals(0, mine("goods").length());
	}

	/** Rule: changing province refills cities and districts from their first; sure writes the chosen side. */
	@Test
	public void regionWheelsCascade() throws Exception {
		ZxAddActivity f = form("13900000100", 0, ZxAddActivity.class);
		f.findViewById(R.id.startbtn).performClick();
		// Opening the picker fills all three wheels from the first province and its first city.
		assertEquals("北京市 上海市 广东省 浙江省|北京市|东城区 西城区 朝阳区 海淀区", items(f, R.id.province) + "|"
				+ items(f, R.id.city) + "|" + items(f, R.id.country));
		rows(f, R.id.province).getChildAt(2).performClick();
		assertEquals("广州市 深圳市|越秀区 天河区 白云区", items(f, R.id.city) + "|" + items(f, R.id.country));
		// Choosing 深圳市 refills the districts with its own three; choosing district 2 afterwards
		// leaves that list unchanged.
		rows(f, R.id.city).getChildAt(1).performClick();
		rows(f, R.id.country).getChildAt(2).performClick();
		assertEquals("福田区 南山区 宝安区", items(f, R.id.country));
		// Switching from 广东省 to 浙江省 restarts cities and districts at their first entries and drops
		// the earlier picks, so sure writes 浙江省杭州市上城区.
		rows(f, R.id.province).getChildAt(3).performClick();
		assertEquals("杭州市 宁波市|上城区 西湖区", items(f, R.id.city) + "|" + items(f, R.id.country));
		f.findViewById(R.id.surebtn).performClick();
		place(f, R.id.mddbtn, 2, 1, 2);
		assertEquals("浙江省杭州市上城区 广东省深圳市宝安区", text(f, R.id.startbtn) + " " + text(f, R.id.mddbtn));
	}

	/** Error path: a failed load of a line or car to edit shows 数据异常！ on screen; the line still saves by its id. */
	@Test
	public void failedLoadShowsMessage() throws Exception {
		token = login("13900000101").getAccess_token();
		String id = add("lines", "line_type", "1", "company", "旧公司", "address", "路1号", "is_back", "0");
		// No home screen is built, so the region list is set from the server's region/lists reply
		// before any form opens.
		AppApplication.setDisclist(new Province().getProvinces(post("region/lists").toString()));
		String server = serverDown();
		ZxAddActivity f;
		// The address is restored in finally even when an awaited toast never arrives. f is
		// declared before try so the line screen can still be used afterwards.
		try {
			f = edit(ZxAddActivity.class, id, 1);
			waitForToast("数据异常！");
			ShadowToast.reset();
			// Id "1" only starts a car load, which fails while the address is broken.
			edit(CyAddActivity.class, "1", 0);
			waitForToast("数据异常！");
		} finally {
			System.setProperty("telmelio.server", server);
		}
		// The failed load left the form unfilled, so places, fields and route are entered by hand.
		// The send must still change the existing line named by the intent's id.
		place(f, R.id.startbtn, 0, 0, 0);
		place(f, R.id.mddbtn, 1, 0, 0);
		line(f, "新公司", "13900000101", R.id.zhidanbtn);
		sent(f, "修改专线成功！");
		assertEquals("新公司", post("lines/get", "id", id).getJSONObject("data").getString("company"));
	}

	/** Rule: names repeated under other parents keep their own districts and codes; an empty city or province picks no place. */
	@Test
	public void regionNamesKeepTheirParents() throws Exception {
		// Only the saved user is needed here; the token is not kept.
		login("13900000102");
		// AppApplication holds the region list statically, so the real one is kept and put back in
		// finally for later tests.
		ArrayList<Province> real = AppApplication.getDisclist();
		// In this small list, 市辖区 appears under both 北京市 and 天津市, and 朝阳区 under both 北京市 and 吉林省,
		// with different codes. 东莞市 has no districts and 台湾省 has no cities.
		AppApplication.setDisclist(new Province().getProvinces("{data:[{name:北京市,cities:[{name:市辖区,districts:[{name:东城区,"
				+ "code:110101},{name:朝阳区,code:110105}]}]},{name:吉林省,cities:[{name:长春市,districts:[{name:朝阳区,code:220104}]},"
				+ "{name:东莞市,districts:[]}]},{name:天津市,cities:[{name:市辖区,districts:[{name:和平区,code:120101}]}]},"
				+ "{name:台湾省,cities:[]}]}"));
		try {
			for (Class<? extends Activity> type : Arrays.asList(ZxAddActivity.class, CyAddActivity.class, HyAddActivity.class)) {
				Activity f = open(type);
				place(f, R.id.startbtn, 0, 0, 1);
				// The district wheel must list 北京市's 市辖区 districts, not 天津市's 和平区 under a city of
				// the same name.
				assertEquals("东城区 朝阳区", items(f, R.id.country));
				// 吉林省 东莞市 has no districts, so no destination is set and the send is refused.
				place(f, R.id.mddbtn, 1, 1, 0);
				refused(f, "请选择目的地！");
				f.findViewById(R.id.mddbtn).performClick(); // a district past the first, then a province with no cities
				rows(f, R.id.province).getChildAt(0).performClick();
				rows(f, R.id.country).getChildAt(1).performClick();
				rows(f, R.id.province).getChildAt(3).performClick();
				// Confirming on a province with no cities leaves the destination unset, although a
				// district had been chosen before.
				f.findViewById(R.id.surebtn).performClick();
				refused(f, "请选择目的地！");
				// Finally 吉林省 长春市 朝阳区 is chosen. The codes, read through reflection from the
				// public fields, must be 110105 and 220104, so each 朝阳区 keeps its own code.
				place(f, R.id.mddbtn, 1, 0, 0);
				assertEquals("110105 220104", type.getField("mCurrentZipCode1").get(f) + " " + type.getField("mCurrentZipCode2").get(f));
			}
		} finally {
			AppApplication.setDisclist(real);
		}
	}

	/** Rule: backing out of the camera starts no crop of a photo that was never taken. */
	@Test
	public void cameraCancelStartsNoCrop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each form's photo button, matched by index to the class list below.
		int[] icons = { R.id.cytakephone_btn, R.id.hytakephone_btn };
		int i = 0;
		for (Class<? extends Activity> type : Arrays.asList(CyAddActivity.class, HyAddActivity.class)) {
			Activity f = open(type);
			// Item 1 of the photo dialog starts the camera; that intent is then answered as
			// cancelled, with no data.
			choose(f, icons[i++], 1);
			shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			// getNextStartedActivity has already removed the camera intent, so any intent left
			// here was started by the cancelled result.
			assertEquals(null, shadowOf(f).getNextStartedActivity());
		}
	}
}
