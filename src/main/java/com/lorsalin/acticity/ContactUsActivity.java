/*
 * Fetches a contact phone number from the "service/tel" endpoint as soon as the screen opens and
 * shows it on the call button. initView creates the main-thread Handler and starts the worker
 * thread, which stores the response in RESULT. The worker then posts a runnable that parses
 * RESULT. For a non-empty number, that runnable makes the button place a call and record a
 * statistics event.
 */
package com.lorsalin.acticity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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

public class ContactUsActivity extends MyActivity {
	private  Handler mHandler;
	private   String  RESULT="";
	private   String  tel="正在请求...";
	private Button telbtn;
	private ImageButton regtbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_layout);
		regtbtn=(ImageButton) findViewById(R.id.regtbtn);
		regtbtn.setVisibility(View.GONE);
		initView();
	}
	private void initView() {
		telbtn=(Button) findViewById(R.id.callbtn);		
		mHandler=new Handler();
		thread();
	}
	public void regback(View v){
		this.finish();
	}
	// 后台线程不能直接弹出Toast，需转到主线程
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ContactUsActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void thread() {
		new Thread(){

			@Override
			public void run() {
				HashMap<String , String> map = new HashMap<String, String>();
				// The request carries no parameters.
				Set<Map.Entry<String, String>> set = map.entrySet();			
				
				// Network errors show a toast but still fall through to the parsing runnable.
				// RESULT then keeps its earlier value, "" on first load, which fails JSON parsing
				// and is only logged.
				try {
					RESULT =Global.PostLists(set,"service/tel");
				} catch (SocketTimeoutException e1) {
					
					showToast("连接超时！");
				}catch(UnknownHostException e1){
					showToast("网络已经断开！");
				}catch (IOException e1) {
					showToast("数据异常！");
				}				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The missing-data toast shows only when PostLists returned null.
						if(RESULT!=null){
							try {
								JSONObject jsonObject = new JSONObject(RESULT);
								if(jsonObject.getString("code").equals("1")){	
									
									JSONObject j=jsonObject.getJSONObject("data");
									tel=j.getString("tel");
									telbtn.setText(tel);
									// An empty number leaves the button without a click listener.
									if(tel.length()>0){
										telbtn.setOnClickListener(new View.OnClickListener() {										
											@Override
											public void onClick(View v) {
												// ACTION_CALL places the call directly instead of
												// only opening the dialer.
												Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel));  
												startActivity(intent);
												StatService.onEventDuration(ContactUsActivity.this, "tel", "call", 100L);
											}
										});
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}else{
							Toast.makeText(ContactUsActivity.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}}.start();
	}
}
