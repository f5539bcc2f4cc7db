/*
 * Drives the settings tab: a five-row list opens the profile, password-reset, contact,
 * update-check and about screens, and one button logs in or out. onResume reloads the saved user,
 * so row and button actions reflect the current login state. Logout and the update check each post
 * a form on a worker thread and hand the reply to mHandler on the UI thread. The update check may
 * open a dialog whose download runs on another thread and then launches the package installer.
 */
package com.lorsalin.acticity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.adapter.SystemAdapter;
import com.lorsalin.api.Global;
import com.lorsalin.entity.UserEntity;
import com.lorsalin.utils.DownLoadManager;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	AppApplication app;
	
	private ListView sysListView;
	/**
	 * Row order is fixed because onItemClick switches on these positions. Entry 3 is rewritten
	 * with the installed version name.
	 */
	private String[] titles = {"完善信息", "重置密码", "联系我们", "版本更新", "关于我们"};
	
	private Handler mHandler;
	
	Object object;
	UserEntity userEntity;
	private Button loginoutbtn;
	/**
	 * userEntity and access_token are refreshed in onResume and cleared after a successful logout.
	 * Row 0 checks the entity and row 1 checks the token.
	 */
	private String access_token;
	
	private String currentVersionName;
	
	
	/**
	 * Message codes for mHandler. GET_UNDATAINFO_ERROR is sent when the update check hits an
	 * IOException other than a timeout or unknown host. DOWN_ERROR is sent when the download or
	 * install step throws.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int DOWN_ERROR = 4;
	
	
	@SuppressLint("HandlerLeak") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View newsLayout = inflater.inflate(R.layout.fragment_sys, container, false);
		sysListView = (ListView) newsLayout.findViewById(R.id.sys_listView);
		sysListView.setOnItemClickListener(this);
		
		loginoutbtn = (Button) newsLayout.findViewById(R.id.sysbtn);
		loginoutbtn.setOnClickListener(this);
		
		app = new AppApplication();
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info;
		try {
			// If the package lookup fails, the adapter is never set and the list stays empty.
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			currentVersionName = info.versionName;
			 this.titles[3] = "版本更新 V" + currentVersionName;
			sysListView.setAdapter(new SystemAdapter(getActivity(), titles));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Created on the UI thread before any worker thread can use it. Both the sent messages and
		// the posted runnables run here.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case UPDATA_NONEED:
					Toast.makeText(getActivity(), "不需要更新", Toast.LENGTH_SHORT).show();
				case UPDATA_CLIENT:
					showUpdateDialog();
					break;
				case GET_UNDATAINFO_ERROR:
					Toast.makeText(getActivity(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
					break;
				case DOWN_ERROR:
					Toast.makeText(getActivity(), "下载新版本失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		return newsLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rereads the stored user every time the fragment resumes, so returning from the login
		// screen switches the button to logout.
		object = new MyActivity().readEntity(getActivity(), "UserEntity");
		
		if(object == null){
			loginoutbtn.setText("登录");
			userEntity = null;
			access_token = null;
		}else{
			userEntity = (UserEntity) object;
			loginoutbtn.setText("注销登录");
			
			access_token = userEntity.getAccess_token();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 0:
				if(userEntity == null){
					Intent login = new Intent(getActivity(), LoginActivity.class);
					startActivity(login);
				}else{
					Intent center = new Intent(getActivity(), CenterInfoActivity.class);
					startActivity(center);
				}
			break;
			case 1:
				if(access_token == null){
					Intent login = new Intent(getActivity(), LoginActivity.class);
					startActivity(login);
				}else{
					Intent i = new Intent(getActivity(), RepwdActivity.class);
					startActivity(i);
				}
			break;
			case 2:
					Intent i = new Intent(getActivity(), ContactUsActivity.class);
					startActivity(i);
				
			break;
			case 3:
				CheckMethod();
			break;
			case 4:
				Intent about = new Intent(getActivity(), AboutActivity.class);
				about.putExtra("flg", 1);
				startActivity(about);
		break;
		default:
			break;
		}
	}
	
	// Toasts must be shown on the UI thread
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Posts the token to users/logout. On code "1" it clears the saved preferences and all three
	 * login fields, so the button and the first two rows route to login again. Other codes show
	 * the server's msg.
	 */
	private void LoginOutMethod(){
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				Set<Map.Entry<String, String>> set = map.entrySet();
				String reply = "";
				try {
					reply = Global.PostLists(set, "users/logout");
				} catch (SocketTimeoutException e) {
					showToast("连接超时！");
				} catch (UnknownHostException e) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				}
				// Each request reads its own reply, even when the other one answers in between.
				final String RESULT = reply;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									if(jsonObject.getString("code").equals("1")){
										loginoutbtn.setText("登录");
										
										Toast.makeText(getActivity(), "注销成功！", Toast.LENGTH_SHORT).show();
										
										SharedPreferences preferences = getActivity().getSharedPreferences("base64", getActivity().MODE_PRIVATE); 
										preferences.edit().clear().commit();
										
										object = null;
										userEntity = null;
										access_token = null;
										
										// Broadcasts an intent with a custom action and an upload
										// method extra; this is sent only after a successful
										// logout.
										Intent intent = new Intent();
										intent.setAction("com.fengyun");
										intent.putExtra("method", "upload");
										getActivity().sendBroadcast(intent);
									}else{
										Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(), "注销登录失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
			};
		}.start();
	}
	
	/**
	 * Asks app/get for the app record and compares the first entry's app_version with the
	 * installed versionName by exact string match. Any difference, such as 1.2 against 1.2.0,
	 * opens the update dialog. The download URL is stored through AppApplication.setDownloadurl
	 * before the comparison, and downLoadApk reads it later.
	 */
	private void CheckMethod(){
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("app_id", "telmelio_fy");
				Set<Map.Entry<String, String>> set = map.entrySet();
				String reply = "";
				try {
					reply = Global.PostLists(set, "app/get");
				} catch (SocketTimeoutException e) {
					showToast("连接超时！");
				} catch (UnknownHostException e) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = GET_UNDATAINFO_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
				// Each request reads its own reply, even when the other one answers in between.
				final String RESULT = reply;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									if(jsonObject.getString("code").equals("1")){
										JSONArray jsonArray = jsonObject.getJSONArray("data");
										// Only element 0 is read, so an empty data array shows
										// nothing at all.
										for(int i = 0; i < jsonArray.length(); i++){
											if(i == 0){
												JSONObject json = (JSONObject) jsonArray.get(0);
												String version = json.getString("app_version");
												AppApplication.setDownloadurl(json.getString("app_download"));
												if(version.equals(currentVersionName)){
													Toast.makeText(getActivity(), "现在是最新版本 v"+version, Toast.LENGTH_SHORT).show();
												}else{
													showUpdateDialog();
												}
											}
										}
										
									}else{
										Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(), "请求失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
			};
		}.start();
	}
	
	/**
	 * Both buttons close the dialog, but only the positive button starts the download.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle("检测到新版本");
		builer.setMessage("是否下载更新?");
		builer.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("TAG", "下载apk,更新");
				// 如果用户确定下载更新,
				downLoadApk();
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.show();
	}
	
	/**
	 * Shows a horizontal progress dialog and, on a worker thread, passes it with the URL saved by
	 * CheckMethod to DownLoadManager.getFileFromServer. Once the file arrives, it waits three
	 * seconds, starts the installer and dismisses the dialog. Any exception dismisses the dialog
	 * and sends DOWN_ERROR.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd;
		pd = new ProgressDialog(getActivity()); // 进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		new Thread() {
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(AppApplication.getDownloadurl(), pd);
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * Opens the downloaded file as an APK through ACTION_VIEW with a file URI; downLoadApk calls
	 * it from the download thread.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// object, set in onResume, decides what the button does: null opens the login screen,
		// otherwise the button logs out.
		switch (v.getId()) {
			case R.id.sysbtn:
				if(object == null){
					Intent login = new Intent(getActivity(), LoginActivity.class);
					startActivity(login);
				}else{
					LoginOutMethod();
				}
			break;
		}
	}
}
