/*
 * Provides the form that publishes a new freight line or edits an existing one: company, phones,
 * contact, address, route text, origin and destination, a direct or return style and an optional
 * logo image. The intent's flg picks the title and the line_type sent on add. When ischange is
 * set, the stored record is loaded through "lines/get" and later sent to "lines/update" instead of
 * "lines/add". Origin and destination come from three cascading wheels (province, city, district)
 * built from AppApplication's region list, with Disc choosing whether the fields ending in 1 or in
 * 2 receive the selection. An image picked from the gallery or camera is cropped and saved to a
 * file whose uri becomes the upload, and network calls run on worker threads that post their
 * results back through mHandler.
 */
package com.lorsalin.acticity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Citys;
import com.lorsalin.entity.Province;
import com.lorsalin.entity.Town;
import com.lorsalin.entity.UserEntity;
import com.lorsalin.entity.Zhuanxian;
import com.lorsalin.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every form button and as the change listener for all three
 * region wheels.
 */
@SuppressLint("SdCardPath") public class ZxAddActivity extends MyActivity implements View.OnClickListener,OnWheelChangedListener {
	
	private Button startbtn,mddbtn,canclebtn,surebtn,zhidanbtn,fanchengbtn,sendbtn;
	private EditText companytx,teltx,phonetx,cpeoplertx,address,content,road;
	private TextView styletx,example_center;
	private ImageView headIcon;
	private FrameLayout framelayout;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	protected String[] mProvinceDatas;// 省份名字数组  
	ArrayList<Province> disclist;
	/**
	 * Only the value 1 selects the origin fields; any other value makes the wheel methods write
	 * the destination fields.
	 */
	int Disc;//1为出发地，2为目的地
	
