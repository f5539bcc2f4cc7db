package com.lorsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.finddreams.bannerview.ViewFlow;
import com.lorsalin.acticity.AppApplication;
import com.lorsalin.acticity.CenterFragment;
import com.lorsalin.acticity.IndexFragment;
import com.lorsalin.acticity.MainActivity;
import com.lorsalin.acticity.ServiceFragment;
import com.lorsalin.acticity.SystemFragment;
import com.telmelio.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppCase {

	/** The start opens home with the server's banner, the grid and the regions; the tabs switch. */
	@Test
	public void startShowsHomeAndTabsSwitch() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewFlow banner = (ViewFlow) main.findViewById(R.id.viewflow);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppApplication.getDisclist() != null && banner.getChildCount() > 0;
			}
		});
		assertEquals(4, AppApplication.getDisclist().size());
		assertEquals(6, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof IndexFragment);

		main.findViewById(R.id.contacts_layout).performClick();
		main.findViewById(R.id.news_layout).performClick();
		main.findViewById(R.id.setting_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getFragmentManager().getFragments().size() == 4;
			}
		});
		Class<?>[] shown = { IndexFragment.class, ServiceFragment.class, CenterFragment.class, SystemFragment.class };
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], main.getFragmentManager().getFragments().get(i).getClass());
			assertEquals(i == 3, !main.getFragmentManager().getFragments().get(i).isHidden());
		}
	}
}
