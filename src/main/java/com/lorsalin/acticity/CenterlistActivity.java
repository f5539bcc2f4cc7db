/*
 * Shows a paged list of the user's published or favorited items. The "type" extra chooses which
 * (1–3 published, 4–6 favorites), and the "method" extra gives the server endpoint. The
 * SingleLayoutListView drives loading: its refresh callback clears cList and reloads from page 1,
 * and its load-more callback moves to the next page. loadData posts the page on a worker thread,
 * appends the parsed rows to cList on the main thread, and sends a message that the Handler made
 * in onCreate turns into an adapter update. cList, page and RESULT are shared between these steps.
 */
package com.lorsalin.acticity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.R;
import com.lorsalin.adapter.CenterlistAdapter;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Center;
import com.lorsalin.widget.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *我的发布或收藏列表
 */
public class CenterlistActivity extends MyActivity implements SingleLayoutListView.OnRefreshListener, SingleLayoutListView.OnLoadMoreListener{
	private static final String TAG = "ZxListActivity";
	
	private TextView centertx;
	private int type;
	private String method="";
	
	private SingleLayoutListView mListView;
	private CenterlistAdapter adapter;
	
	private static final int REFRESH_DATA_FINISH = 0;
	private static final int LOAD_DATA_FINISH = 1;
	
	private int page = 1;	
	ArrayList<Center> cList;
	
	boolean isfav;
	
	@Override
	@SuppressLint("HandlerLeak") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_centerlist);
		
		centertx=(TextView) findViewById(R.id.centertx);
		method=this.getIntent().getStringExtra("method");
		// type defaults to 1 when the extra is absent. A value outside 1 to 6 leaves the title as
		// in the layout and makes item clicks and SendClick do nothing.
		type=this.getIntent().getIntExtra("type",1);
		isfav=this.getIntent().getBooleanExtra("isfav", false);
		cList=new ArrayList<Center>();
		if(type == 1){
			//专线
			centertx.setText("专线发布");
		}
		else if(type == 2){
			//车源
			centertx.setText("车源发布");
		}
		else if(type == 3){
			//货源
			centertx.setText("货源发布");
		}
		else if(type == 4){
			//专线收藏
			centertx.setText("专线收藏");
		}
		else if(type == 5){
			//车源收藏
			centertx.setText("车源收藏");
		}
		else if(type == 6){
			//货源收藏
			centertx.setText("货源收藏");
		}
		// Created before the adapter, because the adapter receives it in its constructor.
		mHandler = new Handler(){
			@SuppressLint("HandlerLeak") 
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A refresh and a load-more both replace the adapter's list with msg.obj, which
				// holds every row loaded so far. Both expect an ArrayList<Center>.
				case REFRESH_DATA_FINISH:
					if(adapter != null){
						adapter.list = (ArrayList<Center>)msg.obj;
						adapter.notifyDataSetChanged();
					}
					mListView.onRefreshComplete();
					
					break;
				case LOAD_DATA_FINISH:
					if(adapter != null){
						adapter.list = (ArrayList<Center>)msg.obj;//设置内容
						adapter.notifyDataSetChanged();
					}
					mListView.onLoadMoreComplete();
					break;
				default:
					break;
				}
			};
		};
		
		
		mListView = (SingleLayoutListView) findViewById(R.id.centerlistView);
		// The adapter starts with cList, which loadData later fills. onCreate itself never calls
		// loadData, so rows appear only through the list view's refresh or load-more callbacks.
		adapter = new CenterlistAdapter(this,cList,type,mHandler,isfav);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				//点击listview项时相应的事件
				if(type==1){
					// The row index is position minus one, so position 1 opens cList.get(0).
					// Published types pass the row's own getId, while the favorite types below
					// pass getFrom_id instead.
					Center c=cList.get(position-1);					
					Intent i=new Intent(CenterlistActivity.this,CarInfoActivity.class);
					i.putExtra("id", c.getId());
					i.putExtra("method", "lines/get");
					startActivity(i);
				}
				else if(type==2){
					Center c=cList.get(position-1);					
					Intent i=new Intent(CenterlistActivity.this,CyInfoActivity.class);
					i.putExtra("id", c.getId());
					i.putExtra("method", "cars/get");
					startActivity(i);
				}
				else if(type==3){
					Center c=cList.get(position-1);					
					Intent i=new Intent(CenterlistActivity.this,HyInfoActivity.class);
					i.putExtra("id", c.getId());
					i.putExtra("method", "goods/get");
					startActivity(i);
				}
				else if(type==4){
					Center c=cList.get(position-1);					
					Intent i=new Intent(CenterlistActivity.this,CarInfoActivity.class);
					i.putExtra("id", c.getFrom_id());
					i.putExtra("method", "lines/get");
					startActivity(i);
				}
				else if(type==5){
					Center c=cList.get(position-1);					
					Intent i=new Intent(CenterlistActivity.this,CyInfoActivity.class);
					i.putExtra("id", c.getFrom_id());
					i.putExtra("method", "cars/get");
					startActivity(i);
				}
				else if(type==6){
					Center c=cList.get(position-1);					
					Intent i=new Intent(CenterlistActivity.this,HyInfoActivity.class);
					i.putExtra("id", c.getFrom_id());
					i.putExtra("method", "goods/get");
					startActivity(i);
				}
			}
		  });
		
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(false);
		mListView.setDoRefreshOnUIChanged(true);
		}
