/*
 * Runs the home screen: it wires the buttons and grid, runs a location client whose fixes go to
 * AppApplication, loads banner ads on a worker thread, and lets the user pick a departure and a
 * destination with a three-wheel province, city and district picker. The picker data comes from
 * AppApplication.getDisclist() and is flattened into maps keyed by names. Disc decides which
 * side's name and code fields the wheels write to. The chosen district codes go as the startfrom
 * and destination extras to the list screens, which are chosen by the tab flag or the grid
 * position. Login state, refreshed in onResume(), gates the three grid entries that add a listing.
 */
package com.lorsalin.acticity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.telmelio.R;
import com.finddreams.bannerview.ViewFlow;
import com.lorsalin.adapter.ImageAdapter;
import com.lorsalin.adapter.ImagePagerAdapter;
import com.lorsalin.api.Global;
import com.lorsalin.entity.AdEntity;
import com.lorsalin.entity.Citys;
import com.lorsalin.entity.Province;
import com.lorsalin.entity.Town;
import com.lorsalin.widget.CustomDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is the click listener for every button, the change listener of the three wheels
 * and the item listener of the grid, so each handler dispatches on view id, wheel identity or grid
 * position.
 */
public class IndexFragment extends Fragment implements View.OnClickListener,OnWheelChangedListener,AdapterView.OnItemClickListener{

	private ViewFlow mViewFlow;
	private Button searchbtn;//搜索
	private ImageButton noticebtn;//通知
	private ImageButton oilbtn;//加油站
	private ImageButton xlcbtn;//维修
	private ImageButton lgbtn;//旅馆
	private ImageButton wlybtn;//物流
	
	private Button zxbtn;//专线
	private Button cybtn;
	private Button hybtn;
	
	private Button startbrn;//出发按钮
	private Button mddbtn;//目的按钮
	
	private Button canclebtn;//取消省市区联动
	private Button surebtn;//确定省市区联动
	
	private FrameLayout framelayout;//省市区联动布局
	
	/**
	 * Created and started in onCreateView() and stopped in onDestroyView() or stop().
	 */
	public LocationClient indexmLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;//定位模式（高精度，低功耗，全部GPS）
	private String tempcoor="gcj02";//定位轨迹坐标
	private String latitude;//百度地图纬度
	private String lontitude;//百度地图经度
	/**
	 * Raw reply of the ad request. It is written on the worker thread in thread() and read only
	 * inside the Runnable posted to mHandler afterwards. On a network failure it keeps whatever
	 * value it had before.
	 */
	private String RESULT="";//接收返回消息
	/**
	 * Created in onCreateView() on the main thread, so every Runnable the worker posts runs there
	 * and may touch views and toasts.
	 */
	private Handler mHandler;//handler对象，更新UI
	public MyLocationListener mMyLocationListener;
	
	/**
	 * Filled in step by thread(): entry n of imageUrlList, linkUrlArray and titleList belong to
	 * the same ad, and all three go to ImagePagerAdapter together.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();  //图片url
	ArrayList<String> linkUrlArray = new ArrayList<String>(); //图片链接
	ArrayList<String> titleList = new ArrayList<String>();   //图片标题
	private ProgressDialog progressDialog=null;
	
	View view1,view2,view3;//选项卡颜色布局
	/**
	 * Set by the three tabs: "1" for button1 (the default), "5" for button2 and "6" for button3.
	 * searchbtn picks the target screen from it.
	 */
	private String flag;//路线类型标志
	
	/**
	 * 1 when the picker edits the departure fields (the names ending in 1) and 2 when it edits the
	 * destination fields. Every picker method tests only Disc==1, so any other value means
	 * destination.
	 */
	int Disc;//判断出发地或者目的地 1出发地

