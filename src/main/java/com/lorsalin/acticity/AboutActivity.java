/*
 * Shows one of three pages in a WebView, chosen by the "flg" intent extra. A value of 2 fetches
 * the service agreement, 3 loads the URL passed in "content" directly, and any other value fetches
 * the about-us page. For the fetched pages, thread() posts to the chosen method on a worker
 * thread, then parses the reply on mHandler and renders the returned HTML. Network failures are
 * reported through showToast, which also posts to mHandler. initView must run before any branch
 * because every branch uses webView or centertx.
 */
package com.lorsalin.acticity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.api.Global;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 */

public class AboutActivity extends MyActivity {
	private WebView webView;
	private String content;
	private String method;
	TextView centertx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initView();
		// A missing extra defaults to 1, which falls through to the about-us branch.
		int flg = getIntent().getIntExtra("flg", 1);
		if (flg == 2) {
			method = "service/agreement";
			centertx.setText("示例软件许可及服务协议");
			thread();
		} else if(flg == 3) {
			content = getIntent().getStringExtra("content");
			webView.loadUrl(content);
			// Clicked links are loaded into this same WebView, and returning true tells the
			// WebView that this code handled the load.
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(
						android.webkit.WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			centertx.setText("广告详情");
		} else {
			method = "service/aboutus";
			thread();
		}
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		centertx = (TextView) findViewById(R.id.centertx);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
	}

	private void thread() {
		new Thread() {
			@Override
			public void run() {
				// The request body is empty, so the method path alone selects the page.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				Set<Map.Entry<String, String>> set = hashMap.entrySet();
				try {
					// If PostLists throws, RESULT is not assigned here, and the posted block below
					// still runs with whatever value RESULT already holds.
					RESULT = Global.PostLists(set, method);
				} catch (SocketTimeoutException e1) {
					showToast("连接超时！");
				} catch (UnknownHostException e1) {
					showToast("网络已经断开！");
				} catch (IOException e1) {
					showToast("数据异常！");
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (RESULT != null) {
							try {
								JSONObject jsonObject = new JSONObject(RESULT);
								String code = jsonObject.getString("code");
								// Only code "1" renders anything; any other code leaves the page
								// blank with no message.
								if (code.equals("1")) {
									JSONObject j = jsonObject.getJSONObject("data");
									content = j.getString("content");
									webView.loadDataWithBaseURL(null, content,
											"text/html", "utf-8", null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}.start();
	}
	// 后台线程不能直接弹出Toast，需转到主线程
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AboutActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void regback(View v) {
		finish();
	}
}
