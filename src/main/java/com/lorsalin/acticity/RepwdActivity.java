/*
 * Resets the signed-in user's password in two steps. First, the verification-code button posts the
 * phone number to users/sms. Then the confirm button validates the form and posts it to
 * users/resetpwd. Each request runs on a new thread that writes the shared RESULT field and posts
 * the parsing back through mHandler, so reply parsing and toasts run on the UI thread. A
 * successful reset wipes the saved preferences and sends the user to the login screen.
 */
package com.lorsalin.acticity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.utils.CountDownUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RepwdActivity extends MyActivity implements View.OnClickListener{
	
	/**
	 * The layout must be set before initView looks up its views. mHandler is created here on the
	 * UI thread, so every runnable later posted to it runs there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repassword_layout);
		
		initView();
		
		mHandler = new Handler();
	}
	
	/**
	 * npwd1 and npwd2 hold the new password and its confirmation, and teltx holds the phone
	 * number. codetx holds the SMS code, yazcode requests the code and surebtn submits the form.
	 */
	private EditText npwd1,npwd2,teltx,codetx;
	private Button yazcode,surebtn;
	
	private void initView(){
		npwd1 = (EditText) findViewById(R.id.npwd1);
		npwd2 = (EditText) findViewById(R.id.npwd2);
		teltx = (EditText) findViewById(R.id.teltx);
		codetx = (EditText) findViewById(R.id.codetx);
		yazcode = (Button) findViewById(R.id.yazcode);
		surebtn = (Button) findViewById(R.id.surebtn);
		yazcode.setOnClickListener(this);
		surebtn.setOnClickListener(this);
		
		// The phone field starts with the stored user name, so both the code request and the reset
		// use it unless the user edits it.
		teltx.setText(userEntity.getUsername());
				
	}
	
	public void back(View v){
		finish();
	}
	
	/**
	 * Countdown on the code button. It is created in onClick right after the code request starts
	 * and cancelled when the request's reply is handled.
	 */
	private CountDownUtils cd;
	
	// Toasts must be shown on the UI thread
	private void showToast(final String text){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RepwdActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Shows a cancellable progress dialog, then posts the phone number as username to users/sms on
	 * a worker thread. The reply handler runs on the UI thread after the onClick that assigned cd
	 * has returned, so cd is already set when it is cancelled. The button label is restored
	 * whatever the reply says.
	 */
	private void GetphonecodeMethod(final String telphone){
		progressDialog = ProgressDialog.show(RepwdActivity.this, "", "正在获取验证码...", true, true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("username", telphone);
					
					Set<Map.Entry<String, String>> set = map.entrySet();

					RESULT = Global.PostLists(set, "users/sms");
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							cd.cancel();
							yazcode.setText("获取验证码");
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									// Code "1" means the SMS was sent; any other code shows the
									// server's msg text. A reply that is not JSON or lacks these
									// keys is only logged.
									if(jsonObject.getString("code").equals("1")){
										Toast.makeText(RepwdActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(), "未获取到数据！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (SocketTimeoutException e) {
					showToast("连接超时！");
				} catch (UnknownHostException e) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				} finally {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			};
		}.start();
	}
	
	/**
	 * Sends the token, phone, both password fields and the code to users/resetpwd. The fields are
	 * read on the worker thread, after onClick has validated them.
	 */
	private void RepwdMethod(){
		progressDialog = ProgressDialog.show(RepwdActivity.this, "", "正在请求...", true,
				true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("access_token", userEntity.getAccess_token());
					map.put("username", teltx.getText().toString());
					map.put("password", npwd1.getText().toString());
					map.put("confirm_password", npwd2.getText().toString());
					map.put("validate_code", codetx.getText().toString());
					
					Set<Map.Entry<String, String>> set = map.entrySet();

					RESULT = Global.PostLists(set, "users/resetpwd");
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									// The server's msg is shown for every parseable reply, whether
									// it reports success or not.
									Toast.makeText(RepwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									if(jsonObject.getString("code").equals("1")){
										// On success the saved preferences are wiped and the login
										// screen opens without history. This activity then
										// finishes, so pressing back does not return to the reset
										// form.
										SharedPreferences preferences = getSharedPreferences("base64", MODE_PRIVATE); 
										preferences.edit().clear().commit();
										Intent i = new Intent(RepwdActivity.this, LoginActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										startActivity(i);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(RepwdActivity.this, "重置密码失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					showToast("重置密码失败！");
				} finally {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surebtn:
			// Checks run in order and stop at the first failure: logged in, code entered, phone
			// valid, then each password 4 to 16 characters long. For example, a 3-character
			// password is rejected and a 16-character one is accepted.
			if(userEntity == null){
				Toast.makeText(RepwdActivity.this, "请登录！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(codetx.getText().toString().length() == 0){
				Toast.makeText(RepwdActivity.this, "请先获取验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!AppApplication.isMobile(teltx.getText().toString()) || teltx.getText().toString().length() == 0){
				Toast.makeText(RepwdActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(codetx.getText().toString().length() == 0){
				Toast.makeText(RepwdActivity.this, "请先获取验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(npwd1.getText().toString().length() < 4 || npwd1.getText().toString().length() > 16){
				Toast.makeText(RepwdActivity.this, "请设置4-16位字符密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(npwd2.getText().toString().length() < 4 || npwd2.getText().toString().length() > 16){
				Toast.makeText(RepwdActivity.this, "请设置4-16位字符 确认密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			RepwdMethod();
			break;
			case R.id.yazcode:
				if(!AppApplication.isMobile(teltx.getText().toString()) || teltx.getText().toString().length() <= 0){
					Toast.makeText(RepwdActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				GetphonecodeMethod(teltx.getText().toString());
				
				// Started after the request thread is launched, and kept in cd so the reply
				// handler can cancel it.
				cd = (CountDownUtils) new CountDownUtils(60000, 500, yazcode).start();
				break;
		default:
			break;
		}
	}

}
