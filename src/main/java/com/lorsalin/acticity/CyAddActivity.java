/*
 * Collects a vehicle-route listing (start and destination regions, load, length, contacts, plate
 * number, expiry date, vehicle type and an optional picture) and sends it to the server as a new
 * record or as an edit. When started with the "ischange" extra, it fetches the existing record by
 * id on a background thread and fills the form, and the send button then posts to the update
 * endpoint instead of the add endpoint. Region choice uses three linked wheels built from
 * AppApplication's region list. The wheels write the province, city and district names and the
 * region code for the start side or the destination side, as Disc selects, and only the codes are
 * sent. Network calls run on plain threads and post their results back through mHandler, while the
 * picture goes from gallery or camera through a crop activity into a saved file whose uri is
 * uploaded.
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Carxian;
import com.lorsalin.entity.Citys;
import com.lorsalin.entity.Province;
import com.lorsalin.entity.Town;
import com.lorsalin.entity.UserEntity;
import com.lorsalin.utils.DateTimePickDialogUtil;
import com.lorsalin.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so one onClick serves every button and one onChanged serves
 * all three region wheels.
 */
public class CyAddActivity extends MyActivity implements View.OnClickListener,
		OnWheelChangedListener {
	private ImageView headIcon;
	/**
	 * Request codes let onActivityResult tell a camera capture, a gallery pick and a crop result
	 * apart.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 1;
	/* 从相册中选择 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 裁剪结果 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * File name for the camera capture, placed in the external storage root.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Holds the camera target between starting the camera and its result, so onActivityResult can
	 * build the uri from it.
	 */
	private File tempFile;
	/**
	 * Form fields, read and trimmed when sending and filled from the loaded record in edit mode.
	 */
	private EditText weight, commer, tel, phone, clong, address, choosecar,
			guoqitime;
	private WheelView mViewProvince, mViewCity, mViewDistrict;
	private Button startbtn, mddbtn, canclebtn, surebtn, sendbtn, choosetype;
	/**
	 * The record loaded for editing; it is set only when the fetch returns code "1".
	 */
	private Carxian car;
	private String cyid;
	/**
	 * Copied from AppApplication at start-up and sent only with the record fetch.
	 */
	private String latitude, lontitude;
	/**
	 * Container for the three wheels: shown when start or destination is tapped, hidden on cancel
	 * or sure.
	 */
	private FrameLayout framelayout;
	/**
	 * Today's date as "yyyy年MM月dd日", given to the date picker as its starting value.
	 */
	private String initStartDateTime = "";// 初始化开始时间
	/**
	 * One-based index into Global.carstype; 0 means no type has been chosen and blocks sending.
	 */
	private int cartype_temp = 0;
	/**
	 * Picture to upload; while null, no file part is sent.
	 */
	Uri uri;
	/**
	 * Region tree, reread from AppApplication each time the wheels are opened.
	 */
	ArrayList<Province> disclist;
	/**
	 * 1 makes the wheels edit the start fields (suffix 1); any other value, in practice 2, makes
	 * them edit the destination fields (suffix 2).
	 */
	int Disc;
	/**
	 * Set from the launching intent; it selects edit mode for the label, the fetch and the
	 * endpoint.
	 */
	boolean ischange;

	protected String[] mProvinceDatas;
	/**
	 * City names per province name, filled by initProvinceDatas.
	 */
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * District names keyed by province name plus city name joined with no separator.
	 */
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * Region code keyed by province, city and district name joined with no separator, as in
	 * initProvinceDatas.
	 */
	public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * Names chosen on the wheels; they reach the buttons only when sure is tapped.
	 */
	public String mCurrentProviceName1 = "";// 出发地
	public String mCurrentProviceName2 = "";// 目的地
	public String mCurrentCityName1 = "";
	public String mCurrentCityName2 = "";
	public String mCurrentDistrictName1 = "";
	public String mCurrentDistrictName2 = "";
	/**
	 * Region codes that are actually sent; an empty or null value fails validation.
	 */
	public String mCurrentZipCode1 = "";
	public String mCurrentZipCode2 = "";
	private String mSavedZipCode1, mSavedZipCode2;// 打开滚轮前的编码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cy_send_layout);
		initView();

	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {

		framelayout = (FrameLayout) findViewById(R.id.distlay);
		mViewProvince = (WheelView) findViewById(R.id.province);
		mViewCity = (WheelView) findViewById(R.id.city);
		mViewDistrict = (WheelView) findViewById(R.id.country);
		weight = (EditText) findViewById(R.id.weight);// 载重
		commer = (EditText) findViewById(R.id.commer);// 联系人
		tel = (EditText) findViewById(R.id.tel);// 手机
		phone = (EditText) findViewById(R.id.phone);// 固定电话
		clong = (EditText) findViewById(R.id.clong);// 车长
		address = (EditText) findViewById(R.id.address);// 地址
		choosecar = (EditText) findViewById(R.id.choosecar);// 车牌号码
		guoqitime = (EditText) findViewById(R.id.guoqitime);// 过期时间
		startbtn = (Button) findViewById(R.id.startbtn);// 出发地
		mddbtn = (Button) findViewById(R.id.mddbtn);// 目的地
		canclebtn = (Button) findViewById(R.id.canclebtn);// 选择取消
		surebtn = (Button) findViewById(R.id.surebtn);// 选择确认
		sendbtn = (Button) findViewById(R.id.sendbtn);// 发布
		choosetype = (Button) findViewById(R.id.choosetype);
		choosecar.setOnClickListener(this);
		choosetype.setOnClickListener(this);
		startbtn.setOnClickListener(this);
		mddbtn.setOnClickListener(this);
		canclebtn.setOnClickListener(this);
		surebtn.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		// Date format for the picker's starting value, e.g. "2024年03月05日" for that day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		initStartDateTime = formatter.format(curDate);
		// The picker writes the chosen date straight into the expiry field.
		guoqitime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						CyAddActivity.this, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(guoqitime);
			}
		});
		latitude = AppApplication.latitude;
		lontitude = AppApplication.lontitude;
		// In edit mode the button text changes and the record id from the extras drives an
		// immediate fetch.
		ischange = getIntent().getBooleanExtra("ischange", false);
		if (ischange) {
			sendbtn.setText("修改");
			cyid = getIntent().getExtras().getString("id");
			getinfothread();
		}
		headIcon=(ImageView) findViewById(R.id.cytakephone_btn);
		headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeHeadIcon();
			}

		});
		// Picks the default picture by hour of day once the view is ready.
		changeTheme();
	}
	private void changeTheme(){
		Calendar c = Calendar.getInstance();  
		System.out.println(c.get(Calendar.HOUR_OF_DAY));  
		// Hours 6 to 17 use defulthead; for example 06:00 shows it, while 05:59 and 18:00 show
		// ic_launcher.
		if(c.get(Calendar.HOUR_OF_DAY)<18&&c.get(Calendar.HOUR_OF_DAY)>=6)
		headIcon.setImageResource(R.drawable.defulthead);
		else headIcon.setImageResource(R.drawable.ic_launcher);
	}
	// 修改信息
	private void getinfothread() {
		// Sends the id and coordinates to "cars/get", then parses RESULT inside a runnable posted
		// to mHandler. Code "1" fills every field from a Carxian, and any other code shows the
		// server's msg.
		new Thread() {
			@Override
			public void run() {
				try {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", cyid);
					map.put("latitude", latitude);
					map.put("longitude", lontitude);
					RESULT = Global.PostLists(map.entrySet(), "cars/get");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(RESULT);
									if (jsonObject.getString("code").equals("1")) {
										car = new Carxian().getcar(RESULT);
										weight.setText(car.getCweight());
										commer.setText(car.getContact());
										tel.setText(car.getPhone());
										phone.setText(car.getTel());
										clong.setText(car.getClong());
										address.setText(car.getAddress());
										choosecar.setText(car.getCname());
										guoqitime.setText(car.getEnd_date());
										startbtn.setText(car.getStartfrom());
										mddbtn.setText(car.getDestination());
										// The loaded record keeps its own one-based type, so the
										// type check passes without a new choice.
										cartype_temp=Integer.parseInt(car.getCtype());
										// For example ctype "3" sets cartype_temp to 3 and shows
										// Global.carstype[2].
										choosetype.setText(Global.carstype[cartype_temp - 1]);

										// Restoring the codes lets the record be resent without
										// reopening the wheels; the region button labels come from
										// the server text.
										mCurrentZipCode1=car.getStartfrom_code();
										mCurrentZipCode2=car.getDestination_code();
										 
										// The stored picture is shown from the upload base plus
										// the record's logo path; uri stays null, so resending
										// sends no new file.
										imageLoader.displayImage(Global.getUpload()+car.getLogo_file(), headIcon, options);
									}else {
										Toast.makeText(CyAddActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(), "未获取到数据！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (SocketTimeoutException e) {
					// SocketTimeoutException and UnknownHostException are subclasses of
					// IOException, so they must be caught first for Java to accept the order.
					showToast("连接超时！");
				} catch (UnknownHostException e) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				}
			}
		}.start();
	}

	// 在主线程中提示
	private void showToast(final String text) {
		// Lets background threads show a toast by posting it to mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CyAddActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 返回事件
	public void regback(View v) {
		finish();
	}

	// 发布事件
	private void thread(final String method) {
		// Without a stored UserEntity the login screen opens and nothing is validated or sent.
		final UserEntity userEntity = (UserEntity) readEntity(this,
				"UserEntity");
		if (userEntity == null) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			return;
		}
		// Checks run in this order, and the first failure shows its toast and stops the send; the
		// landline and address may be empty.
		if (TextUtils.isEmpty(mCurrentZipCode1)) {
			Toast.makeText(this, "请选择出发地！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mCurrentZipCode2)) {
			Toast.makeText(this, "请选择目的地！", Toast.LENGTH_SHORT).show();
		} else if (weight.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写载重！", Toast.LENGTH_SHORT).show();
		} else
		if (clong.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写车长！", Toast.LENGTH_SHORT).show();
		} else 
		if(!AppApplication.isMobile(tel.getText().toString())||tel.getText().toString().length()==0){
			Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
		}else if (commer.getText().toString().length() == 0) {
			Toast.makeText(this, "输入联系人！", Toast.LENGTH_SHORT).show();
		} else if (guoqitime.getText().toString().length() == 0) {
			Toast.makeText(this, "请选择过期时间！", Toast.LENGTH_SHORT).show();
		} else if (cartype_temp == 0) {
			Toast.makeText(this, "请选择发车类型！", Toast.LENGTH_SHORT).show();
		} else if (choosecar.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写车牌号码！", Toast.LENGTH_SHORT).show();
		} else {
			// Shown before the worker starts and dismissed in the worker's finally block after the
			// post completes or fails.
			progressDialog = ProgressDialog.show(this, "", "加载...", true, true);
			progressDialog.setCancelable(true);
			StatService.onEventDuration(this, "line cy", "add", 100L);
			new Thread() {
			

				@Override
				public void run() {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						HashMap<String, File> filemap = new HashMap<String, File>();
						// Both branches send the same fields; the edit branch adds the record id.
						if (ischange) {
							map.put("id", cyid);
							map.put("access_token", userEntity.getAccess_token());
							map.put("cname", choosecar.getText().toString().trim());
							map.put("startfrom", mCurrentZipCode1);
							map.put("destination", mCurrentZipCode2);
							map.put("ctype", String.valueOf(cartype_temp));
							map.put("cweight", weight.getText().toString().trim());
							map.put("clong", clong.getText().toString().trim());
							 
							// The upload path comes from resolving uri through
							// Utils.getRealFilePath; a null uri leaves filemap empty.
							if (uri != null) {
								filemap.put("uploadfile", new File(Utils.getRealFilePath(
										CyAddActivity.this, uri)));
							} 
							map.put("phone", tel.getText().toString().trim());
							map.put("tel", phone.getText().toString().trim());
							map.put("contact", commer.getText().toString().trim());
							map.put("address", address.getText().toString().trim());
							map.put("end_date", guoqitime.getText().toString());

						} else {
							map.put("access_token", userEntity.getAccess_token());
							map.put("cname", choosecar.getText().toString().trim());
							map.put("startfrom", mCurrentZipCode1);
							map.put("destination", mCurrentZipCode2);
							map.put("ctype", String.valueOf(cartype_temp));
							map.put("cweight", weight.getText().toString().trim());
							map.put("clong", clong.getText().toString().trim());
							 
							if (uri != null) {
								filemap.put("uploadfile", new File(Utils.getRealFilePath(
										CyAddActivity.this, uri)));
							}
							map.put("phone", tel.getText().toString().trim());
							map.put("tel", phone.getText().toString().trim());
							map.put("contact", commer.getText().toString().trim());
							map.put("address", address.getText().toString().trim());
							map.put("end_date", guoqitime.getText().toString());
						}
						// method is "cars/add" or "cars/update", as chosen in onClick; the reply
						// string is parsed on mHandler below.
						RESULT = Utils.post(method, map,  filemap);

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (RESULT != null && RESULT.length() > 0) {
									try {
										JSONObject jsonObject = new JSONObject(
												RESULT);
										if (jsonObject.getString("code").equals(
												"1")) {
											// On code "1" the toast matches the mode and the
											// screen closes; any other code shows a generic
											// failure.
											if (ischange) {
												Toast.makeText(
														CyAddActivity.this,
														"修改车源专线成功！",
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(
														CyAddActivity.this,
														"新增车源专线成功！",
														Toast.LENGTH_SHORT).show();
											}
											CyAddActivity.this.finish();
										} else {
											Toast.makeText(CyAddActivity.this,
													"操作失败！",
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"未获取到数据！",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (SocketTimeoutException e) {
						showToast("连接超时！");
					} catch (UnknownHostException e) {
						showToast("网络已经断开！");
					} catch (IOException e) {
						showToast("数据异常！");
					} finally {
						// Runs whether the post succeeded or threw, so the dialog is closed on
						// every path that reaches it.
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}
				}
			}.start();

		}

	}


	// 选择事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Start and destination differ only in Disc; with an empty or missing region list the
		// wheels stay hidden.
		case R.id.startbtn:
			disclist = AppApplication.getDisclist();
			Disc = 1;
			if (disclist != null && disclist.size() > 0) {
				// The listeners must be in place before setUpData moves the wheels, so the cascade
				// updates names and codes.
				setUpListener();
				setUpData();
				framelayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "未获取到地区！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mddbtn:
			disclist = AppApplication.getDisclist();
			Disc = 2;
			if (disclist != null && disclist.size() > 0) {
				setUpListener();
				setUpData();
				framelayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "未获取到地区！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.canclebtn:
			framelayout.setVisibility(View.GONE);
			// Both saved codes are restored, which covers whichever side the wheels had open.
			mCurrentZipCode1 = mSavedZipCode1;
			mCurrentZipCode2 = mSavedZipCode2;
			break;
		case R.id.surebtn:
			framelayout.setVisibility(View.GONE);
			// The label joins the three names with no separator; a city without districts adds an
			// empty district name.
			if (Disc == 1) {
				startbtn.setText(mCurrentProviceName1 + mCurrentCityName1
						+ mCurrentDistrictName1);
			} else {
				mddbtn
						.setText(mCurrentProviceName2 + mCurrentCityName2
								+ mCurrentDistrictName2);
			}
			break;
		case R.id.choosetype:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.logo);
			builder.setTitle("选择车辆类型");
			// 指定下拉列表的显示数据
			// 设置一个下拉的列表选择项
			builder.setItems(Global.carstype, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					choosetype.setText(Global.carstype[which]);
					cartype_temp = which + 1;
				}
			});
			builder.show();
			break;
		case R.id.sendbtn:
			if (ischange) {
				thread("cars/update");
			} else {
				thread("cars/add");
			}
			break;

		default:
			break;
		}
	}

	// 下面是城市选择 starts------------------------------------------------------
	/**
	 * 设置监听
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
	 * 设置数据
	 */
	private void setUpData() {
		// Cancel puts these back, so only sure keeps what the wheels chose. The labels change
		// only on sure.
		mSavedZipCode1 = mCurrentZipCode1;
		// initProvinceDatas rebuilds the maps, and then updateCities cascades into updateAreas,
		// which sets the current code for the open side.
		mSavedZipCode2 = mCurrentZipCode2;
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
	}
 
	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Reads the province index and records that province's name for the side selected by Disc.
		int pCurrent = mViewProvince.getCurrentItem();
		String[] cities;
		if (Disc == 1) {
			mCurrentProviceName1 = mProvinceDatas[pCurrent];
			cities = mCitisDatasMap.get(mCurrentProviceName1);
		} else {
			mCurrentProviceName2 = mProvinceDatas[pCurrent];
			cities = mCitisDatasMap.get(mCurrentProviceName2);
		}

		// A single blank entry keeps the city wheel from being empty.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resetting to the first city makes updateAreas recompute the district and code from the
		// new province.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// The city index picks a name from the current province's city array; that name plus the
		// province name is the district key.
		int pCurrent = mViewCity.getCurrentItem();
		String[] areas;
		if (Disc == 1) {
			mCurrentCityName1 = mCitisDatasMap.get(mCurrentProviceName1)[pCurrent];
			areas = mDistrictDatasMap.get(mCurrentProviceName1 + mCurrentCityName1);
		} else {
			mCurrentCityName2 = mCitisDatasMap.get(mCurrentProviceName2)[pCurrent];
			areas = mDistrictDatasMap.get(mCurrentProviceName2 + mCurrentCityName2);
		}
		// A city without districts shows one blank row; the code lookup then uses an empty
		// district name and normally finds no code, so validation asks for the region again.
		if (areas == null || areas.length == 0) {
			areas = new String[] { "" };
		}
		mViewDistrict
				.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
		if (Disc == 1) {
			int tCurrent = mViewDistrict.getCurrentItem();
			mCurrentDistrictName1 = areas[tCurrent];
			// Sets the sent code from the first district, so a pick is valid even if the district
			// wheel is never moved.
			mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName1 + mCurrentCityName1 + mCurrentDistrictName1);
		} else {
			int tCurrent = mViewDistrict.getCurrentItem();
			mCurrentDistrictName2 = areas[tCurrent];
			mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentProviceName2 + mCurrentCityName2 + mCurrentDistrictName2);
		}
	}

	/**
	 * Walks provinces, cities and districts in order, filling the name arrays and the three lookup
	 * maps; any error is printed and the wheels use whatever was built.
	 */
	private void initProvinceDatas() {
		try {
			if (disclist != null && disclist.size() > 0) {
				if (Disc == 1) {
					// Starts the open side on the first province's name until updateCities reads
					// the wheel.
					mCurrentProviceName1 = disclist.get(0).getPname();// 当前省的名称
				} else {
					mCurrentProviceName2 = disclist.get(0).getPname();// 当前省的名称
				}
				mProvinceDatas = new String[disclist.size()];
				for (int i = 0; i < disclist.size(); i++) {
					// 遍历所有省的数据
					mProvinceDatas[i] = disclist.get(i).getPname();
					List<Citys> cityLists = disclist.get(i).getPlist();
					// Each province's city array has one name per listed city; an empty list
					// becomes one blank city below.
					String[] cityNames = new String[cityLists.size()];
					for (int j = 0; j < cityLists.size(); j++) {
						// 遍历省下面的所有市的数据
						cityNames[j] = cityLists.get(j).getCname();
						List<Town> districtList = cityLists.get(j).getClist();
						String[] distrinctNameArray = new String[districtList
								.size()];
						Town[] distrinctArray = new Town[districtList.size()];
						for (int k = 0; k < districtList.size(); k++) {
							// 遍历市下面所有区/县的数据
							Town districtModel = new Town(districtList.get(k)
									.getName(), districtList.get(k).getCode());
							// Codes are keyed by province, city and district name together, so a
							// district name repeated under another city keeps its own code.
							mZipcodeDatasMap.put(disclist.get(i).getPname() + cityNames[j]
									+ districtList.get(k).getName(), districtList.get(k).getCode());
							distrinctArray[k] = districtModel;
							distrinctNameArray[k] = districtModel.getName();
						}
						// Districts are keyed by province and city name, so a city name repeated
						// under another province keeps its own districts. Cities are keyed by
						// province name; a province without cities gets one blank city.
						mDistrictDatasMap.put(disclist.get(i).getPname() + cityNames[j],
								distrinctNameArray);
					}
					mCitisDatasMap.put(disclist.get(i).getPname(),
							cityNames.length > 0 ? cityNames : new String[] { "" });
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滑轮改变时
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The wheels are told apart by identity: a province change rebuilds cities and districts,
		// and a city change rebuilds districts.
		if (wheel == mViewProvince) {
			// 滚动省的时候更新市和县
			updateCities();
		} else if (wheel == mViewCity) {
			// 滚动市的时候更新县
			updateAreas();

		} else if (wheel == mViewDistrict) {
			// 判断当前是滚动到的省或市或县
			if (Disc == 1) {
				// newValue indexes the district array of the city chosen last for this side; a city
				// with none shows one blank entry (see updateAreas()).
				String[] areas = mDistrictDatasMap.get(mCurrentProviceName1 + mCurrentCityName1);
				mCurrentDistrictName1 = areas != null && areas.length > 0 ? areas[newValue] : "";
				mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName1 + mCurrentCityName1 + mCurrentDistrictName1);
			} else {
				String[] areas = mDistrictDatasMap.get(mCurrentProviceName2 + mCurrentCityName2);
				mCurrentDistrictName2 = areas != null && areas.length > 0 ? areas[newValue] : "";
				mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentProviceName2 + mCurrentCityName2 + mCurrentDistrictName2);
			}

		}
	}

	// 下面是城市选择 ends------------------------------------------------------
	 
	private void changeHeadIcon() {
		// Item 0 opens the gallery and item 1 opens the camera; the camera needs mounted storage
		// to write the capture.
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式在items数组里面定义了选择哪个,然后做相应的操作!
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
						} else {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								tempFile = new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME);
								// This local uri is separate from the field, which is set only
								// when the capture result arrives.
								Uri uri = Uri.fromFile(tempFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								// 照相结果
								startActivityForResult(intent,
										PHOTO_REQUEST_CAREMA);
							} else {
								Toast.makeText(CyAddActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();  
							}
						}
					}
				}).create();
		dlg.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery and camera results both go to crop, and the crop result goes to savepic,
		// which replaces uri with the saved file.
		super.onActivityResult(requestCode, resultCode, data);
		// With a null result, as when the picker is backed out of, or a cancelled camera, uri keeps
		// its earlier value and nothing happens.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				uri = data.getData();
				Log.e("图片路径？？", "" + data.getData());
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
			// 从相机返回的数据
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The capture was written to tempFile through EXTRA_OUTPUT, so its uri is rebuilt
				// from that file.
				uri = Uri.fromFile(tempFile);
				crop(uri);
			} else {
				Toast.makeText(CyAddActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回的数据
			if (data != null) {
				savepic(data);
			}
		}

	}

	/**
	 * Writes the cropped bitmap as a JPEG under /sdcard/Fengyun, points uri at it for upload and
	 * shows it; without mounted storage it stops before saving.
	 */
	@SuppressLint("SdCardPath") private void savepic(Intent data) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("TestFile",
					"SD card is not avaiable/writeable right now.");
			Toast.makeText(this, "请安装内存卡！", 1000).show();
			return;
		}
		DateFormat df = new DateFormat();
		// 设置名字
		String name = df.format("yyyyMMdd_hhmmss", Calendar
				.getInstance(Locale.CHINA))
				+ ".jpg";
		Toast.makeText(this, name, Toast.LENGTH_LONG).show();
		// The cropped bitmap arrives in the "data" extra because crop asks for return-data.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		FileOutputStream b = null;
		File file = new File("/sdcard/Fengyun/");
		file.mkdirs();// 创建文件夹
		String fileName = "/sdcard/Fengyun/" + name;
		// uri points at the target path before the write, so a failed write still leaves it set.
		uri = Uri.parse(fileName);
		try {
			// Quality 100 is the highest JPEG quality that compress accepts.
			b = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flushing and closing happen only when the stream was opened.
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			headIcon.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}

	/*
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the crop activity for a square 250 by 250 JPEG without face detection, returned as
		// a bitmap in the result intent.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

}
