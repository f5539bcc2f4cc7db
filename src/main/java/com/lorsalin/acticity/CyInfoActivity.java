/*
 * Shows the detail screen for one vehicle listing, chosen by the intent extras "id" and "method".
 * onCreate binds the views, copies the stored location from AppApplication, and starts thread().
 * thread() posts id, latitude and longitude to the endpoint named by "method" and fills the views
 * on the UI thread through mHandler. The like, save and call buttons each start their own worker
 * through Rankthread, Savethread or Connectthread. Calling also needs zx, which only a successful
 * detail load sets, and every worker reports its failures through showToast.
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
 * 车—线
 * 
 * @ClassName: CyInfoActivity.java
 */
public class CyInfoActivity extends MyActivity implements
		View.OnClickListener {
	private TextView commer;
	private TextView carnumber;

	private TextView lianxics;
	private TextView position;
	private TextView distance;
	private TextView s_e_address;
	private TextView carlong;
	private TextView limittime;
	private TextView cartype;
	private TextView weight;
	
	
	private ImageView shiimg;
	private ImageView cyimg;
	private Button callbtn;
	private Button savebtn;
	private Button zanbtn;
	/**
	 * Parsed detail reply. It is null until thread() receives code "1", and both the call button
	 * and Connectthread read it.
	 */
	private Carxian zx;
	private Button zhidanbtn;
	private Button fanchengbtn;
	/**
	 * Listing id from the intent extras. The detail, like, save and contact requests all send it
	 * as "id".
	 */
	private String id;
	/**
	 * Location copied once in onCreate, so later changes to AppApplication's values do not reach
	 * this screen's detail request.
	 */
	private String latitude;
	private String lontitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_layout);
		
		commer = (TextView) findViewById(R.id.commer);
		carnumber = (TextView) findViewById(R.id.carnumber);
		lianxics = (TextView) findViewById(R.id.lianxics);
		position = (TextView) findViewById(R.id.position);
		distance = (TextView) findViewById(R.id.distance);
		s_e_address = (TextView) findViewById(R.id.start_end_address);
		carlong = (TextView) findViewById(R.id.carlong);
		limittime = (TextView) findViewById(R.id.limittime);
		cartype = (TextView) findViewById(R.id.cartype);
		weight = (TextView) findViewById(R.id.weight);
		
		shiimg = (ImageView) findViewById(R.id.shiimg);
		cyimg = (ImageView) findViewById(R.id.cyimg);
		callbtn = (Button) findViewById(R.id.callbtn);
		savebtn = (Button) findViewById(R.id.savebtn);
		zanbtn = (Button) findViewById(R.id.zanbtn);
		zhidanbtn = (Button) findViewById(R.id.zhidanbtn);
		fanchengbtn = (Button) findViewById(R.id.fanchengbtn);
		
		callbtn.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		zanbtn.setOnClickListener(this);
		// A no-argument Handler binds to the looper of the thread that creates it. Creating it
		// here in onCreate makes every runnable the workers post run on the UI thread.
		mHandler = new Handler();
		
		latitude = AppApplication.latitude;
		lontitude = AppApplication.lontitude;
		// getExtras() must be non-null and hold "id". The "method" extra on the next line is the
		// endpoint path the detail request is posted to.
		id=getIntent().getExtras().getString("id");
		
		thread(getIntent().getExtras().getString("method"));
	}

	// 获取车详情的线程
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
							// A null or empty reply shows the no-data toast. A parsed reply whose
							// code is not "1" leaves every view as laid out, with no message.
							if (RESULT != null && RESULT.length() > 0) {

								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									if (jsonObject.getString("code").equals("1")) {
										// getcar parses the same reply string again into the
										// entity whose getters fill the views below.
										zx = new Carxian().getcar(RESULT);
										commer.setText(zx.getRealname());
										carnumber.setText(zx.getCname());
										lianxics.setText(zx.getContact_times()+"次联系");
										position.setText(zx.getAddress());
										s_e_address.setText(zx
												.getStartfrom()
												+ " ——> "
												+ zx
														.getDestination());
										limittime.setText(zx.getEnd_date());
										distance.setText(zx
												.getDistance() + "公里");
										// Vehicle type codes start at 1, so ctype "1" selects
										// carstype[0] and ctype "3" selects carstype[2].
										int type = Integer.valueOf(zx.getCtype())-1;
										cartype.setText(Global.carstype[type]);
										weight.setText(zx.getCweight() + "吨");
										carlong.setText(zx.getClong() + "米");
										
										// The image URL is the upload base from Global.getUpload()
										// with the listing's logo file name appended.
										imageLoader.displayImage(Global.getUpload()+zx.getLogo_file(), cyimg,options);
										// An is_back of "1" reveals zhidanbtn, and any other value
										// reveals fanchengbtn. Neither button has a click listener
										// on this screen.
										if(zx.getIs_back().equals("1")){
											zhidanbtn.setVisibility(View.VISIBLE);
										}else{
											fanchengbtn.setVisibility(View.VISIBLE);
										}
										
										// shiimg shows only for user_type "1". INVISIBLE keeps its
										// space in the layout, so the other views do not shift.
										if(zx.getUser_type().equals("1")){
											shiimg.setVisibility(View.VISIBLE);
										}else{
											shiimg.setVisibility(View.INVISIBLE);
										}
										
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
		// No request is guarded against repeats, so each tap starts another worker thread and
		// another request.
		switch (v.getId()) {

		case R.id.zanbtn:// 获取点赞
			Rankthread(id);
			break;
		case R.id.callbtn: //打电话
			// Nothing is sent unless the stored phone passes AppApplication.isMobile. This reads
			// zx, which stays null until a successful detail load.
			if(zx != null && AppApplication.isMobile(zx.getPhone())){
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
			// The dialog is shown on the UI thread before the worker starts. The worker's finally
			// block dismisses it whether the request returned or threw.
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
						// Likes go to cars/update_rank with only the id, and no access token is
						// sent.
						final String RESULT = Global.PostLists(entrySet, "cars/update_rank");
						mHandler.post(new Runnable() {
							public void run() {
								if (RESULT != null && RESULT.length() > 0) {

									try {
										JSONObject jsonObject = new JSONObject(RESULT);
										// Only code "1" gives feedback. Any other code ends
										// silently.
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
		
		//发更新联系次数请求
		private void Connectthread(final String id) {
			// Unlike the other workers, this one shows no progress dialog and handles the reply on
			// the worker thread itself instead of posting it to mHandler.
			new Thread() {// 定义一个匿名线程类
				public void run() {
					try {

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("id", id);
						// The contact-count update is authenticated with the access token from
						// userEntity.
						params.put("access_token", userEntity.getAccess_token());
						Set<java.util.Map.Entry<String, String>> entrySet = params
								.entrySet();
						final String RESULT = Global.PostLists(entrySet, "lines/update_contact_times");
						
						// A null or empty reply ends the thread with neither a call nor a toast.
						if (RESULT != null && RESULT.length() > 0) {

							JSONObject jsonObject = new JSONObject(RESULT);
							if (jsonObject.getString("code").equals("1")) {
								// ACTION_CALL dials zx's phone straight away, without a dialer
								// step, and it needs the call-phone permission. zx is read again
								// here, after the request returns.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + zx.getPhone()));
								startActivity(intent);
							}else{
								showToast("暂时无法联系");
							}
						} 
						
					} catch (Exception e) {
						e.printStackTrace();
						showToast("暂时无法联系");
					}
				}
			}.start();
		}

		// 添加收藏线程
		private void Savethread(final String lineid) {
			// lineid is the same listing id that onClick passes in. It goes to lines/fav together
			// with the access token.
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
											Toast.makeText(CyInfoActivity.this,
													"收藏成功！", Toast.LENGTH_SHORT)
													.show();
										} else {
											// Any code other than "1" shows the server's "msg"
											// text. If "msg" is absent, getString throws and the
											// exception is only logged.
											Toast.makeText(CyInfoActivity.this,
													jsonObject.getString("msg"),
													Toast.LENGTH_SHORT).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(CyInfoActivity.this, "收藏失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (Exception e1) {
						// Any exception before the post, network or otherwise, shows the
						// save-failed toast. The finally block below then dismisses the dialog.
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
		 * Takes a View so it can act as a click handler, and it simply closes the screen.
		 */
		public void regback(View view) {
			finish();
		}

	/**
	 * Posts through mHandler, so it can be called from any worker but needs onCreate to have
	 * created the handler first.
	 */
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CyInfoActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
