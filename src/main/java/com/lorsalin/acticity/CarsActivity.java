/*
 * Shows a paged, pull-to-refresh list of car or goods listings. The numeric "flag" extra picks
 * which, the "startfrom" and "destination" extras filter it, and one of six order codes sorts it.
 * onRefresh and onLoadMore set the page and call loadData, which sends the query from a background
 * thread through Global.PostLists and passes the reply back to the UI thread through mHandler.
 * Parsed rows are appended to carlist, and the whole list is then sent as a message so the handler
 * gives it to the adapter and ends the refresh or load-more indicator. Failures go through
 * loadFailed, which ends both indicators and undoes a load-more page step.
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
import com.lorsalin.adapter.CarlistAdapter;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Carxian;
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

public class CarsActivity extends MyActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SingleLayoutListView.OnRefreshListener,
		SingleLayoutListView.OnLoadMoreListener {

	private static final String TAG = "CarsActivity";
	private String method = "";

	private SingleLayoutListView mListView;
	CarlistAdapter adapter;
	private Button addbtn;
	private TextView julibtn, timebtn, zanbtn, titletx;
	/**
	 * Numeric "flag" extra. 5 selects the car endpoints and screens, and any other value selects
	 * the goods ones. 5 and 6 are the only values sent without a line_type parameter.
	 */
	private int flg;
	/**
	 * Page number sent with each request. It is 1 after a refresh, goes up by one on each
	 * load-more and comes back down in loadFailed.
	 */
	private int page = 1;
	public String latitude, lontitude;
	
	/**
	 * Message codes for mHandler. They match loadData's type argument: 0 for refresh, 1 for
	 * load-more.
	 */
	private static final int REFRESH_DATA_FINISH = 0;
	private static final int LOAD_DATA_FINISH = 1;

	public String address;
	/**
	 * Every row fetched since the last clear. Each successful page is appended here, and the whole
	 * list is handed to the adapter.
	 */
	public ArrayList<Carxian> carlist = new ArrayList<Carxian>();
	/**
	 * Start and destination read from the launching intent and sent unchanged as startfrom and
	 * destination.
	 */
	private String mCurrentZipCode1, mCurrentZipCode2;

	/**
	 * Tap counters for the distance, time and zan sort headers. Their parity picks which of two
	 * order codes and arrow icons the next tap uses.
	 */
	int julicount, timecount, zancount;
	/**
	 * Order code sent as order_by. It starts at 1, and the sort handlers then set it to a value
	 * from 1 to 6.
	 */
	private int paixun = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zx_list_layout);
		// initView must run first because it finds mListView and creates mHandler, which the
		// adapter and the first onRefresh use. The adapter must in turn exist before onRefresh
		// clears adapter.list.
		initView();
		latitude = AppApplication.getLatitude();
		lontitude = AppApplication.getLontitude();
		mCurrentZipCode1 = getIntent().getExtras().getString("startfrom");
		mCurrentZipCode2 = getIntent().getExtras().getString("destination");
		// Integer.valueOf throws NumberFormatException if this extra is absent or not a number.
		flg = Integer.valueOf(getIntent().getExtras().getString("flag"));

		if (flg == 5) {
			titletx.setText("车源列表");
			method = "cars/lists";
		} else {
			titletx.setText("货源列表");
			method = "goods/lists";
		}
		adapter = new CarlistAdapter(this, carlist, mHandler, flg + "");
		mListView.setAdapter(adapter);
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
		// The handler is created on the UI thread, so handleMessage and every Runnable that
		// loadData posts to it run there and may touch views.
		mHandler = new Handler() {
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Refresh and load-more both replace the adapter's list with the sent object, which
				// holds every row loaded so far.
				case REFRESH_DATA_FINISH:
					if (adapter != null) {
						adapter.list = (ArrayList<Carxian>) msg.obj;
						adapter.notifyDataSetChanged();
					}
					mListView.onRefreshComplete();
					break;
				case LOAD_DATA_FINISH:
					if (adapter != null) {
						adapter.list = (ArrayList<Carxian>) msg.obj;
						adapter.notifyDataSetChanged();
					}
					mListView.onLoadMoreComplete();
					break;
				default:
					break;
				}
			}
		};
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(false);
		mListView.setDoRefreshOnUIChanged(false);
	}

	public void loadData(final String Paixu, final String Urlname,
			final int type) {
		// Each call starts its own thread, which keeps the network request off the UI thread.
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					// Only flags other than 5 and 6 send line_type. For example, flg 2 adds
					// line_type=2, while flg 5 sends none.
					if (flg != 5 && flg != 6) {
						map.put("line_type", flg + "");
					}
					map.put("startfrom", mCurrentZipCode1);
					map.put("destination", mCurrentZipCode2);
					map.put("page", page + "");
					map.put("size", "10");
					map.put("longitude", lontitude);
					map.put("latitude", latitude);
					map.put("order_by", Paixu);
					Set<Map.Entry<String, String>> set = map.entrySet();
					// Runs on the background thread. The IOExceptions it throws are caught below.
					final String RESULT = Global.PostLists(set, Urlname);
					// The reply is parsed and carlist is changed inside this Runnable, so the list
					// is updated on the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null or empty response only ends the indicators.
							if (RESULT != null && RESULT.length() > 0) {
								try {

									JSONObject jsonobject = new JSONObject(
											RESULT);
									String code = jsonobject.getString("code");
									// Only code "1" counts as success. Any other code is reported
									// as a failure, and so is a reply without a code, because
									// getString then throws JSONException.
									if (code.equals("1")) {
										ArrayList<Carxian> list = new Carxian()
												.getcarLines(RESULT);
										if (list.size() > 0) {
											// Rows are appended to what carlist already holds,
											// then the whole list is sent with the code that
											// matches type.
											carlist.addAll(list);
											if (type == 0) {
												Message _Msg = mHandler
														.obtainMessage(
																REFRESH_DATA_FINISH,
																carlist);
												mHandler.sendMessage(_Msg);
											} else if (type == 1) {
												Message _Msg = mHandler
														.obtainMessage(
																LOAD_DATA_FINISH,
																carlist);
												mHandler.sendMessage(_Msg);
											}

										} else {
											// An empty page ends both indicators without calling
											// loadFailed, so page keeps the value used for this
											// request.
											mListView.onRefreshComplete();
											mListView.onLoadMoreComplete();
											Toast.makeText(CarsActivity.this,
													"没有数据了", Toast.LENGTH_SHORT)
													.show();
										}

									} else {
										loadFailed(type);
										Toast.makeText(CarsActivity.this,
												"没有数据", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e1) {
									loadFailed(type);
									Toast.makeText(CarsActivity.this, "数据异常！",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								loadFailed(type);
							}

						}
					});
				} catch (SocketTimeoutException e) {
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadFailed(type);
							Toast.makeText(CarsActivity.this, "连接超时！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (UnknownHostException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadFailed(type);
							Toast.makeText(CarsActivity.this, "网络已经断开！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (IOException e) {
					// IOException is caught last because both exceptions above are subclasses of
					// it. Each branch runs loadFailed on the UI thread with its own message.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadFailed(type);
							Toast.makeText(CarsActivity.this, "数据异常！",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * A failed request ends both indicators, as an empty page does. A failed load-more steps the
	 * page back, so the next one asks for the same page again.
	 */
	private void loadFailed(int type) {
		// Example: a load-more for page 3 that fails leaves page at 2, so the next load-more asks
		// for 3 again.
		if (type == 1) {
			page -= 1;
		}
		mListView.onRefreshComplete();
		mListView.onLoadMoreComplete();
	}

	public void regback(View v) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (flg == 5) {
			Intent i = new Intent(CarsActivity.this, CyInfoActivity.class);
			// The row position is offset by one before indexing carlist, so position 1 opens
			// carlist.get(0). Car listings open CyInfoActivity with cars/get, and others open
			// HyInfoActivity with goods/get.
			i.putExtra("id", carlist.get(position - 1).getId());
			i.putExtra("method", "cars/get");
			startActivity(i);
		} else {

			Intent i = new Intent(CarsActivity.this, HyInfoActivity.class);
			i.putExtra("id", carlist.get(position - 1).getId());
			i.putExtra("method", "goods/get");
			startActivity(i);
		}

	}

	public void juliclick(View v) {
		// The list is cleared before onRefresh so rows in the new order are not appended to the
		// old ones. An even count gives the up arrow and order 2, an odd count the down arrow and
		// order 1. The first tap (count 0) gives 2, the second gives 1.
		carlist.clear();
		if (julicount % 2 == 0) {
			Drawable nav_up = getResources().getDrawable(R.drawable.up);
			// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
			// to the drawable's minimum size first.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			julibtn.setCompoundDrawables(null, null, nav_up, null);
			paixun = 2;
			onRefresh();
		} else {
			Drawable nav_down = getResources().getDrawable(R.drawable.down);
			nav_down.setBounds(0, 0, nav_down.getMinimumWidth(),
					nav_down.getMinimumHeight());
			julibtn.setCompoundDrawables(null, null, nav_down, null);
			paixun = 1;
			onRefresh();
		}
		julicount++;

	}

	public void timeclick(View v) {
		carlist.clear();
		// Same toggle for the time header: order 4 on even counts, 3 on odd.
		if (timecount % 2 == 0) {
			Drawable nav_up = getResources().getDrawable(R.drawable.up);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			timebtn.setCompoundDrawables(null, null, nav_up, null);
			paixun = 4;
			onRefresh();
		} else {
			Drawable nav_down = getResources().getDrawable(R.drawable.down);
			nav_down.setBounds(0, 0, nav_down.getMinimumWidth(),
					nav_down.getMinimumHeight());
			timebtn.setCompoundDrawables(null, null, nav_down, null);
			paixun = 3;
			onRefresh();
		}

		timecount++;

	}

	public void zanclick(View v) {

		carlist.clear();
		// Same toggle for the zan header: order 6 on even counts, 5 on odd.
		if (zancount % 2 == 0) {
			Drawable nav_up = getResources().getDrawable(R.drawable.up);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			zanbtn.setCompoundDrawables(null, null, nav_up, null);
			paixun = 6;
			onRefresh();
		} else {
			Drawable nav_down = getResources().getDrawable(R.drawable.down);
			nav_down.setBounds(0, 0, nav_down.getMinimumWidth(),
					nav_down.getMinimumHeight());
			zanbtn.setCompoundDrawables(null, null, nav_down, null);
			paixun = 5;
			onRefresh();
		}

		zancount++;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addline:
			// The add screen is chosen the same way as the detail screen. flg goes along as an int
			// extra named "flg".
			if (flg == 5) {
				Intent cyline = new Intent(CarsActivity.this,
						CyAddActivity.class);
				cyline.putExtra("flg", flg);
				startActivity(cyline);
			} else {
				Intent hyline = new Intent(CarsActivity.this,
						HyAddActivity.class);
				hyline.putExtra("flg", flg);
				startActivity(hyline);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Resets to the first page and empties the shown list, then loads with type 0 so that the
		// handler ends the refresh indicator.
		page = 1;
		adapter.list.clear();
		adapter.notifyDataSetChanged();
		loadData(paixun + "", method, 0);
		Log.e(TAG, "onRefresh");
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and loadFailed lowers it again if the request
		// fails.
		page += 1;
		loadData(paixun + "", method, 1);
		Log.e(TAG, "onLoad");
	}
}