	// key省名，:value市列表  
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();  
	// key省名+市名，value县列表  
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();  
	// key省名+市名+县名，value邮编  
	public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>(); 
	public String mCurrentProviceName1 = "";// 当前省的名称  
	public String mCurrentProviceName2 = "";//目的地省份 
	public String mCurrentCityName1 = "";// 当前市的名称  
	public String mCurrentCityName2 = "";
	public String mCurrentDistrictName1 = "";// 当前区的名称  
	public String mCurrentDistrictName2 = "";
	public String mCurrentZipCode1 = "";// 当前区的邮政编码  
	public String mCurrentZipCode2 = ""; 
	private String mSavedZipCode1,mSavedZipCode2;// 打开滚轮前的编码，取消时还原
	/**
	 * Read from the intent extra "flg". Values 1 to 4 set the title, and the raw value is sent as
	 * line_type when adding.
	 */
	int flg;
	/**
	 * True when the screen edits an existing line: it triggers the initial load, relabels the send
	 * button, and makes Sendthread include the id and post to the update endpoint.
	 */
	boolean ischange;
	private String zxid;
	private Zhuanxian zx;
	private String latitude,lontitude;
	/**
	 * Sent as is_back, where 0 means direct and 1 means return; it starts at 0 and changes through
	 * the style buttons or a loaded record.
	 */
	int styleNumber;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zx_send_layout);
		initView();
		mHandler = new Handler();
		// Location is read once here and reused unchanged by the load and send requests.
		latitude=AppApplication.getLatitude();
		lontitude=AppApplication.getLontitude();
		// Bundle.getInt returns 0 when the key is absent, in which case none of the title branches
		// below match and the layout's title stays.
		flg = this.getIntent().getExtras().getInt("flg");
		styleNumber=0;
		if(flg==1){
			example_center.setText("发布专线");
		}else if(flg==2){
			example_center.setText("发布船舶专线");
		}else if(flg==3){
			example_center.setText("发布铁路专线");
		}else if(flg==4){
			example_center.setText("发布航空专线");
		}
	}
	/**
	 * Binds every view, wires the listeners, sets the time-based default head image, and in edit
	 * mode starts loading the existing record.
	 */
	private void initView() {
		
		startbtn =(Button) findViewById(R.id.startbtn);
		mddbtn =(Button) findViewById(R.id.mddbtn);
		canclebtn =(Button) findViewById(R.id.canclebtn);
		surebtn =(Button) findViewById(R.id.surebtn);
		zhidanbtn =(Button) findViewById(R.id.zhidanbtn);
		fanchengbtn =(Button) findViewById(R.id.fanchengbtn);
		sendbtn =(Button) findViewById(R.id.sendbtn);
		companytx=(EditText) findViewById(R.id.companytx);
		teltx=(EditText) findViewById(R.id.teltx);
		phonetx=(EditText) findViewById(R.id.phonetx);
		cpeoplertx=(EditText) findViewById(R.id.cpeopler);
		address=(EditText) findViewById(R.id.address);
		content=(EditText) findViewById(R.id.content);
		styletx=(TextView) findViewById(R.id.styletx);
		road=(EditText) findViewById(R.id.road);
		example_center=(TextView) findViewById(R.id.example_center);
		
		framelayout=(FrameLayout) findViewById(R.id.distlay);
		mViewProvince = (WheelView) findViewById(R.id.province);  
		mViewCity = (WheelView) findViewById(R.id.city);
		mViewDistrict = (WheelView) findViewById(R.id.country);
		headIcon=(ImageView) findViewById(R.id.takephone_btn);
		
		mddbtn.setOnClickListener(this);
		startbtn.setOnClickListener(this);
		canclebtn.setOnClickListener(this);
		surebtn.setOnClickListener(this);
		zhidanbtn.setOnClickListener(this);
		fanchengbtn.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		headIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeHeadIcon();
			}

		});
		
		
		// Runs before any load, so a logo fetched for an edited line replaces this default image.
		changeTheme();
		//如果是修改
		ischange=this.getIntent().getBooleanExtra("ischange", false);
		if(ischange){
			sendbtn.setText("修改");
			zxid=this.getIntent().getExtras().getString("id");
			// Fetches the record named by the intent's "id"; the fields are filled in
			// asynchronously once the response arrives.
			thread("lines/get");
		}
	}
	
	/**
	 * Posts id, latitude and longitude to the given API on a new thread, then fills the form on
	 * the main thread. Only a response whose "code" is "1" populates the fields; any other code
	 * leaves the form untouched, and malformed JSON is only printed.
	 */
	private void thread(final String postapi){
		
		
		new Thread(){
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", zxid);
					map.put("latitude", latitude);
					map.put("longitude", lontitude);
					Set<Map.Entry<String, String>> set = map.entrySet();
					// Network failures thrown here skip the handler post entirely and are reported
					// through the toasts in the catch blocks below.
					RESULT = Global.PostLists(set,postapi);// 向API发送请求
					mHandler.post(new Runnable() {
						public void run() {
							if (RESULT == null || RESULT.length() <= 0) {
								Toast.makeText(getApplicationContext(), "未获取到数据！", Toast.LENGTH_SHORT)
										.show();
							} else {
								try {
									JSONObject json = new JSONObject(RESULT);
									if(json.getString("code").equals("1")){
										// The whole response string is handed to Zhuanxian for
										// parsing, not just the JSON object checked above.
										zx = new Zhuanxian().getzxlist(RESULT);
										companytx.setText(zx.getCompany());
										teltx.setText(zx.getPhone());
										phonetx.setText(zx.getTel());
										cpeoplertx.setText(zx.getContact());
										address.setText(zx.getAddress());
										content.setText(zx.getContent());
										road.setText(zx.getRoad());
										// Loading the stored codes lets the user send without
										// opening the wheels, while the buttons show the stored
										// place names instead.
										mCurrentZipCode1=zx.getStartfromcode();
										mCurrentZipCode2=zx.getDestinationcode();
										startbtn.setText(zx.getStartfrom());
										mddbtn.setText(zx.getDestination());
										// An is_back of "0" means direct; every other value is
										// shown and sent back as a return route.
										if(zx.getIs_back().equals("0")){
											styletx.setText("直达");
										}else{
											styletx.setText(" 回程");
											styleNumber=1;
										}
										// The logo URL is the upload base from Global with the
										// record's logo file name appended.
										imageLoader.displayImage(Global.getUpload()
												+ zx.getLogo_file(), headIcon,
												options);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}
					});
				} catch (SocketTimeoutException e) {
					// The timeout and unknown-host catches must come before the IOException catch,
					// since both are its subclasses and would otherwise be unreachable.
					showToast("连接超时！");
				} catch  (UnknownHostException e) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				}
			};
		}.start();
	
		
	}
	
	// 在主线程中提示
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(ZxAddActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void regback(View view) {
		finish();
	}
	
  /** 
   * 设置监听器 
   */  
  private void setUpListener() {  
      // 添加change事件  
      mViewProvince.addChangingListener(this);  
      // 添加change事件  
      mViewCity.addChangingListener(this); 
      // 添加change事件  
      mViewDistrict.addChangingListener(this);
  
  }  

  /** 
   * 初始化省市区数据并设置滚轮 
   */  
  private void setUpData() {  
	  // The codes are saved before the wheels are rebuilt, because the updateCities cascade below
	  // immediately overwrites the current code of the side being edited with its first district's
	  // code; cancel restores these copies.
	  mSavedZipCode1=mCurrentZipCode1;
	  mSavedZipCode2=mCurrentZipCode2;
	  // The maps are rebuilt on every open, and because put replaces entries under the same keys,
	  // repeated opens do not duplicate data.
	  initProvinceDatas();
      mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
              mProvinceDatas));  
      
      
      // 设置可见条目数量  
      mViewProvince.setVisibleItems(7);  
      mViewCity.setVisibleItems(7);
      mViewDistrict.setVisibleItems(7);
      // The province wheel's current item is not reset here, so the cascade starts from whatever
      // province was last shown, and updateCities then sets the city and district wheels to their
      // first entries.
      updateCities();  
  } 
	  /** 
	     * 根据当前的市，更新区WheelView的信息 
	     */  
	    private void updateAreas() {  
	        // Looks up the selected city's name from its province's city array, then that city's
	        // districts under the key province+city; for example province "A" and city "B" give
	        // key "AB", and district "C" then gives the zip key "ABC".
	        int pCurrent = mViewCity.getCurrentItem();
	      String[] areas ;
	      if(Disc==1){
	    	  mCurrentCityName1 =  mCitisDatasMap.get(mCurrentProviceName1)[pCurrent];
	          areas =mDistrictDatasMap.get(mCurrentProviceName1+mCurrentCityName1);  
	      }else{
	    	  mCurrentCityName2 =  mCitisDatasMap.get(mCurrentProviceName2)[pCurrent];
	          areas =mDistrictDatasMap.get(mCurrentProviceName2+mCurrentCityName2); 
	      }
	  	  // A city with no districts gets one blank entry, so the wheel still has an item and
	  	  // index 0 below stays valid.
	  	  if (areas == null || areas.length == 0) {  
	            areas = new String[] { "" };  
	        } 
	        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));  
	        // The district wheel always restarts at its first entry whenever the city changes.
	        mViewDistrict.setCurrentItem(0);
	        if (Disc==1) {
	            int tCurrent = mViewDistrict.getCurrentItem();  
	            mCurrentDistrictName1 = areas[tCurrent];  
	            // For a blank district the key is just province+city; when nothing is stored under
	            // it the code becomes null, which TextUtils.isEmpty treats as empty, so Sendthread
	            // will refuse to send.
	            mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName1+mCurrentCityName1+mCurrentDistrictName1);  
			}else{
				  int tCurrent = mViewDistrict.getCurrentItem();  
				  mCurrentDistrictName2 = areas[tCurrent];  
		          mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentProviceName2+mCurrentCityName2+mCurrentDistrictName2); 
			}
	        
	    }
	  
	    /** 
	     * 根据当前省/市,更新市区的WheelView的信息 
	     */  
	    private void updateCities() {  
	        // Reads the province from the wheel index, loads its cities, resets the city wheel to
	        // the first entry and cascades into updateAreas, so one province change refreshes
	        // city, district and zip code.
	        int pCurrent = mViewProvince.getCurrentItem(); 
	      String[] cities;
	      if(Disc==1){
	    	  mCurrentProviceName1 =  mProvinceDatas[pCurrent];
	          cities = mCitisDatasMap.get(mCurrentProviceName1);  
	      }else{
	    	  mCurrentProviceName2 =  mProvinceDatas[pCurrent];
	          cities = mCitisDatasMap.get(mCurrentProviceName2); 
	      }
	  	  if (cities == null) {  
	            cities = new String[] { "" };  
	        }  
	        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));  
	        mViewCity.setCurrentItem(0);
	        updateAreas();
	    }  
	    
	  /*** 根据地区列表初始化省市区数据 
	     */
	  private void initProvinceDatas() 
	  {  try{
	       
	      // Flattens the nested province, city and district list into the lookup maps; any error
	      // is caught as a Throwable, which can leave the maps partly filled.
	      if(disclist!=null&&disclist.size()>0){
	    	  if(Disc==1){
	    		  // This province name is provisional, since updateCities replaces it with the
	    		  // name at the province wheel's current index.
	    		  mCurrentProviceName1 = disclist.get(0).getPname();
	    	  }else{
	    		  mCurrentProviceName2 = disclist.get(0).getPname();
	    	  }
	    	  mProvinceDatas =new String[disclist.size()];
	    	  for(int i=0;i<disclist.size();i++){
	    		  //添加省
	    		  mProvinceDatas[i] =  disclist.get(i).getPname();
	    		  List<Citys> cityLists = disclist.get(i).getPlist();
	    		  // A province with no cities yields a zero-length array here, which is swapped
	    		  // for a single blank city when it is stored below.
	    		  String[] cityNames = new String[cityLists.size()];
	    		  for(int j=0;j<cityLists.size();j++){
	    			  //添加市
	    			  cityNames[j] = cityLists.get(j).getCname();
		    		  List<Town> districtList = cityLists.get(j).getClist();  
		              String[] distrinctNameArray = new String[districtList.size()];  
		              Town[] distrinctArray = new Town[districtList.size()];
		              for(int k=0;k<districtList.size();k++){
		            	  //添加区
		            	  Town districtModel = new Town(districtList.get(k).getName(), districtList.get(k).getCode());
		            	  // Zip codes are keyed by province, city and district name together, so a
		            	  // district name that appears under two cities keeps its own code.
		            	  mZipcodeDatasMap.put(disclist.get(i).getPname()+cityNames[j]+districtList.get(k).getName(),districtList.get(k) .getCode());
		                  distrinctArray[k] = districtModel;  
		                  distrinctNameArray[k] = districtModel.getName();
		              }
		           // 省市-区的数据，保存到mDistrictDatasMap  
	                mDistrictDatasMap.put(disclist.get(i).getPname()+cityNames[j], distrinctNameArray);  
	    		  }
		        // 省-市的数据，保存到mCitisDatasMap. A province without cities gets one blank city.  
	            mCitisDatasMap.put(disclist.get(i).getPname(), cityNames.length>0 ? cityNames : new String[] { "" });  
	    	  }
	      }
	  }catch(Throwable e){
		  e.printStackTrace();
	  }
	  }
	  //滚轮的改变监听事件
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		 // A province change refreshes cities and districts, a city change refreshes only
		 // districts, and a district change updates only the district name and zip code of the
		 // active side.
		 if (wheel == mViewProvince) {  
	            updateCities();  
	        } else if (wheel == mViewCity) {  
	            updateAreas();  
	        } else if (wheel == mViewDistrict) {  
	        	if(Disc==1){
	        		// newValue indexes the district list of the city currently selected for this
	        		// side; a city with none shows one blank entry (see updateAreas()).
	        		String[] areas = mDistrictDatasMap.get(mCurrentProviceName1+mCurrentCityName1);
	        		mCurrentDistrictName1 = areas != null && areas.length > 0 ? areas[newValue] : "";
	                mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName1+mCurrentCityName1+mCurrentDistrictName1);
	        	}else{
	        		String[] areas = mDistrictDatasMap.get(mCurrentProviceName2+mCurrentCityName2);
	        		mCurrentDistrictName2 = areas != null && areas.length > 0 ? areas[newValue] : "";
	                mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentProviceName2+mCurrentCityName2+mCurrentDistrictName2);
	        	}  
	        }  
	}
	/**
	 * Checks the inputs in a fixed order (logged-in user, origin code, destination code, company,
	 * mobile number, contact, address, style), and the first failure shows a toast and returns
	 * before any dialog or thread starts.
	 */
	private void Sendthread(final String postapi){
		// Clearing RESULT matters because, if Utils.post throws, this empty value reaches the
		// handler and is reported as no data rather than reusing an earlier response.
		RESULT="";
		// Without a stored user the login screen opens and nothing else happens, so the user has
		// to press send again after logging in.
		final UserEntity userEntity = (UserEntity) readEntity(this, "UserEntity");
		if(userEntity==null){
			Intent i = new Intent(ZxAddActivity.this,LoginActivity.class);
			startActivity(i);
			return;
		}
		//请求后台的json数据
		if(TextUtils.isEmpty(mCurrentZipCode1)){
			Toast.makeText(ZxAddActivity.this, "请选择出发地！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(mCurrentZipCode2)){
			Toast.makeText(ZxAddActivity.this, "请选择目的地！", Toast.LENGTH_SHORT).show();
			return;		
		}
		if(companytx.getText().toString().length()==0){
			Toast.makeText(ZxAddActivity.this, "输入公司名称！", Toast.LENGTH_SHORT).show();
			return;		
		}
		// The mobile field (teltx) must pass isMobile; the landline field (phonetx) is optional.
		if(!AppApplication.isMobile(teltx.getText().toString())||teltx.getText().toString().length()==0){
			Toast.makeText(ZxAddActivity.this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
			return;		
		}
		if(cpeoplertx.getText().toString().length()==0){
			Toast.makeText(ZxAddActivity.this, "输入联系人！", Toast.LENGTH_SHORT).show();
			return;		
		}
		if(address.getText().toString().length()==0){
			Toast.makeText(ZxAddActivity.this, "请填写地址！", Toast.LENGTH_SHORT).show();
			return;		
		}
		// The style label is set by the direct and return buttons or by a loaded record.
		if(styletx.getText().toString().length()==0){
			Toast.makeText(ZxAddActivity.this, "请选择直达路线 或者 回程路线！", Toast.LENGTH_SHORT).show();
			return;		
		}
		progressDialog = ProgressDialog.show(ZxAddActivity.this, "", "加载...",
					true, true);
		progressDialog.setCancelable(true);
		// Records a Baidu Mobstat event with a fixed 100 ms duration; it is logged under "add"
		// even when the request is an update.
		StatService.onEventDuration(ZxAddActivity.this, "line zx", "add", 100L);
			new Thread() {
				public void run() {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						HashMap<String, File> filemap = new HashMap<String, File>();
						// The two branches send the same fields except that an update adds the
						// record id and an add sends line_type taken from flg.
						if (ischange) {
							map.put("id", zxid);
							map.put("access_token", userEntity.getAccess_token());
							map.put("company", companytx.getText().toString());
							map.put("startfrom", mCurrentZipCode1);
							map.put("destination",mCurrentZipCode2);
							map.put("phone", teltx.getText().toString());
							map.put("tel", phonetx.getText().toString());
							map.put("contact", cpeoplertx.getText().toString());
							map.put("address", address.getText().toString());
							map.put("road", road.getText().toString());
							// With no image chosen, the file map is replaced by null so that no
							// upload part is passed to Utils.post.
							if(uri!=null){
								filemap.put("uploadfile", new File(Utils.getRealFilePath(
										ZxAddActivity.this, uri)));
								}else{
									filemap=null;
								}
							map.put("content", content.getText().toString());
							map.put("is_back", String.valueOf(styleNumber));
							map.put("longitude", lontitude);
							map.put("latitude", latitude);
						} else {
							map.put("access_token", userEntity.getAccess_token());
							map.put("line_type",String.valueOf(flg));
							map.put("company", companytx.getText().toString());
							map.put("startfrom", mCurrentZipCode1);
							map.put("destination",mCurrentZipCode2);
							map.put("phone", teltx.getText().toString());
							map.put("tel", phonetx.getText().toString());
							map.put("contact", cpeoplertx.getText().toString());
							map.put("address", address.getText().toString());
							map.put("road", road.getText().toString());
							if(uri!=null){
							filemap.put("uploadfile", new File(Utils.getRealFilePath(
									ZxAddActivity.this, uri)));
							}else{
								filemap=null;
							}
							
							map.put("content", content.getText().toString());
							map.put("is_back", String.valueOf(styleNumber));
							map.put("latitude", latitude);
							map.put("longitude", lontitude);
						}
						try {
							// An IOException is only printed here, so the code below still runs
							// and reports the empty RESULT.
							RESULT = Utils.post(postapi, map, filemap);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// On code "1" a success toast appears and the screen closes; any other
						// code shows the server's "msg" text and keeps the form open for
						// correction.
						mHandler.post(new Runnable() {
							public void run() {
								if (RESULT == null || RESULT.length() <= 0) {
									Toast.makeText(getApplicationContext(), "未获取到数据！", Toast.LENGTH_SHORT)
											.show();
								} else {
									try {
										JSONObject json = new JSONObject(RESULT);
										if (json.getString("code").equals("1")) {
											if(ischange){
												Toast.makeText(ZxAddActivity.this, "修改专线成功！", Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(ZxAddActivity.this, "新增专线成功！", Toast.LENGTH_SHORT).show();
											}
											finish();
										} else {
											Toast.makeText(ZxAddActivity.this,
													json.getString("msg"), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						});
					} finally {
						// Runs on the worker thread as soon as the request returns or throws,
						// without waiting for the posted result handler.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				};
			}.start();
	}
	/**
	 * The image to upload: set from the gallery pick or camera file, then replaced by savepic with
	 * the path of the saved cropped JPEG. A non-null value is what makes Sendthread attach a file.
	 */
	Uri uri;
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Style buttons set both the label and is_back value; origin and destination buttons fetch
		// a fresh region list, pick the side, rebuild the wheels and show the overlay; sure copies
		// the chosen names to the active button.
		switch (v.getId()) {
		case R.id.zhidanbtn:
			styletx.setText("直达");
			styleNumber=0;
			break;
		case R.id.fanchengbtn:
			styletx.setText("返程");
			styleNumber=1;
			break;
		case R.id.startbtn:
			// If no region list is available, the overlay stays hidden and Disc still changes to
			// the side just pressed.
			disclist = AppApplication.getDisclist();
			Disc=1;
			if(disclist!=null&&disclist.size()>0){
				setUpListener();  
				setUpData();
				framelayout.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(ZxAddActivity.this, "未获取到地区！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mddbtn:
			disclist = AppApplication.getDisclist();
			Disc=2;
			if(disclist!=null&&disclist.size()>0){
				setUpListener();  
				setUpData();
				framelayout.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(ZxAddActivity.this, "未获取到地区！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.canclebtn:
			framelayout.setVisibility(View.GONE);
			// The codes go back to what they were before the wheels opened; labels change only on sure.
			mCurrentZipCode1=mSavedZipCode1;
			mCurrentZipCode2=mSavedZipCode2;
			break;
		case R.id.surebtn:
			framelayout.setVisibility(View.GONE);
			if(Disc==1){
				// Only the label is set here, because the zip code was already updated while the
				// wheels turned.
				startbtn.setText(mCurrentProviceName1+mCurrentCityName1+mCurrentDistrictName1);
			}else{
				mddbtn.setText(mCurrentProviceName2+mCurrentCityName2+mCurrentDistrictName2);
			}
			break;
		case R.id.sendbtn:
			if(ischange){
				// The endpoint follows edit mode, matching the fields Sendthread sends in each
				// branch.
				Sendthread("lines/update");
			}else{
				Sendthread("lines/add");
			}
			break;
		default:
			break;
		}
	}
	
	
	// 判断时间改变主题
		private void changeTheme() {
			// Hours 6 to 17 use the default head image and all other hours the launcher icon; for
			// example, at 18:00 the launcher icon is shown.
			Calendar c = Calendar.getInstance();
			System.out.println(c.get(Calendar.HOUR_OF_DAY));
			if (c.get(Calendar.HOUR_OF_DAY) < 18 && c.get(Calendar.HOUR_OF_DAY) >= 6) {
				headIcon.setImageResource(R.drawable.defulthead);
			} else {
				headIcon.setImageResource(R.drawable.ic_launcher);
			}
		}
		/**
		 * Offers gallery or camera. Item 0 starts a pick with request code 2; otherwise the camera
		 * writes to tempFile with request code 1, but only when external storage is mounted.
		 */
		private void changeHeadIcon() { 
			 final CharSequence[] items = { "相册", "拍照" };  
			    AlertDialog dlg = new AlertDialog.Builder(ZxAddActivity.this)  
			        .setTitle("选择图片")  
			        .setItems(items, new DialogInterface.OnClickListener() {  
			          public void onClick(DialogInterface dialog, int item) {  
			            // 这里item是根据选择的方式  
			              if (item == 0) {  
			            	  Intent intent = new Intent(); 
		              		/* 开启Pictures画面Type设定为image */  
		              		intent.setType("image/*");
		              		/* 使用Intent.ACTION_PICK这个Action */  
		              		intent.setAction(Intent.ACTION_PICK);
		              		/* 取得相片后返回本画面 */  
		              		startActivityForResult(intent, 2);  
			              } else {  
			            	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
								// 判断存储卡是否可用，存储照片文件
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
								{
									tempFile =new File(Environment.getExternalStorageDirectory(),
											"temp_photo.jpg");
									// This local uri shadows the field, which is set only when the
									// camera result comes back in onActivityResult.
									Uri uri = Uri.fromFile(tempFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,uri );
									startActivityForResult(intent,1);
								}
								else 
								{
									Toast.makeText(ZxAddActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
								}
			              }  
			          }  
			    }).create();  
			    dlg.show();  
			} 
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Request code 2 is the gallery, 1 is the camera and 3 is the crop. Both 1 and 2 go on
			// to crop; a cancelled camera leaves uri as it was.
			if (requestCode == 2) 
			{ 
				// The gallery branch does not check resultCode; a cancelled pick usually returns
				// no data and is skipped by this null check.
				if(data!=null){
					uri = data.getData(); 
					Log.e("图片路径？？",data.getData()+"");
					crop(uri);
					
				}
			} 
			else if (requestCode == 1 && resultCode == RESULT_OK) 
			{
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
					{
						// The camera returns no data of its own here, so the picture is taken from
						// the tempFile it was told to write.
						uri = Uri.fromFile(tempFile);
						// 裁剪照片
						crop(uri);
					}
					else 
					{
						Toast.makeText(ZxAddActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
				
			} 
			else if (requestCode == 3) 
			{
				// The crop result carries the bitmap that savepic writes to disk.
				if(data!=null)
					savepic(data);
			}

		}
		
		 @SuppressLint("SdCardPath")
		private void savepic(Intent data)
		 {
		         
		         // Requires mounted external storage; without it nothing is saved and uri keeps
		         // its earlier value.
		         if (! Environment.getExternalStorageState().equals(  
		             Environment.MEDIA_MOUNTED) )   {//判断sdcard是否正常安装
		             Log.i("TestFile",  
		                     "SD card is not avaiable/writeable right now.");  
		             Toast.makeText(this, "请安装内存卡！", Toast.LENGTH_SHORT).show();
		             return ;  
		         }  
		         
		         Bitmap bitmap = null;
				 
					 DateFormat formatter=new DateFormat();
					 // The file name comes from the current time, which is also shown in a long
					 // toast.
					 String time=formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
					 Toast.makeText(ZxAddActivity.this, time, Toast.LENGTH_LONG).show();
					 // The crop was asked for return-data, so the cropped bitmap arrives in the
					 // "data" extra.
					 bitmap = (Bitmap) data.getExtras().get("data");
					 FileOutputStream out = null;
					 File dir =new File("/sdcard/Fengyun/");
					 dir.mkdirs();
					 String path;
					 try
					 {
					 path = "/sdcard/Fengyun/" + time;
					 // uri now points to the saved file path, and that path is what Sendthread
					 // later passes to Utils.getRealFilePath for the upload.
					 uri = Uri.parse(path);
						 out = new FileOutputStream(path);
						 // Writes the bitmap as JPEG at quality 100.
						 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					 }
					 catch (FileNotFoundException e)
					 {
						 e.printStackTrace();
					 }
					 finally
					 {
						 try
						 {
							 // The stream is flushed and closed only if it was opened; a failed
							 // open leaves out as null.
							 if (out != null) {
								 out.flush();
								 out.close();
							 }
						 }
						 catch (IOException e)
						 {
							 e.printStackTrace();
						 }
					 }
				 
		        
		         try{
					 // Shows the cropped image as the new head preview.
					 headIcon.setImageBitmap(bitmap);
		        } catch (Exception e) {
		        	 Log.e("error",e.getMessage());
				}
		}
		
		/**
		 * 裁剪照片
		 */
		private void crop(Uri uri) 
		{
			// 裁剪照片的意图
			Intent intent = new Intent("com.android.camera.action.CROP");
			// Requests a square 1:1 crop scaled to 250 by 250 pixels, returned as bitmap data with
			// request code 3 so onActivityResult routes it to savepic.
			intent.setDataAndType(uri, "image/*");
			// 裁剪的宽高
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 250);
			intent.putExtra("outputY", 250);
			intent.putExtra("outputFormat", "JPEG");// 图片格式
			intent.putExtra("noFaceDetection", true);// 取消人脸识别
			intent.putExtra("return-data", true);

			startActivityForResult(intent, 3);
		}


}
