/*
 * Registers a new account by phone number. The screen asks the server to send an SMS verification
 * code, lets the user pick a user type from Global.regers, checks the form locally, then posts the
 * registration. Both network calls run on a new thread behind a cancellable progress dialog and
 * store the reply in the inherited RESULT field. The JSON is then handled on the main thread
 * through mHandler. Network failures become short toasts chosen by exception type, and a reply
 * code of "1" means success.
 */
package com.lorsalin.acticity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.utils.CountDownUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyActivity implements View.OnClickListener {

	private EditText telphonetx;
	private CheckBox ckBox;
	private Button regbtn, codebtn;
	private EditText yzmet;
	private EditText pass1, pass2;
	private CountDownUtils cd;
	private Button usertype, otherbtn, servicebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		telphonetx = (EditText) findViewById(R.id.telphonetx);
		ckBox = (CheckBox) findViewById(R.id.checkBox);
		yzmet = (EditText) findViewById(R.id.yzmet);
		pass1 = (EditText) findViewById(R.id.pass1);
		pass2 = (EditText) findViewById(R.id.pass2);
		usertype = (Button) findViewById(R.id.usertype);
		codebtn = (Button) findViewById(R.id.sendsms);
		regbtn = (Button) findViewById(R.id.regbtn);
		otherbtn = (Button) findViewById(R.id.otherbtn);
		servicebtn = (Button) findViewById(R.id.servicebtn);

		codebtn.setOnClickListener(this);
		regbtn.setOnClickListener(this);
		usertype.setOnClickListener(this);
		otherbtn.setOnClickListener(this);
		servicebtn.setOnClickListener(this);

		mHandler = new Handler();
		// temptype holds the chosen user type as its index into Global.regers in string form. If
		// the user never opens the type dialog, "0" is sent.
		temptype = "0";
	}

	public void regback(View v) {
		finish();
	}

	/**
	 * 获取验证码
	 */
	private void GetphonecodeMethod(final String telphone) {
		// onClick starts the countdown and stores it in cd only after this method returns. That
		// still works because the posted Runnable runs on the main thread after the click handler
		// finishes, so cd is already set when it is cancelled.
		progressDialog = ProgressDialog.show(this, "", "正在获取验证码...", true, true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				// SocketTimeoutException and UnknownHostException are both IOExceptions. They must
				// be caught before the general IOException clause to get their own messages, and
				// the same order is used in RegisterMethod.
				try {
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("username", telphone);
					RESULT = Global
							.PostLists(hashmap.entrySet(), "users/sms");
					mHandler.post(new Runnable() {
						public void run() {
							// The countdown is cancelled and the button label restored before the
							// reply is checked. This re-enables a new request whatever the server
							// answered.
							cd.cancel();
							codebtn.setText("获取验证码");
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonobject = new JSONObject(
											RESULT);
									if (jsonobject.getString("code").equals("1")) {
										Toast.makeText(RegisterActivity.this,
												"验证码已发送！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												getApplicationContext(),
												jsonobject.getString("msg"),
												Toast.LENGTH_SHORT).show();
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
				} catch (SocketTimeoutException e) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, "连接超时！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (UnknownHostException e) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, "网络已经断开！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (IOException e) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, "数据异常！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// The dialog is dismissed on every path, including failures, and possibly
					// before the posted Runnable has run.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}.start();
	}

	/**
	 * 注册
	 */
	private void RegisterMethod(final String telphone, final String user_type,
			final String password, final String confirm_password,
			final String validate_code) {
		// All five values are sent as form fields to users/add. Both passwords are sent even
		// though onClick has already checked that they match.
		progressDialog = ProgressDialog.show(this, "", "提交中...", true, true);
		progressDialog.setCancelable(true);
		// A statistics event is recorded through StatService each time a submission starts, before
		// the request is made.
		StatService.onEventDuration(this, "register id", "register", 100L);
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("confirm_password", confirm_password);
					hashmap.put("password", password);
					hashmap.put("username", telphone);
					hashmap.put("user_type", user_type);
					hashmap.put("validate_code", validate_code);
					RESULT = Global.PostLists(hashmap.entrySet(), "users/add");
					mHandler.post(new Runnable() {
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject json = new JSONObject(RESULT);
									// The server's msg is shown whether or not registration
									// succeeded; only code "1" closes this screen.
									Toast.makeText(RegisterActivity.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
									if (json.getString("code").equals("1")) {
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(RegisterActivity.this, "未获取到数据！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (SocketTimeoutException e) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, "连接超时！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (UnknownHostException e) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, "网络已经断开！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (IOException e) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, "数据异常！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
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
		case R.id.otherbtn:
			finish();
			break;
		case R.id.servicebtn:
			Intent intent = new Intent(this, AboutActivity.class);
			intent.putExtra("flg", 2);
			startActivity(intent);
			break;
		case R.id.sendsms:
			// The number must pass AppApplication.isMobile and be non-empty. A rejected number
			// starts neither the request nor the countdown.
			if (AppApplication.isMobile(telphonetx.getText().toString())
					&& telphonetx.getText().toString().length() > 0) {
				GetphonecodeMethod(telphonetx.getText().toString());
				// The countdown runs on codebtn and is kept in cd so the SMS reply handler can
				// cancel it and restore the label.
				cd = (CountDownUtils) new CountDownUtils(60000L, 500L, codebtn)
						.start();
			} else {
				Toast.makeText(RegisterActivity.this, "手机号码不正确！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.regbtn:
			// Checks run in a fixed order and stop at the first failure, each with its own toast:
			// phone number, non-empty code, password length 4 to 16 inclusive, matching
			// confirmation, then the terms checkbox. For example, a three-character password is
			// rejected before the confirmation is compared, while a sixteen-character one passes
			// that check.
			if (AppApplication.isMobile(telphonetx.getText().toString())
					&& telphonetx.getText().toString().length() != 0) {
				if (yzmet.getText().toString().length() != 0) {
					if (pass1.getText().toString().length() >= 4
							&& pass1.getText().toString().length() <= 16) {
						if (pass1.getText().toString()
								.equals(pass2.getText().toString())) {
							if (ckBox.isChecked()) {
								RegisterMethod(telphonetx.getText().toString(),
										temptype, pass1.getText().toString(),
										pass2.getText().toString(),
										yzmet.getText().toString());
							} else {
								Toast.makeText(RegisterActivity.this,
										"请阅读并同意服务条款！", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(RegisterActivity.this, "兩次密码不一样！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "密码长度限制4-16个字符！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "请获取验证码！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "手机号码不正确！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.usertype:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择用户类型");
			// which is the tapped item's position. Picking the second entry shows Global.regers[1]
			// on the button and sets temptype to "1", which RegisterMethod later sends as
			// user_type.
			builder.setItems(Global.regers, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					usertype.setText(Global.regers[which]);
					temptype = which + "";
				}
			});
			builder.show();
			break;
		}
	}
}
