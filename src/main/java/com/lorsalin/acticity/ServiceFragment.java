/*
 * Loads a service phone number from the server when the view is created, then turns the call
 * button into a dialer for it. A worker thread posts an empty form to service/tel and stores the
 * reply in RESULT. It then posts the parsing to mHandler, which sets the button text and its click
 * listener on the UI thread.
 */
package com.lorsalin.acticity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class ServiceFragment extends Fragment {
	private Handler mHandler;
	
	private Button telbtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.contacts_layout, container, false);
		telbtn = (Button) contactsLayout.findViewById(R.id.callbtn);
		
		mHandler = new Handler();
		
		thread();
		
		return contactsLayout;
	}
	
	/**
	 * RESULT starts empty, so a failed request leaves it empty. The handler then shows the no-data
	 * toast after the network-error toast. tel holds the placeholder text until a number arrives.
	 */
	private String RESULT="";
	private String tel = "正在请求...";
	
	// Toasts must be shown on the UI thread
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void thread() {
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				Set<Map.Entry<String, String>> set = map.entrySet();
				// Network errors only show a toast; the parse step below still runs afterwards.
				try {
					RESULT = Global.PostLists(set, "service/tel");
				} catch (SocketTimeoutException e) {
					showToast("连接超时！");
				} catch (UnknownHostException e) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The fragment may have left its activity before the reply; then nothing is shown.
							if (getActivity() == null) {
								return;
							}
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									if(jsonObject.getString("code").equals("1")){
										JSONObject j = jsonObject.getJSONObject("data");
										
										// Only replies with code "1" are used, and the number is
										// read from data.tel.
										tel = j.getString("tel");
										telbtn.setText(tel);
										
										// An empty number leaves the button text blank and
										// attaches no listener, so tapping the button does
										// nothing.
										if(tel.length() > 0){
											telbtn.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The listener reads the tel field at tap time and
													// dials it directly with ACTION_CALL, then records a
													// tel/call event with StatService.
													Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
													startActivity(intent);
													StatService.onEventDuration(getActivity(), "tel", "call", 100);
												}
											});
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(), "未获取到数据！", Toast.LENGTH_SHORT).show();
							}
						}
					});
			};
		}.start();
	}
}
