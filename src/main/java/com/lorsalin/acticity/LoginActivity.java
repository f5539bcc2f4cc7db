/*
 * Logs a user in with a phone number and password. onResume fills the fields from shared
 * preferences when the remember flag is set, and the check button toggles that flag in memory
 * only. LoginMethod validates the input, shows a progress dialog, and posts the credentials from a
 * worker thread. The reply is handled on the main thread through mHandler. On success it stores
 * the remember choice, the phone and, if remembered, the password, then saves the user entity and
 * opens MainActivity.
 */
package com.lorsalin.acticity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.entity.UserEntity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends MyActivity implements View.OnClickListener {
	private EditText Tel;
	private EditText pwd;
	private Button loginbtn, register, remeber, forget;
	/**
	 * Remember flag. Each onResume overwrites it from preferences, the check button toggles it,
	 * and it is persisted only after a successful login.
	 */
	private boolean ischeck = false;
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// Created on the main thread, so the result Runnable that LoginMethod posts runs there.
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = this.getApplicationContext()
				.getSharedPreferences("base64", Context.MODE_PRIVATE);
		// Defaults to true, so with nothing stored the box shows checked and both fields are
		// filled with empty strings.
		ischeck = preferences.getBoolean("ischeck", true);
		Log.i("是否记住", ischeck + "");
		if (ischeck) {
			remeber.setBackgroundDrawable(LoginActivity.this.getResources()
					.getDrawable(R.drawable.ok));
			Tel.setText(preferences.getString("telphone", ""));
			pwd.setText(preferences.getString("password", ""));
		} else {
			remeber.setBackgroundDrawable(LoginActivity.this.getResources()
					.getDrawable(R.drawable.ok1));
		}
	}

	private void initView() {
		Tel = (EditText) findViewById(R.id.telphone);
		pwd = (EditText) findViewById(R.id.password);
		loginbtn = (Button) findViewById(R.id.loginbtn);
		register = (Button) findViewById(R.id.registerbtn);
		remeber = (Button) findViewById(R.id.checkbtn);
		forget = (Button) findViewById(R.id.forgetbtn);
		loginbtn.setOnClickListener(this);
		register.setOnClickListener(this);
		remeber.setOnClickListener(this);
		forget.setOnClickListener(this);
	}

	private void LoginMethod() {
		// isMobile judges the phone format, and the length test also rejects empty input. The
		// password is only checked for being non-empty. Both values are trimmed before sending,
		// but the preferences below store the untrimmed text.
		if (AppApplication.isMobile(Tel.getText().toString())
				&& Tel.getText().toString().length() != 0) {
			if (pwd.getText().toString().length() == 0) {
				Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
			} else {
				// The user can cancel the dialog; the worker's finally block dismisses it
				// otherwise.
				progressDialog = ProgressDialog.show(LoginActivity.this, "",
						"连接中...", true, true);
				progressDialog.setCancelable(true);
			    
				StatService.onEventDuration(LoginActivity.this, "login id", "login", 100L);

				new Thread() {
					@Override
					public void run() {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("username", Tel.getText().toString().trim());
							map.put("password", pwd.getText().toString().trim());
							Set<Map.Entry<String, String>> set = map.entrySet();
							// RESULT is an inherited field. It is written on the worker thread and
							// read in the posted Runnable.
							RESULT = Global.PostLists(set, "users/login");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (RESULT != null && RESULT.length() > 0) {
										try {
											JSONObject jsonObject = new JSONObject(
													RESULT);
											// Only code "1" means success; any other code shows
											// the server's "msg" text.
											if (jsonObject.getString("code")
													.equals("1")) {																			
												Toast.makeText(LoginActivity.this,
														"登录成功！",Toast.LENGTH_SHORT).show();
												
												Log.i("是否记住", ischeck + "");
												// 存入记住信息
												SharedPreferences preferences = LoginActivity.this
														.getApplicationContext()
														.getSharedPreferences(
																"base64",
																Context.MODE_PRIVATE);
												// Each key is written with its own edit() and
												// commit(), and each commit writes synchronously on
												// the main thread.
												preferences
														.edit()
														.putBoolean("ischeck",ischeck).commit();
												preferences.edit().putString(
														"telphone",
														Tel.getText()
																.toString()).commit();
												if (ischeck) {
													preferences.edit().putString(
															"password",
															pwd.getText()
																	.toString()).commit();
												} else {
													// When remembering is off, any stored password is
													// removed and only the phone number is kept.
													preferences.edit().remove(
															"password").commit();
												}
												// The user entity is parsed from the same reply and
												// saved under the key "UserEntity".
												saveProduct(new UserEntity()
														.getdata(RESULT),"UserEntity");
												Intent i = new Intent(
														LoginActivity.this,
														MainActivity.class);
												// CLEAR_TOP together with finish() keeps the login
												// screen out of the back stack after success.
												i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												finish();
											} else {
												Toast.makeText(
														getApplicationContext(),
														jsonObject.getString("msg"),
														Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
											Toast.makeText(LoginActivity.this, "登录失败！",Toast.LENGTH_SHORT).show();
										}
									}else {
										Toast.makeText(LoginActivity.this, "登录失败！",Toast.LENGTH_SHORT).show();
									}
								}
							});
						} catch (SocketTimeoutException e) {// 捕捉连接超时的异常
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, "连接超时！",
											Toast.LENGTH_SHORT).show();
								}
							});
						} catch (UnknownHostException e) {// 捕捉网络连接异常
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, "网络已经断开！",
											Toast.LENGTH_SHORT).show();
								}
							});

						} catch (IOException e) {// 捕捉IO异常
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, "数据异常！",
											Toast.LENGTH_SHORT).show();
								}
							});
						} catch (Exception e) {
							// Other exceptions are only printed, with no toast shown.
							e.printStackTrace();
						} finally {
							// This runs as soon as the request returns and the result Runnable is
							// queued, so the dialog can close before the reply is handled. It also
							// runs after any exception.
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				}.start();
			}
		}else {
			Toast.makeText(LoginActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT)
			.show();
		}
	}

	public void regback(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbtn:
			// A tap changes only the field and the icon; preferences stay unchanged until a
			// successful login.
			if (!ischeck) {
				ischeck = true;

				remeber.setBackgroundDrawable(LoginActivity.this.getResources()
						.getDrawable(R.drawable.ok));
			} else {
				remeber.setBackgroundDrawable(LoginActivity.this.getResources()
						.getDrawable(R.drawable.ok1));
				ischeck = false;
			}
			count++;

			break;
		case R.id.registerbtn:
			Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(i);
			break;

		case R.id.loginbtn:
			LoginMethod();
			break;

		default:
			break;
		}
	}

}
