/*
 * Shows a paged list of transport lines between two places, fetched ten at a time and sortable by
 * three toggles. onCreate reads the start, destination and flag extras, picks a title and adapter
 * for the flag, then calls onRefresh. Pull-down calls onRefresh and scrolling calls onLoadMore;
 * both go through loadData, which runs the request on a worker thread. Each page is appended to
 * the shared list, and mHandler hands that list to the adapter and ends the matching indicator.
 * page and paixun keep the paging and sort state between calls.
 */
package com.lorsalin.acticity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.adapter.LinelistAdapter;
import com.lorsalin.adapter.ZxLinelistAdapter;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Lines;
import com.lorsalin.widget.SingleLayoutListView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专线列表
 */
public class LinesActivity extends MyActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SingleLayoutListView.OnRefreshListener,
		SingleLayoutListView.OnLoadMoreListener {
	/**
	 * Message codes for mHandler: LOAD_DATA_FINISH ends the load-more indicator and
	 * REFRESH_DATA_FINISH ends the pull-down indicator.
	 */
	private static final int LOAD_DATA_FINISH = 1;
	private static final int REFRESH_DATA_FINISH = 0;
	private static final String TAG = "ZxListActivity";
	private String method="";
	private SingleLayoutListView mListView;
	private Button addbtn;
	private TextView julibtn, timebtn, zanbtn,titletx;
	LinelistAdapter adapter;
	Boolean isLogin;
	/**
	 * Starts at 1. onRefresh resets it to 1, onLoadMore adds one before loading, and loadFailed
	 * takes one back after a failed load-more.
	 */
	private int page=1;
	/**
	 * Sort code sent as order_by. It stays 0 until a sort toggle is tapped, after which the three
	 * click handlers set it to a value from 1 to 6.
	 */
	private int paixun=0;
	/**
	 * Tap counters whose parity picks the arrow direction and sort code in the matching click
	 * handler.
	 */
	int timecount,zancount,julicount;
	ZxLinelistAdapter zxadapter;
	private String mCurrentZipCode1, mCurrentZipCode2;
	private int flg;
	public String address;
	public String latitude;
	public String lontitude;

	/**
	 * Holds every page loaded since the last refresh or sort change; mHandler messages carry this
	 * whole list to the adapter.
	 */
	private ArrayList<Lines> list = new ArrayList<Lines>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zx_list_layout);
		initView();
		latitude=AppApplication.getLatitude();
		lontitude=AppApplication.getLontitude();
		// getExtras() must hold these three string extras, and "flag" must parse as an integer;
		// only 1 to 4 create an adapter below.
		mCurrentZipCode1 = getIntent().getExtras().getString("startfrom");
		mCurrentZipCode2 = getIntent().getExtras().getString("destination");
		flg = Integer.valueOf(getIntent().getExtras().getString("flag"));

		// Flag 1 uses ZxLinelistAdapter, while 2 to 4 share LinelistAdapter and differ only in
		// title. mHandler already exists here because initView created it, so the adapters receive
		// a live handler.
		if (flg == 1 ) {
			method = "lines/lists";
			titletx.setText("专线列表");
			zxadapter = new ZxLinelistAdapter(this, list,mHandler);
			mListView.setAdapter(zxadapter);
		}else if (flg == 2) {
			method = "lines/lists";
			titletx.setText("海运专线");
			adapter = new LinelistAdapter(this, list,mHandler);
			mListView.setAdapter(adapter);
		}else if (flg == 3) {
			method = "lines/lists";
			titletx.setText("铁路专线");
			adapter = new LinelistAdapter(this, list,mHandler);
			mListView.setAdapter(adapter);
		}else if (flg == 4) {
			method = "lines/lists";
			titletx.setText("航空专线");
			adapter = new LinelistAdapter(this, list,mHandler);
			mListView.setAdapter(adapter);
		} 
	
		// Login state is read once, at creation; onClick uses it to choose between adding a line
		// and opening the login screen.
		object=MyActivity.getObject();
		if (object==null) {
			isLogin=false;
		}else {
			isLogin=true;
		}
		onRefresh();
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		addbtn = (Button) findViewById(R.id.addline);
		zanbtn = (TextView) findViewById(R.id.zanbtn);
		julibtn = (TextView) findViewById(R.id.julibtn);
		timebtn = (TextView) findViewById(R.id.timebtn);
		titletx = (TextView) findViewById(R.id.titletx);
		addbtn.setOnClickListener(this);
		mListView = (SingleLayoutListView) findViewById(R.id.zxlist);
		mListView.setOnItemClickListener(this);
		// 设置下拉监听
		mListView.setOnRefreshListener(this);
		// 设置加载更多监听
		mListView.setOnLoadListener(this);
		// 允许加载更多
		mListView.setCanLoadMore(true);
		// 允许下拉
		mListView.setCanRefresh(true);
		// 设置自动加载更多
		mListView.setAutoLoadMore(true);
		// 刷新后不回到第一项
		mListView.setMoveToFirstItemAfterRefresh(false);
		// 界面变化时不自动刷新
		mListView.setDoRefreshOnUIChanged(false);

		// The handler is created on the main thread, so both cases run there. Each case replaces
		// the adapter's list with msg.obj, which is the full accumulated list, so the adapter
		// shows all loaded pages and not only the newest.
		mHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_DATA_FINISH:
					if (flg==1) {
						if (zxadapter != null) {
							zxadapter.list = (ArrayList<Lines>) msg.obj;
							zxadapter.notifyDataSetChanged();
						}
					}else {
						if (adapter != null) {
							adapter.list = (ArrayList<Lines>) msg.obj;
							adapter.notifyDataSetChanged();
						}
					}
					// 刷新完成
					mListView.onRefreshComplete();
					break;
				// 这个用作加载更多，msg.obj 已包含全部已加载的数据
				case LOAD_DATA_FINISH:
					if (flg==1) {
						if (zxadapter != null) {
							zxadapter.list = (ArrayList<Lines>) msg.obj;
							zxadapter.notifyDataSetChanged();
						}
					}else {
						if (adapter != null) {
							adapter.list = (ArrayList<Lines>) msg.obj;
							adapter.notifyDataSetChanged();
						}
					}
					mListView.onLoadMoreComplete();
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Paixu becomes order_by, Urlname is the API path, and type is 0 for a refresh or 1 for a
	 * load-more. The request runs on a new thread. Its reply is parsed in a Runnable posted to
	 * mHandler, so the parsing and all UI calls happen on the main thread.
	 */
	public void loadData(final String Paixu, final String Urlname,final int type) {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String,String>();
					// line_type is sent only when flg is neither 5 nor 6; for flags 1 to 4 the
					// flag value itself is the line type.
					if (flg!=5&&flg!=6) {
						map.put("line_type",flg+"");
					}
					
					map.put("startfrom", mCurrentZipCode1);
					map.put("destination", mCurrentZipCode2);
					map.put("page", page+"");
					map.put("size","10");
					map.put("longitude", lontitude);
					map.put("latitude", latitude);
					map.put("order_by",Paixu);
					Set<Map.Entry<String, String>> set = map.entrySet();
					// Blocking network call; its IOExceptions are caught at the end of run().
					final String RESULT = Global.PostLists(set,Urlname);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									// Only code "1" counts as success. Any other code goes through
									// loadFailed, so a failed load-more also rolls page back.
									if (jsonObject.getString("code").equals("1")) {
										ArrayList<Lines> linelist = new Lines().getLines(RESULT);
										// An empty page stops both indicators and leaves list and
										// page as they are. For example, a load-more for page 3
										// that returns nothing leaves page at 3, so the next
										// load-more asks for page 4.
										if (linelist.size()>0) {
											list.addAll(linelist);
											// The type chooses which message is sent, and so which
											// indicator the handler ends.
											if (type==0) {
												Message _Msg = mHandler.obtainMessage(
														REFRESH_DATA_FINISH, list);
												mHandler.sendMessage(_Msg);
											}else if (type==1) {
												Message _Msg = mHandler.obtainMessage(
														LOAD_DATA_FINISH, list);
												mHandler.sendMessage(_Msg);
											}
										}else {
											mListView.onRefreshComplete();
											mListView.onLoadMoreComplete();
											Toast.makeText(
													LinesActivity.this,
													"没有数据了", Toast.LENGTH_SHORT)
													.show();
										}
									}else {
										loadFailed(type);
										Toast.makeText(LinesActivity.this, "没有数据",Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e1) {
									loadFailed(type);
									Toast.makeText(LinesActivity.this, "数据异常！",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								loadFailed(type);
								Toast.makeText(getApplicationContext(),
										"未获取到数据！", Toast.LENGTH_SHORT).show();

							}
						}
					});
				} catch (SocketTimeoutException e) {// 捕捉连接超时的异常
					// These catches run on the worker thread, so the UI work hops back through
					// runOnUiThread. SocketTimeoutException and UnknownHostException are
					// subclasses of IOException, so they must be caught before it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadFailed(type);
							Toast.makeText(LinesActivity.this, "连接超时！", Toast.LENGTH_SHORT)
									.show();
						}
					});

				} catch (UnknownHostException e) {// 捕捉网络连接异常
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadFailed(type);
							Toast.makeText(LinesActivity.this, "网络已经断开！",
									Toast.LENGTH_SHORT).show();
						}
					});

				} catch (IOException e) {// 捕捉IO异常
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadFailed(type);
							Toast.makeText(LinesActivity.this, "数据异常！", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}

		}.start();

	}

	/**
	 * A failed request ends both indicators, as an empty page does. A failed load-more steps the
	 * page back, so the next one asks for the same page again.
	 */
	private void loadFailed(int type) {
		if (type == 1) {
			page -= 1;
		}
		mListView.onRefreshComplete();
		mListView.onLoadMoreComplete();
	}

	public void regback(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, CarInfoActivity.class);
		// The code treats position 0 as not a data row, so a tap at position 1 opens list.get(0).
		i.putExtra("id", list.get(position - 1).getId());
		i.putExtra("method", "lines/get");
		startActivity(i);
	}

	/**
	 * On the first tap (julicount 0) this shows the up arrow and sorts with code 2. The next tap
	 * shows the down arrow with code 1, and the two alternate after that. The list is cleared
	 * first, so the new order starts empty.
	 */
	public void juliclick(View v) {
		list.clear();
		if (julicount%2==0) {
		Drawable nav_up = getResources().getDrawable(R.drawable.up);
		
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		julibtn.setCompoundDrawables(null, null, nav_up, null);
		paixun=2;
		onRefresh();
		}else {
			Drawable nav_down = getResources().getDrawable(R.drawable.down);
			nav_down.setBounds(0, 0, nav_down.getMinimumWidth(),
					nav_down.getMinimumHeight());
			julibtn.setCompoundDrawables(null, null, nav_down, null);
			paixun=1;
			onRefresh();
		}
		julicount++;
	}

	/**
	 * Same alternation as juliclick, using code 4 for the up arrow and code 3 for the down arrow.
	 */
	public void timeclick(View v) {
		list.clear();
		if (timecount%2==0) {
		Drawable nav_up = getResources().getDrawable(R.drawable.up);
		
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		timebtn.setCompoundDrawables(null, null, nav_up, null);
		paixun=4;
		onRefresh();
		}else {
			Drawable nav_down = getResources().getDrawable(R.drawable.down);
			nav_down.setBounds(0, 0, nav_down.getMinimumWidth(),
					nav_down.getMinimumHeight());
			timebtn.setCompoundDrawables(null, null, nav_down, null);
			paixun=3;
			onRefresh();
		}
		timecount++;
		
	}

	/**
	 * Same alternation as juliclick, using code 6 for the up arrow and code 5 for the down arrow.
	 */
	public void zanclick(View v) {
		list.clear();
		if (zancount%2==0) {
		Drawable nav_up = getResources().getDrawable(R.drawable.up);
		
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		zanbtn.setCompoundDrawables(null, null, nav_up, null);
		paixun=6;
		onRefresh();
		}else {
			Drawable nav_down = getResources().getDrawable(R.drawable.down);
			nav_down.setBounds(0, 0, nav_down.getMinimumWidth(),
					nav_down.getMinimumHeight());
			zanbtn.setCompoundDrawables(null, null, nav_down, null);
			paixun=5;
			onRefresh();
		}
		zancount++;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addline:
			if (isLogin) {
				Intent zxline = new Intent(this, ZxAddActivity.class);
				// The flag is passed as an int extra under "flg", unlike the string "flag" extra
				// this screen reads.
				zxline.putExtra("flg",flg);
				startActivity(zxline);
				
			}else {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;

		default:
			break;
		}
	}
	
/////////////////////////////////////////////////////////////////////////////////////////
@Override
public void onLoadMore() {
	// The page is advanced before the request; loadFailed undoes this on failure.
	page += 1;
	method="lines/lists";
	loadData(paixun+"",method,1);
	Log.e(TAG, "onLoad");
}

@Override
public void onRefresh() {
		// Resets paging, then empties the list the adapter currently shows and redraws at once,
		// before new data arrives. This needs the adapter for flg, which onCreate creates only for
		// flags 1 to 4.
		page = 1;
		method="lines/lists";
		if (flg==1) {
			zxadapter.list.clear();
			zxadapter.notifyDataSetChanged();
		}else {
			adapter.list.clear();
			adapter.notifyDataSetChanged();
		}
		
		loadData(paixun+"",method,0);
		Log.e(TAG, "onRefresh");
}
}
