/*
 * Checks the info screens reached from MainActivity: notices, the contact and service phone calls,
 * the about, agreement and ad web pages, the update download, and requests that fail or answer
 * late. home(tab) clears AppApplication.disclist, waits for it to reload and then switches tab.
 * tab() idles the main looper so that the click's posted work runs before assertions. Tests that
 * point the telmelio.server property elsewhere restore it in finally.
 */
package com.lorsalin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.finddreams.bannerview.ViewFlow;
import com.lorsalin.acticity.*;
import com.telmelio.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class InfoTest extends AppCase {
	private MainActivity main;

	private void home(int tab) throws Exception {
		AppApplication.disclist = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> AppApplication.disclist != null);
		tab(tab);
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a settings row by position; the tests use 2 for contact, 3 for the version check and
	 * 4 for about.
	 */
	private void row(int i) {
		ListView lv = main.findViewById(R.id.sys_listView);
		lv.performItemClick(null, i, i);
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the server's number has filled the button, then checks that a click starts
	 * ACTION_CALL with that tel: URI.
	 */
	private void call(Button b) throws Exception {
		waitFor(() -> b.getText().toString().equals("4008006688"));
		b.performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4008006688", i.getAction() + " " + i.getData());
	}

	/**
	 * Waits until the WebView has loaded data with a base URL and returns that HTML.
	 */
	private String page(AboutActivity a) throws Exception {
		WebView w = a.findViewById(R.id.webView);
		waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** The home 通知 button lists the msg/type notices with their images; a reused row without one shows the default. */
	@Test
	public void noticesListWithImages() throws Exception {
		home(R.id.message_layout);
		main.findViewById(R.id.noticebtn).performClick();
		ListView lv = next(main, NoticeActivity.class).findViewById(R.id.noticelistview);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		View r = lv.getAdapter().getView(1, null, lv);
		assertEquals("实名认证说明", ((TextView) r.findViewById(R.id.ntitle)).getText());
		assertTrue(((TextView) r.findViewById(R.id.ncontent)).getText().toString().startsWith("完善个人信息"));
		ImageView img = r.findViewById(R.id.nimg);
		// Waits for the downloaded image, 64 pixels wide, to replace the placeholder.
		waitFor(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64);
		// Binding position 2, which has no image, into the recycled view r must reset it to the
		// default drawable instead of keeping the earlier bitmap.
		lv.getAdapter().getView(2, r, lv);
		assertEquals(R.drawable.defultimage, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	/** Contact us (system row 2) and the Service tab show service/tel and dial it. */
	@Test
	public void contactUsAndServiceTabCall() throws Exception {
		home(R.id.contacts_layout);
		call(main.findViewById(R.id.callbtn));
		tab(R.id.setting_layout);
		row(2);
		ContactUsActivity c = next(main, ContactUsActivity.class);
		call(c.findViewById(R.id.callbtn));
	}

	/** About us (system row 4), the agreement from register, and a banner ad's page. */
	@Test
	public void aboutAgreementAndAdPages() throws Exception {
		home(R.id.setting_layout);
		row(4);
		// The shown page must equal the content the server returns for the same endpoint, fetched
		// here directly.
		assertEquals(post("service/aboutus").getJSONObject("data").getString("content"),
				page(next(main, AboutActivity.class)));
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.servicebtn).performClick();
		AboutActivity a = next(reg, AboutActivity.class);
		assertEquals("示例软件许可及服务协议", text(a, R.id.centertx));
		assertEquals(post("service/agreement").getJSONObject("data").getString("content"), page(a));
		ViewFlow banner = main.findViewById(R.id.viewflow);
		waitFor(() -> banner.getChildCount() > 0);
		// The first banner child opens AboutActivity, titled 广告详情, which loads the ad's url
		// instead of HTML.
		banner.getChildAt(0).performClick();
		a = next(main, AboutActivity.class);
		assertEquals("广告详情", text(a, R.id.centertx));
		assertEquals(post("ads/type").getJSONArray("data").getJSONObject(0).getString("url"),
				shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Error path: a failed page request toasts instead of crashing its thread. */
	@Test
	public void aboutFailureToasts() throws Exception {
		String url = System.getProperty("telmelio.server");
		// Localhost port 1 normally refuses connections, so the request fails and the activity
		// must toast.
		System.setProperty("telmelio.server", "http://127.0.0.1:1/");
		Robolectric.buildActivity(AboutActivity.class).setup();
		try {
			waitForToast("数据异常！");
		} finally {
			System.setProperty("telmelio.server", url);
		}
	}

	/** Version check (system row 3) offers the update and downloads the package to install it. */
	@Test
	public void versionCheckDownloadsUpdate() throws Exception {
		home(R.id.setting_layout);
		row(3);
		waitFor(() -> "检测到新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		assertEquals("Stand-in package of telmelio_fy version 2.0\n",
				new String(Files.readAllBytes(new File(i[0].getData().getPath()).toPath()), "UTF-8"));
	}

	/** Home and Service tab replies that come after the app has closed are dropped, not toasted on a missing activity. */
	@Test
	public void repliesAfterCloseAreDropped() throws Exception {
		String url = System.getProperty("telmelio.server");
		// The socket is bound but the test never accepts from it, so the screen's requests stay
		// pending while the activity is destroyed.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("telmelio.server", "http://127.0.0.1:" + s.getLocalPort() + "/");
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			main = c.get();
			tab(R.id.contacts_layout);
			c.destroy();
		} finally {
			System.setProperty("telmelio.server", url);
		}
		// Closing the socket makes the pending requests fail late. The sleep and idle let those
		// replies run, and the test passes only if nothing throws.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