	/**
	 * Province names in disclist order, so a province wheel index is also an index into this
	 * array.
	 */
	protected String[] mProvinceDatas;
	/**
	 * key - 省 value - 市
	 */
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 省+市 values - 区
	 */
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	/**
	 * key - 省+市+区 values - 邮编
	 */
	public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	
	/**
	 * 当前省名称1
	 */
	public String mCurrentProviceName1 = "";
	/**
	 * 当前省名称2
	 */
	public String mCurrentProviceName2 = "";
	/**
	 * 当前市名称1
	 */
	public String mCurrentCityName1 = "";
	/**
	 * 当前市名称2
	 */
	public String mCurrentCityName2 = "";
	/**
	 * 当前区名称1
	 */
	public String mCurrentDistrictName1 = "";
	/**
	 * 当前区名称2
	 */
	public String mCurrentDistrictName2 = "";
	/**
	 * 当前区名称邮政编码1
	 */
	public String mCurrentZipCode1 = "";
	/**
	 * 当前区名称邮政编码2
	 */
	public String mCurrentZipCode2 = "";
	// 打开滚轮前的编码，取消时还原
	private String mSavedZipCode1, mSavedZipCode2;
	ArrayList<Province> disclist;//地区列表
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * Only compared with null in onResume() to derive isLogin.
	 */
	Object object;//判断是否登录
	/**
	 * Set in onResume() and read by onItemClick() for grid entries 0 to 2.
	 */
	Boolean isLogin;//登录状态
	
