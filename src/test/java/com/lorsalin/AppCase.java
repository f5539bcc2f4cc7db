/*
 * Test classes extend this base for its API server, its login and request helpers, and its waiting
 * helpers. Each test class starts one server, and the app is pointed at it through the
 * telmelio.server property.
 */
package com.lorsalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorsalin.acticity.MyActivity;
import com.lorsalin.api.Global;
import com.lorsalin.entity.UserEntity;
import com.telmelio.stub.ApiServer;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the stand-in API server runs in-process for each test class and the
 * app points at it. Requests run on the app's own threads and post back to the main looper, so
 * a test waits for a condition while idling that looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and that port is put in the address the app
		// sends its requests to.
		server = ApiServer.start(0);
		System.setProperty("telmelio.server", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds with 20 ms sleeps gives about ten seconds plus idle time. The looper is
		// idled before each check so that replies the app's threads have already posted are
		// handled first.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits until a toast with this text is shown. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Posts a request to the server as the app does and returns its parsed reply. */
	public static JSONObject post(String method, String... keyValues) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// Keys and values alternate. An odd count throws on the missing value, and a repeated key
		// keeps its last value, which is how callers override defaults.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(Global.PostLists(map.entrySet(), method));
	}

	/** Registers the phone with the server and returns its login reply. */
	public static String register(String phone, String password) throws Exception {
		// The sms request makes the server issue a code, and sentCode reads it back for users/add.
		post("users/sms", "username", phone);
		post("users/add", "username", phone, "password", password, "confirm_password", password,
				"user_type", "1", "validate_code", server.sentCode(phone));
		return Global.PostLists(new HashMap<String, String>() {
			{
				put("username", phone);
				put("password", password);
			}
		}.entrySet(), "users/login");
	}

	/** Registers and logs in the phone, saving the user as LoginActivity does. */
	public static UserEntity login(String phone) throws Exception {
		UserEntity user = new UserEntity().getdata(register(phone, "secret1"));
		new MyActivity().saveProduct(user, "UserEntity");
		return user;
	}

	/** Starts the activity that the given one started last, through its whole setup. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once; a missing or different activity fails with whatever was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
