/*
 * Shows a profile form with real name, company name and company address fields and sends them to
 * the server's "users/update" endpoint. onCreate inflates the layout, wires the views through
 * initView, then creates the main-thread Handler. A click on the save button or on any of the
 * three field rows calls changeInfo. changeInfo checks login state, runs the request on a new
 * thread, and posts the outcome back through that Handler as a toast. The request result passes
 * between the two threads through the RESULT field.
 */
package com.lorsalin.acticity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.entity.UserEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterInfoActivity extends MyActivity implements View.OnClickListener{
	
	private ProgressDialog progressDialog = null;//网络请求等待状态
	
	private Handler mHandler;
	
	private String RESULT="";//请求结果
	
	private Button savebtn;
	private RelativeLayout headbtn;
	private RelativeLayout realnamebtn;
	private RelativeLayout companynamebtn;
	private RelativeLayout companyaddressbtn;
	
	private EditText name;
	private EditText cname;
	private EditText caddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.centerinfo_activity);
		
		initView();
		
		// Made on the main thread, so runnables posted from the request thread run there. Clicks
		// can only arrive after onCreate returns, so it is set before changeInfo first uses it.
		mHandler = new Handler();
		
	}
	
	private void initView() {
		savebtn=(Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(this);
		
		headbtn=(RelativeLayout) findViewById(R.id.headimgbtn);
		headbtn.setOnClickListener(this);
		
		realnamebtn=(RelativeLayout) findViewById(R.id.realnamebtn);
		realnamebtn.setOnClickListener(this);
		
		companynamebtn=(RelativeLayout) findViewById(R.id.companynamebtn);
		companynamebtn.setOnClickListener(this);
		
		companyaddressbtn=(RelativeLayout) findViewById(R.id.companyaddressbtn);
		companyaddressbtn.setOnClickListener(this);
		
		name=(EditText) findViewById(R.id.name);
		cname=(EditText) findViewById(R.id.cname);
		caddress=(EditText) findViewById(R.id.caddress);
	}
	
	public void regback(View v){
		this.finish();
	}
	/**
	 * 头像，真实姓名，公司名称，公司地址
	 */
	private void changeInfo(String headimg,String realname,String companyName,String companyAddress){
		// A null inherited object shows a toast and sends the user to LoginActivity, and no
		// request is made. Otherwise object is cast to UserEntity, whose access token goes with
		// the update.
		if(object==null){
			Toast.makeText(CenterInfoActivity.this, "请登录!", Toast.LENGTH_SHORT).show();
			Intent i=new Intent(CenterInfoActivity.this,LoginActivity.class);
			startActivity(i);
		}else{
			userEntity = (UserEntity) object;
			progressDialog = ProgressDialog.show(CenterInfoActivity.this, "", "...", true, true);
			progressDialog.setCancelable(true);
			
			new Thread(){
				public void run() {
					try {																				
						HashMap<String, String> map = new HashMap<String, String>(); 
						map.put("access_token", userEntity.getAccess_token());
						map.put("realname", realname);
						// The head image value is always the empty string, since every onClick
						// branch passes "".
						map.put("upload_logo_file", headimg);
						map.put("company", companyName);
						map.put("address", companyAddress);
						Set<Map.Entry<String, String>> set = map.entrySet();
						
						// Blocks this worker thread until the server replies; an exception here
						// skips the result runnable and goes to the catch below.
						RESULT = Global.PostLists(set,"users/update");
						
						mHandler.post(new Runnable() {	
							
							@Override
							public void run() {
								JSONObject jsonObject;
								// A null or empty response, unparsable JSON or a missing "msg"
								// shows the failure toast.
								if(null!=RESULT&&RESULT.length()>0){
									try {
										jsonObject = new JSONObject(RESULT);
										// Shows the server's own "msg" text whatever its code, so
										// a rejected update still shows the server's message
										// rather than the local failure text.
										Toast.makeText(CenterInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(CenterInfoActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(CenterInfoActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CenterInfoActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						// Runs after either branch, so the dialog opened before the thread started
						// is closed whether the request succeeded or threw.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}				
					}
				};
			}.start();			
		}
	}

	@Override
	public void onClick(View v) {
		// All four handled ids send the same three field texts; a blank field is sent as an empty
		// string, e.g. an empty company name gives company="".
		switch(v.getId()){
			case R.id.savebtn:
				changeInfo("", name.getText().toString().length()==0?"":name.getText().toString(), cname.getText().toString().length()==0?"":cname.getText().toString(), caddress.getText().toString().length()==0?"":caddress.getText().toString());
				break;
			case R.id.realnamebtn:
				changeInfo("", name.getText().toString().length()==0?"":name.getText().toString(), cname.getText().toString().length()==0?"":cname.getText().toString(), caddress.getText().toString().length()==0?"":caddress.getText().toString());
				break;
			case R.id.companynamebtn:
				changeInfo("", name.getText().toString().length()==0?"":name.getText().toString(), cname.getText().toString().length()==0?"":cname.getText().toString(), caddress.getText().toString().length()==0?"":caddress.getText().toString());
				break;
			case R.id.companyaddressbtn:
				changeInfo("", name.getText().toString().length()==0?"":name.getText().toString(), cname.getText().toString().length()==0?"":cname.getText().toString(), caddress.getText().toString().length()==0?"":caddress.getText().toString());
				break;
		}
	}	
}
