package com.lorsalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public abstract class UserCase extends AppCase {

	static <T extends Activity> T build(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Fragment> T tab(Activity main, int layout, Class<T> c) throws Exception {
		main.findViewById(layout).performClick();
		waitFor(() -> main.getFragmentManager().getFragments().stream().anyMatch(c::isInstance));
		return c.cast(main.getFragmentManager().getFragments().stream().filter(c::isInstance).findFirst().get());
	}

	static void row(Fragment f, int list, int position) {
		ListView lv = f.getView().findViewById(list);
		lv.performItemClick(null, position, position);
	}

	static Intent started(Activity from, Class<?> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
