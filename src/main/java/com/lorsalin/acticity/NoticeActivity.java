/*
 * Loads the list of notices from the server and shows it in a ListView. thread() opens a
 * cancellable progress dialog and posts msg_type 1 to msg/type on a worker thread. It then hands
 * the reply to the main thread through mHandler. There, a code of "1" turns the JSON into Notice
 * items for a NoticeAdapter, and any other code shows the server's msg as a toast.
 */
package com.lorsalin.acticity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.adapter.NoticeAdapter;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Notice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends MyActivity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private NoticeAdapter adapter;
	ArrayList<Notice> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		listview = (ListView) findViewById(R.id.noticelistview);
		listview.setOnItemClickListener(this);
		// mHandler must exist before thread() runs, because the worker posts its result through
		// it. Creating it here in onCreate binds it to the main thread.
		mHandler = new Handler();
		list = new ArrayList<Notice>();
		thread();
	}

	private void thread() {
		progressDialog = ProgressDialog.show(this, "", "加载...", true, true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("msg_type", "1");
					// RESULT is an inherited field that is written on the worker thread and read
					// later inside the posted Runnable on the main thread.
					RESULT = Global.PostLists(hashmap.entrySet(), "msg/type");
					mHandler.post(new Runnable() {
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject json = new JSONObject(RESULT);
									if (json.getString("code").equals("1")) {
										list = new Notice().getNotices(RESULT);
										adapter = new NoticeAdapter(
												NoticeActivity.this, list);
										listview.setAdapter(adapter);
									} else {
										Toast.makeText(NoticeActivity.this,
												json.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(NoticeActivity.this, "未获取到数据！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// Any exception from the request ends the thread without a message, so the
					// ListView keeps no adapter.
					return;
				} finally {
					// The dialog is dismissed on every path, which can happen before the posted
					// Runnable has run.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}.start();
	}

	public void regback(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
