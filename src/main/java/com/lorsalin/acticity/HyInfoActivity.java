/*
 * Shows the detail screen for one goods listing, chosen by the intent extras "id" and "method".
 * onCreate binds the views and starts thread(), which posts the listing id and stored location to
 * the "method" endpoint. thread() then fills the views on the UI thread through mHandler, or shows
 * the server's message when the reply code is not "1". The like, save and call buttons each start
 * their own worker. Calling needs goods, which only a successful detail load sets, and failures
 * reach the user through showToast.
 */
package com.lorsalin.acticity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Carxian;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货—线
 */
public class HyInfoActivity extends MyActivity implements
		View.OnClickListener {
	private TextView commer;
	private TextView carnumber;

	private TextView lianxics;
	private TextView position;
	private TextView distance;
	private TextView s_e_address;
	private TextView limittime;

	private TextView weight;
	private TextView tiji;
	private TextView goodtype;
	
	private TextView goodname;
	private ImageView shiimg;
	private ImageView goodsimg;
	private Button callbtn;
	private Button savebtn;
	private Button zanbtn;
	/**
	 * Parsed detail reply, reusing the Carxian entity. It is null until thread() receives code
	 * "1", and both the call button and Connectthread read it.
	 */
	private Carxian goods;
	/**
	 * Listing id from the intent extras. The detail, like, save and contact requests all send it
	 * as "id".
	 */
	private String id;
	/**
	 * Location copied once in onCreate from AppApplication and sent with the detail request.
	 */
	private String latitude;
	private String lontitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info_layout);
		
		commer = (TextView) findViewById(R.id.commer);
		carnumber = (TextView) findViewById(R.id.carnumber);
		lianxics = (TextView) findViewById(R.id.lianxics);
		position = (TextView) findViewById(R.id.position);
		distance = (TextView) findViewById(R.id.distance);
		s_e_address = (TextView) findViewById(R.id.start_end_address);
		
		limittime = (TextView) findViewById(R.id.limittime);
		
		weight = (TextView) findViewById(R.id.weight);
		tiji = (TextView) findViewById(R.id.tiji);
		goodtype = (TextView) findViewById(R.id.goodtype);
		goodname = (TextView) findViewById(R.id.goodname);
		
		
		shiimg = (ImageView) findViewById(R.id.shiimg);
		goodsimg = (ImageView) findViewById(R.id.goodsimg);
		callbtn = (Button) findViewById(R.id.callbtn);
		savebtn = (Button) findViewById(R.id.savebtn);
		zanbtn = (Button) findViewById(R.id.zanbtn);
		
		
		callbtn.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		zanbtn.setOnClickListener(this);
		// Created here on the UI thread, so every runnable the workers post to it runs on that
		// thread.
		mHandler = new Handler();
		
		latitude = AppApplication.latitude;
		lontitude = AppApplication.lontitude;
		// getExtras() must be non-null and hold "id". The "method" extra on the next line names
		// the endpoint for the detail request.
		id=getIntent().getExtras().getString("id");
		
		thread(getIntent().getExtras().getString("method"));
	}

	// 获取货详情的线程
	private void thread(final String method) {

		new Thread() {// 定义一个匿名线程类
			public void run() {
				try {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id",id);
					params.put("latitude",latitude);
					params.put("longitude", lontitude);
					
					Set<java.util.Map.Entry<String, String>> entrySet = params
							.entrySet();

					// RESULT is this request's own reply, so the posted runnable reads it even when
					// another request of the screen answers first.
					final String RESULT = Global.PostLists(entrySet, method);

					mHandler.post(new Runnable() {
						public void run() {
							// A null or empty reply shows the no-data toast. A code other than "1"
							// shows the server's "msg" instead.
							if (RESULT != null && RESULT.length() > 0) {

								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									if (jsonObject.getString("code").equals("1")) {
										// getcar parses the reply string again into the entity
										// whose getters fill the views below.
										goods = new Carxian().getcar(RESULT);
										commer.setText(goods.getRealname());
										// Goods have no vehicle number, so the field is cleared.
										carnumber.setText("");//货
										lianxics.setText(goods.getContact_times()+"次联系");
										position.setText(goods.getAddress());
										s_e_address.setText(goods
														.getStartfrom()
												+ " -> "
												+ goods
														.getDestination());
										limittime.setText(goods.getEnd_date());
										distance.setText(goods
												.getDistance() + "公里");
										weight.setText(goods.getCweight() + "吨");
										// On this screen the clong value is shown as a volume in
										// cubic metres (方), not as a length.
										tiji.setText(goods.getClong() + "方");
										// Goods type codes index goodstype directly, with no
										// offset, so ctype "2" selects goodstype[2].
										goodtype.setText(Global.goodstype[Integer.valueOf(goods.getCtype())]);
										goodname.setText(goods.getCname());
										// The image URL is the upload base from Global.getUpload()
										// with the listing's logo file name appended.
										imageLoader.displayImage(Global.getUpload()+goods.getLogo_file(), goodsimg,options);
										
										// shiimg shows only for user_type "1". INVISIBLE keeps its
										// layout space.
										if(goods.getUser_type().equals("1")){
											shiimg.setVisibility(View.VISIBLE);
										}else{
											shiimg.setVisibility(View.INVISIBLE);
										}
									}else{
										Toast.makeText(HyInfoActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"未获取到数据！", Toast.LENGTH_SHORT)
										.show();
							}

						}
					});
				} catch (SocketTimeoutException e1) {
					// These handlers run on the worker thread; showToast() shows their message on the UI thread.
					showToast("连接超时！");
				} catch (UnknownHostException e2) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Each tap starts a new worker thread, so repeated taps send repeated requests.
		switch (v.getId()) {

		case R.id.zanbtn:// 获取点赞
			Rankthread(id);
			break;
		case R.id.callbtn: //打电话
			// Nothing is sent unless the stored phone passes AppApplication.isMobile. This reads
			// goods, which stays null until a successful detail load.
			if(goods != null && AppApplication.isMobile(goods.getPhone())){
				Connectthread(id);
			}
			
			break;
		case R.id.savebtn:// 添加到收藏
			Savethread(id);
			break;
		}

	}

	// 点赞线程
	private void Rankthread(final String id) {
		// The dialog is shown before the worker starts. The worker's finally block dismisses it
		// whether the request returned or threw.
		progressDialog = ProgressDialog.show(this, "", "提交中...", true,
				true);
		progressDialog.setCancelable(true);
		new Thread() {// 定义一个匿名线程类
			public void run() {
				try {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", id);
					Set<java.util.Map.Entry<String, String>> entrySet = params
							.entrySet();
					// Goods likes go to goods/update_rank with only the id and no access token.
					final String RESULT = Global.PostLists(entrySet, "goods/update_rank");
					mHandler.post(new Runnable() {
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {

								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									// Only code "1" shows a toast. Other codes end silently.
									if (jsonObject.getString("code").equals("1")) {
										Toast.makeText(getApplicationContext(),
												"点赞成功！", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"未获取到数据！", Toast.LENGTH_SHORT)
										.show();
							}

						}
					});
				} catch (SocketTimeoutException e1) {
					showToast("连接超时！");
				} catch (UnknownHostException e2) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				} finally {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				}
			}
		}.start();
	}
	
	//发送更新联系次数
	private void Connectthread(final String id) {
		// No progress dialog is shown, and the reply is handled on the worker thread instead of
		// being posted to mHandler.
		new Thread() {// 定义一个匿名线程类
			public void run() {
				try {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", id);
					params.put("access_token", userEntity.getAccess_token());
					Set<java.util.Map.Entry<String, String>> entrySet = params
							.entrySet();
					// Goods contacts use the same lines/update_contact_times endpoint and access
					// token as the vehicle screen.
					final String RESULT = Global.PostLists(entrySet, "lines/update_contact_times");
					// A null or empty reply ends the thread with neither a call nor a toast.
					if (RESULT != null && RESULT.length() > 0) {

						JSONObject jsonObject = new JSONObject(RESULT);
						if (jsonObject.getString("code").equals("1")) {
							// ACTION_CALL dials goods' phone directly and needs the call-phone
							// permission. goods is read again here, after the request returns.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + goods.getPhone()));
							startActivity(intent);
						}else{
							showToast("暂时无法联系");
						}
					}
				} catch (Exception e) {
					// Every failure, whether network, JSON or the call intent, logs its stack
					// trace and shows the same cannot-contact toast.
					e.printStackTrace();
					showToast("暂时无法联系");
				}
			}
		}.start();
	}

	// 添加收藏线程
	private void Savethread(final String lineid) {
		// Favourites go to lines/fav with the listing id and the access token from userEntity.
		progressDialog = ProgressDialog.show(this, "", "加载...", true, true);
		progressDialog.setCancelable(true);
		new Thread() {// 定义一个匿名线程类
			public void run() {
				try {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", lineid);
					params.put("access_token", userEntity.getAccess_token());

					Set<java.util.Map.Entry<String, String>> entrySet = params
							.entrySet();
					final String RESULT = Global.PostLists(entrySet, "lines/fav");
					mHandler.post(new Runnable() {
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(
											RESULT);
									if (jsonObject.getString("code").equals(
											"1")) {
										Toast.makeText(HyInfoActivity.this,
												"收藏成功！", Toast.LENGTH_SHORT)
												.show();
									} else {
										// A code other than "1" shows the server's "msg". A
										// missing "msg" throws JSONException, which is only
										// logged.
										Toast.makeText(HyInfoActivity.this,
												jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(HyInfoActivity.this, "收藏失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e1) {
					// Any exception before the post shows the save-failed toast, and the finally
					// block still dismisses the dialog.
					showToast("收藏失败！");
				} finally {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}.start();
	}

	/**
	 * Takes a View so it can act as a click handler, and it closes the screen.
	 */
	public void regback(View view) {
		finish();
	}

	/**
	 * Posts through mHandler, so workers can call it, but onCreate must have created the handler
	 * first.
	 */
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(HyInfoActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