	/**
	 * Registers this fragment on all three wheels so that a scroll reaches onChanged(). It is
	 * called each time the picker is opened, before setUpData().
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
	 * 设置初始数据
	 */
	private void setUpData() {
		// Snapshot both codes before initProvinceDatas() and updateCities() overwrite the current
		// side's fields, so canclebtn can roll them back. Example: a departure code is already
		// chosen and the destination picker opens; mCurrentZipCode2 is reset to the first
		// district's code, and cancel puts the old value back.
		mSavedZipCode1 = mCurrentZipCode1;
		mSavedZipCode2 = mCurrentZipCode2;
		// Rebuilds the name arrays and maps from disclist and sets the current province name on
		// the Disc side to the first province.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// Cascades: fills the city wheel for the current province, which in turn fills the
		// district wheel and sets the current zip code.
		updateCities();
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// The province comes from the wheel's position, not from mCurrentProviceName1/2, so this
		// overwrites the name that initProvinceDatas() set.
		int pCurrent = mViewProvince.getCurrentItem();
		if(Disc==1){
			mCurrentProviceName1 = mProvinceDatas[pCurrent];
			String[] cities = mCitisDatasMap.get(mCurrentProviceName1);
			// A province with no cities shows one blank entry so the wheel is never empty. The map
			// still holds the empty array, which updateAreas() checks.
			if (cities == null || cities.length == 0) {
				cities = new String[] { "" };
			}
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities));
			// Reset to the first city before updateAreas() reads the city wheel's position, so the
			// index always fits the new list.
			mViewCity.setCurrentItem(0);
			updateAreas();
		}else{
			// Same steps as above, writing the destination fields.
			mCurrentProviceName2 = mProvinceDatas[pCurrent];
			String[] cities = mCitisDatasMap.get(mCurrentProviceName2);
			if (cities == null || cities.length == 0) {
				cities = new String[] { "" };
			}
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities));
			mViewCity.setCurrentItem(0);
			updateAreas();
		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Index into the city list of the province that updateCities() just chose.
		int pCurrent = mViewCity.getCurrentItem();
		if(Disc==1){
			String[] cities = mCitisDatasMap.get(mCurrentProviceName1);
			// An empty city array gives a blank city name, so the district lookup key is just the
			// province name.
			mCurrentCityName1 = cities.length > 0 ? cities[pCurrent] : "";
			// Districts are keyed by the province name followed directly by the city name, with no
			// separator, the same way initProvinceDatas() stored them.
			String[] areas = mDistrictDatasMap.get(mCurrentProviceName1+mCurrentCityName1);
			if (areas == null || areas.length == 0) {
				// A city with no districts likewise gets one blank entry, which has no zip code.
				areas = new String[] { "" };
		
			}
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areas));
			// Back to the first district, so tCurrent below is 0 and the first district becomes
			// the current one.
			mViewDistrict.setCurrentItem(0);
			int tCurrent = mViewDistrict.getCurrentItem();
			mCurrentDistrictName1 = areas[tCurrent];
			// The key joins province, city and district names. Example: names A, B and C give the
			// key "ABC". A blank district matches no key and leaves the code null.
			mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName1+mCurrentCityName1+mCurrentDistrictName1);
		}else{
			// Mirror of the branch above, for the destination fields.
			String[] cities = mCitisDatasMap.get(mCurrentProviceName2);
			mCurrentCityName2 = cities.length > 0 ? cities[pCurrent] : "";
			String[] areas = mDistrictDatasMap.get(mCurrentProviceName2+mCurrentCityName2);
			if (areas == null || areas.length == 0) {
				areas = new String[] { "" };
		
			}
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areas));
			mViewDistrict.setCurrentItem(0);
			int tCurrent = mViewDistrict.getCurrentItem();
			mCurrentDistrictName2 = areas[tCurrent];
			mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentProviceName2+mCurrentCityName2+mCurrentDistrictName2);
		}
		
		
	}

	/**
	 * 根据地区列表初始化省市区数据
	 */
	private void initProvinceDatas() {
		// Any exception while walking the nested lists is printed and swallowed, leaving the
		// arrays and maps filled only as far as the walk got.
		try {
				// Without regions nothing is built, and mProvinceDatas keeps its earlier value
				// (null at first).
				if(disclist!=null&&disclist.size()>0){
				if(Disc==1){
				// Start on the first province for whichever side Disc selects.
				mCurrentProviceName1 = disclist.get(0).getPname();
				}else{
					mCurrentProviceName2 = disclist.get(0).getPname();
				}
				// One slot per province; the index matches disclist and the province wheel.
				mProvinceDatas = new String[disclist.size()];//省
				for(int i=0;i<disclist.size();i++){
					mProvinceDatas[i]=disclist.get(i).getPname();
					List<Citys> cityLists = disclist.get(i).getPlist();
					// City names of province i, in list order. They are stored in mCitisDatasMap
					// under the province name.
					String[] cityNames = new String[cityLists.size()];//市
					for(int j=0;j<cityLists.size();j++){
						cityNames[j] = cityLists.get(j).getCname();
						List<Town> districtList = cityLists.get(j).getClist();
						String[] distrinctNameArray = new String[districtList.size()];//区
						Town[] distrinctArray = new Town[districtList.size()];
						for (int k = 0; k < districtList.size(); k++) {
							// Copies name and code into a Town. Only the name is used after this;
							// the code goes straight into the zip map.
							Town districtModel = new Town(districtList.get(k).getName(), districtList.get(k).getCode());
							// Key is the province, city and district names run together. The value
							// is the district code that a search later sends as startfrom or
							// destination.
							mZipcodeDatasMap.put(mProvinceDatas[i]+cityNames[j]+districtList.get(k).getName(), districtList.get(k).getCode());
							distrinctArray[k] = districtModel;
							distrinctNameArray[k] = districtModel.getName();
						}
						// 市-区/县的数据，保存到mDistrictDatasMap
						mDistrictDatasMap.put(mProvinceDatas[i]+cityNames[j], distrinctNameArray);
					}
					// Maps are keyed by name, so a later province with the same name replaces the
					// entries of an earlier one.
					mCitisDatasMap.put(disclist.get(i).getPname(), cityNames);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.index_layout, container, false);
		mViewFlow = (ViewFlow) messageLayout.findViewById(R.id.viewflow);
		searchbtn=(Button) messageLayout.findViewById(R.id.searchbtn);
		noticebtn=(ImageButton) messageLayout.findViewById(R.id.noticebtn);
		oilbtn=(ImageButton) messageLayout.findViewById(R.id.oilbtn);
		xlcbtn=(ImageButton) messageLayout.findViewById(R.id.xlcbtn);
		lgbtn=(ImageButton) messageLayout.findViewById(R.id.lgbtn);
		wlybtn=(ImageButton) messageLayout.findViewById(R.id.wlybtn);
		zxbtn=(Button) messageLayout.findViewById(R.id.button1);
		cybtn=(Button) messageLayout.findViewById(R.id.button2);
		hybtn=(Button) messageLayout.findViewById(R.id.button3);
		mddbtn=(Button) messageLayout.findViewById(R.id.mddbtn);
		canclebtn=(Button) messageLayout.findViewById(R.id.canclebtn);
		surebtn=(Button) messageLayout.findViewById(R.id.surebtn);
		startbrn=(Button) messageLayout.findViewById(R.id.sendaddress);
		view1=messageLayout.findViewById(R.id.view1);
		view2=messageLayout.findViewById(R.id.view2);
		view3=messageLayout.findViewById(R.id.view3);
		framelayout=(FrameLayout) messageLayout.findViewById(R.id.distlay);
		
		mViewProvince = (WheelView) messageLayout.findViewById(R.id.province);
		mViewCity = (WheelView) messageLayout.findViewById(R.id.city);
		mViewDistrict = (WheelView) messageLayout.findViewById(R.id.country);
		

		// One handler, onClick(), serves all thirteen buttons and switches on the view id.
		noticebtn.setOnClickListener(this);
		zxbtn.setOnClickListener(this);
		cybtn.setOnClickListener(this);
		hybtn.setOnClickListener(this);
		mddbtn.setOnClickListener(this);
		surebtn.setOnClickListener(this);
		canclebtn.setOnClickListener(this);
		searchbtn.setOnClickListener(this);
		startbrn.setOnClickListener(this);
		oilbtn.setOnClickListener(this);
		xlcbtn.setOnClickListener(this);
		lgbtn.setOnClickListener(this);
		wlybtn.setOnClickListener(this);
		// Must exist before thread() starts below, since the worker posts to it.
		mHandler=new Handler();
		indexmLocationClient = new LocationClient(getActivity().getApplicationContext());// 生成LocationClient类
		mMyLocationListener=new MyLocationListener();
		indexmLocationClient.registerLocationListener(mMyLocationListener);// 注册监听函数
		this.initLocation();
		// Location updates begin here and continue until onDestroyView() or stop() stops the
		// client.
		indexmLocationClient.start();
		// Grid taps go to onItemClick(), which dispatches on positions 0 to 5.
		GridView gridview = (GridView) messageLayout.findViewById(R.id.gridview);  
		gridview.setAdapter(new ImageAdapter(getActivity()));  
		gridview.setOnItemClickListener(this); 
		// Defaults: the picker edits the departure side, and the first tab (flag "1") is active.
		Disc=1;
		flag="1";
		// Starts the ad request. It opens a progress dialog, so it needs the activity that
		// getActivity() returns at this point.
		this.thread();
		return messageLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any non-null object from MyActivity counts as logged in. It is checked on each resume,
		// so a login made on another screen counts on return.
		object=MyActivity.getObject();
		if(object==null){
			isLogin=false;
		}else{
			isLogin=true;
		}
	}

	/**
	 * Shows a one-button dialog with the given message; the button only dismisses it.
	 */
	public void showAlertDialog(String str){
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());    
		builder.setMessage(str);    
		builder.setTitle("蜂运提示");    
		builder.setPositiveButton("确定",    
				new android.content.DialogInterface.OnClickListener() {    		
					@Override    
					public void onClick(DialogInterface dialog, int which) {    
						
						dialog.dismiss();    
					} 
				});    
		builder.create().show(); 

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noticebtn:
			Intent notice=new Intent(getActivity(),NoticeActivity.class);
			startActivity(notice);
			// Each navigation also records an analytics event with a fixed duration of 100.
			StatService.onEventDuration(getActivity(), "notice","list", 100);//统计通知
			break;
		case R.id.sendaddress:
			// Region data is fetched from AppApplication on each open. Disc=1 makes the wheels
			// write the departure fields.
			disclist=AppApplication.getDisclist();
			Disc=1;
			// Listeners and data are set up only when regions exist; otherwise the picker stays
			// hidden and a toast explains why.
			if(disclist!=null&&disclist.size()>0){
				setUpListener();
				setUpData();
				framelayout.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(getActivity(), "未获取到地区！", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.mddbtn:
			
			 disclist=AppApplication.getDisclist();
			// Same as sendaddress, but Disc=2 makes the wheels write the destination fields.
			Disc=2;
			if(disclist!=null&&disclist.size()>0){
				setUpListener();
				setUpData();
				framelayout.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(getActivity(), "未获取到地区！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.canclebtn:
			// Cancel hides the picker and puts back the codes from before it opened; the labels
			// change only on sure.
			framelayout.setVisibility(View.GONE);
			mCurrentZipCode1 = mSavedZipCode1;
			mCurrentZipCode2 = mSavedZipCode2;
			break;
			
		case R.id.surebtn:
			framelayout.setVisibility(View.GONE);
			if(Disc==1){
				// The label shows the province, city and district names run together. The matching
				// code was already set by the wheels.
				startbrn.setText(mCurrentProviceName1+mCurrentCityName1+mCurrentDistrictName1);
				}else{
			    mddbtn.setText(mCurrentProviceName2+mCurrentCityName2+mCurrentDistrictName2);
			}
			break;
		case R.id.button1:
			// Tabs: the chosen tab's indicator turns titleblue, the other two turn white, and flag
			// records the route type.
			view1.setBackgroundColor(this.getResources().getColor(R.color.titleblue));
			view2.setBackgroundColor(this.getResources().getColor(R.color.white));
			view3.setBackgroundColor(this.getResources().getColor(R.color.white));
			flag="1";
			break;
		case R.id.button2:
			view1.setBackgroundColor(this.getResources().getColor(R.color.white));
			view2.setBackgroundColor(this.getResources().getColor(R.color.titleblue));
			view3.setBackgroundColor(this.getResources().getColor(R.color.white));
			flag="5";
			break;
		case R.id.button3:
			view1.setBackgroundColor(this.getResources().getColor(R.color.white));
			view2.setBackgroundColor(this.getResources().getColor(R.color.white));
			view3.setBackgroundColor(this.getResources().getColor(R.color.titleblue));
			flag="6";
			break;
		case R.id.searchbtn:
			// The zip codes start out empty, and a city with no districts leaves them null, so a
			// search fails here until both places have been picked down to a district.
			if(mCurrentZipCode1==null||mCurrentZipCode1.length()==0){
				showAlertDialog(" 请选择出发地！");
				return;
			}
			if(mCurrentZipCode2==null||mCurrentZipCode2.length()==0){
				showAlertDialog(" 请选择目的地！");
				return;
			}
			// flag "1" opens LinesActivity. "5" and "6" both open CarsActivity and differ only in
			// the flag extra and the analytics label.
			if(flag.equals("1")){
				Intent i1=new Intent(getActivity(),LinesActivity.class);
				i1.putExtra("flag", flag);
				i1.putExtra("startfrom", mCurrentZipCode1);
				i1.putExtra("destination", mCurrentZipCode2);
				startActivity(i1);
				StatService.onEventDuration(getActivity(), "line zxlist","list", 100);//统计路线
			}else if(flag.equals("5")){
				Intent i2=new Intent(getActivity(),CarsActivity.class);
				i2.putExtra("flag", flag);
				i2.putExtra("startfrom", mCurrentZipCode1);
				i2.putExtra("destination", mCurrentZipCode2);
				startActivity(i2);
				StatService.onEventDuration(getActivity(), "line cylist","list", 100);//统计路线
			}else if(flag.equals("6")){
				Intent i3=new Intent(getActivity(),CarsActivity.class);
				i3.putExtra("flag", flag);
				i3.putExtra("startfrom", mCurrentZipCode1);
				i3.putExtra("destination", mCurrentZipCode2);
				startActivity(i3);
				StatService.onEventDuration(getActivity(), "line hylist","list", 100);//统计路线
			}
			break;
		case R.id.oilbtn:
			// The four map buttons differ only in the poi string passed to MapPoiActivity and in
			// the event name.
			Intent oil=new Intent(getActivity(),MapPoiActivity.class);
			oil.putExtra("poi", "加油站");
			startActivity(oil);
			StatService.onEventDuration(getActivity(), "jiayouzhan","list", 100);//统计加油站
			break;
		case R.id.xlcbtn:
			Intent xlz=new Intent(getActivity(),MapPoiActivity.class);
			xlz.putExtra("poi", " 汽车修理");
			startActivity(xlz);
			StatService.onEventDuration(getActivity(), "qichexiuli","list", 100);
			break;
		case R.id.lgbtn:
			Intent lg=new Intent(getActivity(),MapPoiActivity.class);
			lg.putExtra("poi", "旅馆");
			startActivity(lg);
			StatService.onEventDuration(getActivity(), "hotel","list", 100);//统计旅馆
			break;
		case R.id.wlybtn:
			Intent wly=new Intent(getActivity(),MapPoiActivity.class);
			wly.putExtra("poi", "物流园");
			startActivity(wly);
			StatService.onEventDuration(getActivity(), "wuliuyuan","list", 100);//统计物流园
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Dispatch by which wheel moved: the province wheel cascades through cities and districts,
		// the city wheel through districts, and the district wheel only updates the current name
		// and code.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			if(Disc==1){
				// newValue is an index into the district array of the city chosen on the same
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
	 * 定位参数初始化
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//设置轨迹坐标
		// 5000 ms between periodic fixes, so MyLocationListener fires about every 5 s while the
		// client runs.
		int span=5000;
		option.setScanSpan(span);//设置定位间隔时间		
		option.setIsNeedAddress(true);//返回地址信息
		option.setOpenGps(true);//使用GPS
		option.setLocationNotify(true);//当gps有效时，按照1S1次频率输出GPS
		option.setIgnoreKillProcess(true);// 设置定位SDK在应用于后台应用是否杀死

		// onCreateView() calls this before start(), so these options are in place when updates
		// begin.
		indexmLocationClient.setLocOption(option);
	}
	
	public void MenuClick(View v){
		
	}
	
	/**
	 * 
	 *发送线程获取广告数据
	 */
	private void thread(){
		// Can be cancelled with back. The posted result Runnable dismisses it only if it is still
		// showing.
		progressDialog=ProgressDialog.show(getActivity(), "", "加载...", true, true);
		progressDialog.setCancelable(true);
		new Thread(){
			public void run(){
				// No parameters are sent; Global.PostLists gets an empty entry set and the
				// ads/type path.
				Map<String, String> params=new HashMap<String, String>();
				Set<Map.Entry<String,String>> set=params.entrySet();
                try {
					RESULT=Global.PostLists(set, "ads/type");
				} catch (SocketTimeoutException e) {
					// Toast 只能在主线程显示
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							if(getActivity()==null){
								return;
							}
							Toast.makeText(getActivity(), "连接超时！", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (UnknownHostException ex){
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							if(getActivity()==null){
								return;
							}
							Toast.makeText(getActivity(), "网络已经断开！", Toast.LENGTH_SHORT).show();
						}
					});
				}catch (IOException e) {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							if(getActivity()==null){
								return;
							}
							Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Runs after the request either way. On failure, a toast from above is followed by
				// this handler, which parses whatever RESULT holds.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						// The fragment may have left its activity before the reply; then nothing is shown.
						if(getActivity()==null){
							return;
						}
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						if(RESULT!=null){
							JSONObject json;
							try {
								json = new JSONObject(RESULT);
								String code=json.getString("code");
								// Only a code of "1" builds the banner. Any other code, or an
								// empty list, leaves the banner as it is with no message.
								if(code.equals("1")){
									AdEntity entry=new AdEntity();
									ArrayList<AdEntity> list=entry.getAdLists(RESULT);
									if(list.size()>0){
										Iterator<AdEntity> iterator = list.iterator();
										//遍历集合
										while(iterator.hasNext()){
											AdEntity ad =iterator.next();
											// Each image path is prefixed with Global.getUpload().
											imageUrlList.add(Global.getUpload()+ad.getImg());
											linkUrlArray.add(ad.getUrl());
											titleList.add(ad.getTitle());
										}
										// The lists are fields, so the banner gets every entry
										// collected in them so far.
										initBanner(imageUrlList);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						
						}else{
							// Reached only when RESULT is null, which in this code can only come
							// from Global.PostLists.
							Toast.makeText(getActivity(), "未获取到数据！", Toast.LENGTH_SHORT).show();
						}
						

					}
				});
			}
		}.start();
	}
	
	
	private void initBanner(ArrayList<String> imageUrlList2) {
		mViewFlow.setAdapter(new ImagePagerAdapter(getActivity(),imageUrlList2,linkUrlArray,titleList).setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(imageUrlList2.size()); // 实际图片张数，
		mViewFlow.setTimeSpan(4500);
		// Starts at count × 1000, far from position 0. Example: with 3 images the first selection
		// is 3000, a multiple of the image count.
		mViewFlow.setSelection(imageUrlList2.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	protected void onRestart() {
		super.onResume();
	}
	
	/**
	 * 百度地图定位回调类
	 */
    public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates become strings by concatenation and are stored in AppApplication on
			// every fix, so the latest position is always kept there.
			latitude=location.getLatitude()+"";
			lontitude=location.getLongitude()+"";
			AppApplication.setLatitude(latitude);
			AppApplication.setLontitude(lontitude);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The location client started in onCreateView() stops with the view, so its 5 s fixes and
		// listener do not outlive the fragment.
		indexmLocationClient.stop();
		super.onDestroyView();
	}

	public void stop(View v) {
		// Stops location updates before calling onStop().
		indexmLocationClient.stop();
		super.onStop();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	        // Positions 0 to 2 add a listing and need login; guests are sent to LoginActivity
	        // instead. Positions 3 to 5 list lines and need both places picked. Other positions do
	        // nothing.
	        switch (position) {
	        case 0:
	        	if(isLogin){
	        		Intent zxIntent=new Intent(getActivity(),ZxAddActivity.class);
	        		// Only this entry also passes flg=1; all three entries pass ischange=false.
	        		zxIntent.putExtra("flg", 1);
	        		zxIntent.putExtra("ischange", false);
		            startActivity(zxIntent);
		            StatService.onEventDuration(getActivity(), "line zx","add", 100);
	        	}else{
	        		Intent login=new Intent(getActivity(),LoginActivity.class);
		        	startActivity(login);
	        	}
	            break;

	        case 1:
	        	if(isLogin){
	        		Intent cyIntent=new Intent(getActivity(),CyAddActivity.class);
	        		cyIntent.putExtra("ischange", false);
	        		startActivity(cyIntent);
	        		StatService.onEventDuration(getActivity(), "line cy","add", 100);
	        	}else{
	        		Intent login=new Intent(getActivity(),LoginActivity.class);
		        	startActivity(login);
	        	}
	            break;
	        case 2:
	        	if(isLogin){
	        		Intent hyIntent=new Intent(getActivity(),HyAddActivity.class);
	        		hyIntent.putExtra("ischange", false);
	        		startActivity(hyIntent);
	        		StatService.onEventDuration(getActivity(), "line hy","add", 100);
	        	}else{
	        		Intent login=new Intent(getActivity(),LoginActivity.class);
		        	startActivity(login);
	        	}
	            break;
	        case 3:
	        	// These checks read the button labels, which change only on surebtn. They do not
	        	// check the codes that searchbtn checks.
	        	if(startbrn.getText().length()==0){
					Toast.makeText(getActivity(), " 请选择出发地！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mddbtn.getText().length()==0){
					Toast.makeText(getActivity(), " 请选择目的地！", Toast.LENGTH_SHORT).show();
					return;
				}
	        	 Intent air=new Intent(getActivity(),LinesActivity.class);
		         // Position 3 sends flag "4", position 4 sends flag "3" and position 5 sends flag
		         // "2", all to LinesActivity with the two current codes.
		         air.putExtra("flag", "4");
		         air.putExtra("startfrom", mCurrentZipCode1);
		         air.putExtra("destination", mCurrentZipCode2);
		         startActivity(air);
		         StatService.onEventDuration(getActivity(), "line hkzx","list", 100);//统计路线
	            break;
	        case 4:
	        	if(startbrn.getText().length()==0){
					Toast.makeText(getActivity(), " 请选择出发地！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mddbtn.getText().length()==0){
					Toast.makeText(getActivity(), " 请选择目的地！", Toast.LENGTH_SHORT).show();
					return;
				}
	        	Intent train=new Intent(getActivity(),LinesActivity.class);
	            train.putExtra("flag", "3");
	            train.putExtra("startfrom", mCurrentZipCode1);
	            train.putExtra("destination", mCurrentZipCode2);
	            startActivity(train);
	            StatService.onEventDuration(getActivity(), "line tlzx","list", 100);//统计路线
	            break;
	        case 5:
	        	if(startbrn.getText().length()==0){
					Toast.makeText(getActivity(), " 请选择出发地！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mddbtn.getText().length()==0){
					Toast.makeText(getActivity(), " 请选择目的地！", Toast.LENGTH_SHORT).show();
					return;
				}
	        	Intent ship=new Intent(getActivity(),LinesActivity.class);
	            ship.putExtra("flag", "2");
	            ship.putExtra("startfrom", mCurrentZipCode1);
	            ship.putExtra("destination", mCurrentZipCode2);
	            startActivity(ship);
	            StatService.onEventDuration(getActivity(), "line hyzx","list", 100);//统计路线
	            break;
	        }
	        
}
}