//在这里，我使用的方法是后台获取数据,onLoad是加载更多时，onRefresh是刷新时的,在这里你也可以分开写逻辑
	public void loadData(final int type){
	new Thread(){
	public void run() {
	try {																				
		HashMap<String, String> map = new HashMap<String, String>(); 
		map.put("access_token", userEntity.getAccess_token());
		map.put("page", page+"");
		// Each request asks for a page of 10 rows, numbered from 1.
		map.put("size", "10");
	
		Set<Map.Entry<String, String>> set = map.entrySet();
		
		RESULT = Global.PostLists(set,method);
		mHandler.post(new Runnable() {			
				@Override
				public void run() {
				// Both indicators are ended before the response is examined, so an error toast
				// never leaves the list spinning.
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				
						JSONObject jsonObject;
						if(null!=RESULT&&RESULT.length()>0){
							try {
								jsonObject = new JSONObject(RESULT);
								if(jsonObject.getString("code").equals("1")){
									// New rows are appended rather than replacing, so a refresh
									// relies on onRefresh having cleared cList. For example, after
									// two full pages cList holds 20 rows and the message carries
									// all 20.
									ArrayList<Center> centers=new Center().getcenters(RESULT);
									if(centers.size()>0){
										
											cList.addAll(centers);
											//刷新
											if(type == 0 ){
												
												Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, cList);//包装对象，用于主线程间传递
												mHandler.sendMessage(_Msg);
											}
											//加载更多
											else if(type == 1 ){
												Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, cList);//包装对象，用于主线程间传递
												mHandler.sendMessage(_Msg);
											}
									}else{
										Toast.makeText(CenterlistActivity.this, "没有数据了!", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(CenterlistActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(CenterlistActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
							}
						}else{	
							Toast.makeText(CenterlistActivity.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
						}					
				}
			});
		} catch (Exception e) {	
			e.printStackTrace();
			// A failed request ends both indicators too; a failed load-more steps the page back,
			// so the next one asks for the same page again.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (type == 1) {
						page -= 1;
					}
					mListView.onRefreshComplete();
					mListView.onLoadMoreComplete();
				}
			});
		}
		// Keeps the worker alive for one second after the result is posted; it does not delay the
		// posted runnable.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
	}.start();
}
	public void regback(View v){
		this.finish();
	}
	//发布
	public void SendClick(View v){
		// Favorites open the same add screen as their published type: 1 and 4 open ZxAddActivity
		// with flg 1, 2 and 5 open CyAddActivity, and 3 and 6 open HyAddActivity.
		if(type==1||type==4){
			Intent zx = new Intent(CenterlistActivity.this,ZxAddActivity.class);
			zx.putExtra("flg", 1);
			startActivity(zx);
		}else if(type==2||type==5){
			Intent cy = new Intent(CenterlistActivity.this,CyAddActivity.class);
			startActivity(cy);
		}else if(type==3||type==6){
			Intent hy = new Intent(CenterlistActivity.this,HyAddActivity.class);
			startActivity(hy);
		}
	}

	@Override
	public void onLoadMore() {
		// Advances before loading, so after a refresh to page 1 the first load-more asks for page
		// 2; if that request throws, the failure path steps page back to 1.
		page++;
		loadData(1);
		Log.e(TAG, "onLoad");
	}

	@Override
	public void onRefresh() {
		// Clearing first empties the shown list at once and keeps loadData's append from
		// duplicating earlier rows.
		cList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		loadData(0);//如果是刷新，则从1开如
		Log.e(TAG, "onRefresh");
	}
	
}
