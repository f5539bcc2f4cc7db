/*
 * Drives the main screen's tabs: each tab's layout, icon, label and fragment share one array
 * index, and choosing a tab restyles all four and swaps fragments in a single transaction. At
 * creation it also starts the region fetch on a worker thread, and the parsed result is handed to
 * AppApplication on the main thread.
 */
package com.lorsalin.acticity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Province;

import java.util.HashMap;

/**
 * The app's start: four tabs over one content frame (home, customer service, user center,
 * settings), and the region list that the region pickers read from AppApplication.
 */
public class MainActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Index i in all four arrays belongs to the same tab, in the order of the id arrays in
	 * onCreate; a null fragment slot means that tab has not been opened yet.
	 */
	private View[] layouts = new View[4];
	private ImageView[] images = new ImageView[4];
	private TextView[] texts = new TextView[4];
	private Fragment[] fragments = new Fragment[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		int[] layoutIds = { R.id.message_layout, R.id.contacts_layout, R.id.news_layout, R.id.setting_layout };
		int[] imageIds = { R.id.message_image, R.id.contacts_image, R.id.news_image, R.id.setting_image };
		int[] textIds = { R.id.message_text, R.id.contacts_text, R.id.news_text, R.id.setting_text };
		for (int i = 0; i < 4; i++) {
			layouts[i] = findViewById(layoutIds[i]);
			images[i] = (ImageView) findViewById(imageIds[i]);
			texts[i] = (TextView) findViewById(textIds[i]);
			layouts[i].setOnClickListener(this);
		}
		// The fetch runs concurrently, so the first tab is shown before the region list is set.
		loadRegions();
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		// Comparing by identity against the stored layouts maps the clicked view to its tab index;
		// a view that matches none changes nothing.
		for (int i = 0; i < 4; i++) {
			if (layouts[i] == v) {
				setTabSelection(i);
			}
		}
	}

	/**
	 * Every existing fragment is hidden, then the chosen one is added on its first visit or only
	 * shown later, so a tab keeps its state instead of being rebuilt. For example, tapping tab 2
	 * twice creates one CenterFragment and just shows it the second time.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < 4; i++) {
			images[i].setSelected(i == index);
			texts[i].setTextColor(getResources().getColor(i == index ? R.color.titleblue : R.color.gray));
			if (fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new IndexFragment() : index == 1 ? new ServiceFragment()
					: index == 2 ? new CenterFragment() : new SystemFragment();
			transaction.add(R.id.content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
	}

	/**
	 * PostLists does blocking network I/O, so it runs here; parsing and setDisclist run in the
	 * Runnable posted to the main looper. After a network or HTTP error the list is never set.
	 */
	private void loadRegions() {
		new Thread() {
			@Override
			public void run() {
				try {
					final String result = Global.PostLists(new HashMap<String, String>().entrySet(), "region/lists");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							AppApplication.setDisclist(new Province().getProvinces(result));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
