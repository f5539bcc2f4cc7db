/*
 * Shows one record fetched by id: contact name, address, distance, route, weight and contact
 * count. The user can like it, call its owner or save it. onCreate binds the views, creates
 * mHandler on the UI thread, copies the location from AppApplication and starts thread() with the
 * "id" and "method" extras. A successful reply fills car and phone, which the call button depends
 * on. Each action (Rankthread, Connectthread, Savethread) posts to its own endpoint on a new
 * thread. Savethread opens progressDialog, which the finally blocks of Rankthread and Savethread
 * dismiss.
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
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车信息
 */
public class CarInfoActivity extends MyActivity implements View.OnClickListener {
	private TextView position, distance, limittime, cartype, weight,
			carnumber, commer, s_e_address, lianxics;
	private ImageView shiimg;
	private Button zanbtn, callbtn, savebtn;
	private Carxian car;
	private String id;
	private String latitude;
	private String lontitude;
	/**
	 * Stays null until a load succeeds; Connectthread checks it and refuses to call while it is
	 * null.
	 */
	private String phone = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_layout);
		commer = (TextView) findViewById(R.id.commer);
		carnumber = (TextView) findViewById(R.id.carnumber);
		position = (TextView) findViewById(R.id.position);
		distance = (TextView) findViewById(R.id.distance);
		limittime = (TextView) findViewById(R.id.limittime);
		cartype = (TextView) findViewById(R.id.cartype);
		weight = (TextView) findViewById(R.id.weight);
		lianxics = (TextView) findViewById(R.id.lianxics);
		s_e_address = (TextView) findViewById(R.id.start_end_address);
		shiimg = (ImageView) findViewById(R.id.shiimg);
		zanbtn = (Button) findViewById(R.id.zanbtn);
		callbtn = (Button) findViewById(R.id.callbtn);
		savebtn = (Button) findViewById(R.id.savebtn);
		zanbtn.setOnClickListener(this);
		callbtn.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		// Created here on the UI thread, so every Runnable posted to it, including showToast, runs
		// on the main thread where views and toasts may be touched.
		mHandler = new Handler();
		// Read once at start; the coordinates are whatever AppApplication last stored, possibly
		// null, and they are sent as-is.
		latitude = AppApplication.latitude;
		lontitude = AppApplication.lontitude;
		
		Bundle bd = getIntent().getExtras();
		// Both "id" and "method" must be supplied as extras; getExtras() returns null for an
		// intent without extras.
		id = bd.getString("id");
		thread(bd.getString("method"));
	}

	/**
	 * Sends id plus location to method. The reply is handled on the UI thread; if the request
	 * throws, only its toast is posted and the views stay empty.
	 */
	private void thread(final String method) {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", id);
					hashMap.put("latitude", latitude);
					hashMap.put("longitude", lontitude);
					Set<Map.Entry<String, String>> set = hashMap.entrySet();
					final String RESULT = Global.PostLists(set, method);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// An empty reply is treated like null and reported as no data.
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(
											RESULT);
									String code = jsonObject.getString("code");
									if (code.equals("1")) {
										// The whole reply string is handed to Carxian.getcar. Only
										// code "1" fills the views; other codes leave them
										// unchanged without a message.
										car = new Carxian().getcar(RESULT);
										phone = car.getPhone();
										commer.setText(car.getRealname());
										carnumber.setText(car.getCname());
										lianxics.setText(car.getContact_times()+"次联系");
										if(car.getUser_type().equals("1")) {
											shiimg.setVisibility(View.VISIBLE);
										} else {
											// INVISIBLE hides the badge but keeps its layout
											// space, so the row does not shift.
											shiimg.setVisibility(View.INVISIBLE);
										}
										position.setText(car.getAddress());
										// The distance is shown as received with the unit
										// appended, so "3.2" becomes "3.2公里".
										distance.setText(car.getDistance() + "公里");
										s_e_address.setText(car.getStartfrom() + " -> "
												+ car.getDestination());
										limittime.setText(car
												.getContact_times());
										cartype.setText("");
										weight.setText(car.getCweight());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"未获取到数据！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (SocketTimeoutException e1) {
					showToast("连接超时！");
				} catch (UnknownHostException e1) {
					showToast("网络已经断开！");
				} catch (IOException e1) {
					showToast("数据异常！");
				}
			}
		}.start();
	}

	/**
	 * Sends only the id to lines/update_rank, with no access token. Code "1" shows a success
	 * toast; other codes show nothing.
	 */
	private void Rankthread(final String id) {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", id);
					Set<Map.Entry<String, String>> set = hashMap.entrySet();
					final String RESULT = Global.PostLists(set, "lines/update_rank");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(
											RESULT);
									String code = jsonObject.getString("code");
									if (code.equals("1")) {
										Toast.makeText(getApplicationContext(),
												"点赞成功！", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"未获取到数据！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (SocketTimeoutException e1) {
					showToast("连接超时！");
				} catch (UnknownHostException e1) {
					showToast("网络已经断开！");
				} catch (IOException e1) {
					showToast("数据异常！");
				} finally {
					// This runs on the worker thread right after the reply Runnable is posted. The
					// dialog may therefore close before that Runnable shows its toast.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zanbtn:
			Rankthread(id);
			break;
		case R.id.callbtn:
			// A call needs a loaded record with a phone; before the first successful load, the tap
			// does nothing.
			if(car != null && car.getPhone() != null) {
				Connectthread(id);
			}
			break;
		case R.id.savebtn:
			Savethread(id);
			break;
		}
	}

	/**
	 * Registers the contact with lines/update_contact_times using the user's token. Only a code
	 * "1" reply places a call to phone.
	 */
	private void Connectthread(final String id) {
		if(phone == null) {
			Toast.makeText(this, "用户暂无手机号！", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id", id);
						hashMap.put("access_token", userEntity.getAccess_token());
						Set<Map.Entry<String, String>> set = hashMap.entrySet();
						final String RESULT = Global.PostLists(set, "lines/update_contact_times");
						// Unlike the other requests, this reply is parsed on the worker thread. A
						// null or empty reply ends silently with no toast.
						if (RESULT != null && RESULT.length() > 0) {
							final JSONObject jsonObject = new JSONObject(RESULT);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								// ACTION_CALL dials at once without showing the dialer and needs
								// the CALL_PHONE permission. Without it, startActivity throws
								// SecurityException, which the catch below turns into a toast.
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:"
												+ phone));
								startActivity(intent);
							} else {
								showToast("暂时无法联系");
							}
						} 
					} catch (Exception e) {
						// Every failure, including network and JSON errors, is logged and told
						// as 暂时无法联系.
						e.printStackTrace();
						showToast("暂时无法联系");
					}
				}
			}.start();
		}
	}

	private void Savethread(final String lineid) {
		// The last argument makes the dialog cancelable by the back key; the worker thread keeps
		// running either way.
		progressDialog = ProgressDialog.show(this, "", "加载...", true, true);
		progressDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", lineid);
					hashMap.put("access_token", userEntity.getAccess_token());
					Set<Map.Entry<String, String>> set = hashMap.entrySet();
					final String RESULT = Global.PostLists(set, "lines/fav");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									final JSONObject jsonObject = new JSONObject(
											RESULT);
									String code = jsonObject.getString("code");
									// Non-"1" codes show the server's msg field. If msg is absent,
									// getString throws and only the stack trace is printed.
									if (code.equals("1")) {
										Toast.makeText(CarInfoActivity.this,
												"收藏成功！", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(CarInfoActivity.this,
												jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(CarInfoActivity.this, "收藏失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

				} catch (Exception e) {
					// Any exception from building or sending the request, not only an I/O error,
					// ends up as this toast.
					showToast("收藏失败！");
				} finally {
					// Runs as soon as the request returns, before the posted Runnable shows its
					// result toast.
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

	/**
	 * Called from worker threads; the toast is shown on the thread mHandler belongs to, which is
	 * the main thread because onCreate created it.
	 */
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CarInfoActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
