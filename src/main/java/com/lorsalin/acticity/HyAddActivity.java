/*
 * Runs a form for creating or editing a cargo listing and sends it to the server. The form holds
 * start and destination regions, weight, volume, goods name, address, expiry date, two phone
 * numbers, contact, goods type and an optional picture. When the launching intent carries
 * "ischange" and an "id", the screen first requests "goods/get" to fill the fields, and the send
 * button then posts "goods/update" instead of "goods/add". Both regions are picked on one set of
 * three linked wheels built from AppApplication.getDisclist(), and Disc decides which group of
 * name and code fields the wheels write to. Network calls run on plain threads and hand their
 * result back through mHandler in the shared RESULT field. The picture flow goes from gallery or
 * camera, through the system crop activity, to a saved file whose Uri is uploaded on send.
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
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener types so that one onClick can dispatch every button by view id and
 * onChanged can receive scroll events from all three region wheels.
 */
public class HyAddActivity extends MyActivity implements View.OnClickListener,
		OnWheelChangedListener {
	/**
	 * Province, city and district wheels, shared by the start and destination pickers.
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button canclebtn, surebtn, sendbtn, choosetype, startbtn, mddbtn;
	private EditText weight, clong, goodsname, address, guoqitime, tel, phone,
			commer;
	/**
	 * Region tree of provinces, then cities, then towns, fetched again from AppApplication each
	 * time a picker button is pressed.
	 */
	ArrayList<Province> disclist;
	/**
	 * Province names in the same order as disclist, so a province wheel index maps straight to a
	 * name.
	 */
	protected String[] mProvinceDatas;
	private FrameLayout framelayout;
	/**
	 * Set to 1 by the start button and 2 by the destination button; every check below treats any
	 * value other than 1 as the destination.
	 */
	int Disc;
	/**
	 * Index into Global.goodstype. Validation reads 0 as "not chosen", so the first entry of that
	 * list can never be submitted.
	 */
	private int goodstype_temp = 0;
	// 初始化起始时间
	private String initStartDateTime = "";
	/**
	 * Copied from AppApplication once in initView and sent only with the "goods/get" request.
	 */
	private String lontitude, latitude;
	/**
	 * True in edit mode; it selects the button label, the request path and the success message.
	 */
	boolean ischange;
	private Carxian goods;
	private String hyid;
	// 省-市的数据
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	// 省市-区/县的数据
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	// 省市区/县-编码
	public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	// 当前省的名称
	public String mCurrentProviceName1 = "";
	/**
	 * Fields ending in 1 belong to the start region and fields ending in 2 to the destination; the
	 * same wheels fill either group depending on Disc.
	 */
	public String mCurrentProviceName2 = "";
	// 当前市的名称
	public String mCurrentCityName1 = "";
	public String mCurrentCityName2 = "";
	// 当前区的名称
	public String mCurrentDistrictName1 = "";
	public String mCurrentDistrictName2 = "";
	// 当前地区的编码
	public String mCurrentZipCode1 = "";
	/**
	 * An empty or null code means the region has not been chosen, and submit validation blocks on
	 * it.
	 */
	public String mCurrentZipCode2 = "";
	// 打开滚轮前的编码，取消时还原
	private String mSavedZipCode1, mSavedZipCode2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, because every findViewById there looks views up
		// in it.
		setContentView(R.layout.hy_send_layout);
		initView();
	}

	/**
	 * Binds the views, installs the listeners and, in edit mode, starts the fetch of the existing
	 * record before the picture view and theme are set up.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initView() {
		framelayout = (FrameLayout) findViewById(R.id.distlay);

		mViewProvince = (WheelView) findViewById(R.id.province);
		mViewCity = (WheelView) findViewById(R.id.city);
		mViewDistrict = (WheelView) findViewById(R.id.country);

		canclebtn = (Button) findViewById(R.id.canclebtn);
		surebtn = (Button) findViewById(R.id.surebtn);
		sendbtn = (Button) findViewById(R.id.sendbtn);
		choosetype = (Button) findViewById(R.id.goodstype);
		startbtn = (Button) findViewById(R.id.startbtn);
		mddbtn = (Button) findViewById(R.id.mddbtn);

		weight = (EditText) findViewById(R.id.weight);
		clong = (EditText) findViewById(R.id.clong);
		goodsname = (EditText) findViewById(R.id.goodsname);
		address = (EditText) findViewById(R.id.address);
		guoqitime = (EditText) findViewById(R.id.guoqitime);
		tel = (EditText) findViewById(R.id.tel);
		phone = (EditText) findViewById(R.id.phone);
		commer = (EditText) findViewById(R.id.commer);

		// Builds the date picker's initial value, which shows year, month and day with Chinese
		// unit characters.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		initStartDateTime = formatter.format(curDate);

		guoqitime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						HyAddActivity.this, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(guoqitime);
			}
		});
		choosetype.setOnClickListener(this);
		startbtn.setOnClickListener(this);
		mddbtn.setOnClickListener(this);

		canclebtn.setOnClickListener(this);
		surebtn.setOnClickListener(this);

		sendbtn.setOnClickListener(this);

		latitude = AppApplication.latitude;
		lontitude = AppApplication.lontitude;

		ischange = getIntent().getBooleanExtra("ischange", false);
		if (ischange) {
			sendbtn.setText("修改");
			// Extras are known to exist here because the "ischange" flag just read true from them.
			hyid = getIntent().getExtras().getString("id");
			getinfothread("goods/get");
		}

		headIcon = (ImageView) findViewById(R.id.hytakephone_btn);
		headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeHeadIcon();
			}
		});
		changeTheme();
	}

	/**
	 * Picks the default picture by the hour of day. Hours 6 through 17 get defulthead and all
	 * others get ic_launcher, so 6:00 shows defulthead while 18:00 and 5:59 show ic_launcher.
	 */
	private void changeTheme() {
		Calendar c = Calendar.getInstance();
		System.out.println(c.get(Calendar.HOUR_OF_DAY));
		if (c.get(Calendar.HOUR_OF_DAY) < 18 && c.get(Calendar.HOUR_OF_DAY) >= 6) {
			headIcon.setImageResource(R.drawable.defulthead);
		} else {
			headIcon.setImageResource(R.drawable.ic_launcher);
		}
	}

	// 在主线程中提示
	private void showToast(final String text) {
		// Used from the worker threads' catch blocks, so the toast is posted through mHandler
		// rather than shown directly.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(HyAddActivity.this, text, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Requests one listing by hyid together with the current coordinates. On code "1" it parses
	 * the response into a Carxian and copies every field into the form. Any other code leaves the
	 * form unchanged and shows no message.
	 */
	private void getinfothread(final String method) {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", hyid);
					map.put("latitude", latitude);
					map.put("longitude", lontitude);
					Set<Map.Entry<String, String>> set = map.entrySet();
					// The response goes into the shared RESULT field and is read back inside the
					// posted runnable below.
					RESULT = Global.PostLists(set, method);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(RESULT);
									String resultcode = jsonObject
											.getString("code");
									// The code is compared as a string, so a JSON value of "1" and
									// a value of 1 both pass through getString as "1".
									if (resultcode.equals("1")) {// 成功
										goods = new Carxian().getcar(RESULT);
										startbtn.setText(goods.getStartfrom());
										mddbtn.setText(goods.getDestination());
										weight.setText(goods.getCweight());
										clong.setText(goods.getClong());
										goodsname.setText(goods.getCname());
										address.setText(goods.getAddress());
										guoqitime.setText(goods.getEnd_date());
										tel.setText(goods.getPhone());
										phone.setText(goods.getTel());
										commer.setText(goods.getContact());
										// Restoring both region codes lets an unchanged listing
										// pass the region checks without reopening the picker.
										mCurrentZipCode1 = goods
												.getStartfrom_code();
										mCurrentZipCode2 = goods
												.getDestination_code();
										// The stored ctype is parsed as the goods type index, so
										// the label comes from the same Global.goodstype array the
										// type dialog uses.
										goodstype_temp = Integer.valueOf(goods
												.getCtype());
										choosetype
												.setText(Global.goodstype[goodstype_temp]);
										// The picture URL is the upload base from
										// Global.getUpload() with the listing's logo file name
										// appended.
										imageLoader.displayImage(
												Global.getUpload()
														+ goods.getLogo_file(),
												headIcon, options);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"未获取到数据！", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				} catch (SocketTimeoutException e) {
					showToast("连接超时！");
				} catch (UnknownHostException e) {
					showToast("网络已经断开！");
				} catch (IOException e) {
					showToast("数据异常！");
				}
			}
		}.start();
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void regback(View v) {
		this.finish();
	}

	/**
	 * Validates the form in a fixed order and shows a toast only for the first failure. For
	 * example, with both the start region and the weight missing, only "请选择出发地" appears. Once
	 * every check passes it posts the form and picture to the given path on a worker thread.
	 */
	private void thread(final String method) {
		final UserEntity userEntity = (UserEntity) readEntity(this,
				"UserEntity");
		// Without a stored UserEntity, it opens the login screen and returns, leaving the form as
		// filled.
		if (userEntity == null) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			return;
		}
		if (TextUtils.isEmpty(mCurrentZipCode1)) {
			Toast.makeText(HyAddActivity.this, "请选择出发地！", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(mCurrentZipCode2)) {
			Toast.makeText(HyAddActivity.this, "请选择目的地！", Toast.LENGTH_SHORT)
					.show();
		} else if (weight.getText().toString().length() == 0) {
			Toast.makeText(HyAddActivity.this, "请填写载重！", Toast.LENGTH_SHORT)
					.show();
		} else if (clong.getText().toString().length() == 0) {
			Toast.makeText(HyAddActivity.this, "请填写体积！", Toast.LENGTH_SHORT)
					.show();
		} else if (!AppApplication.isMobile(tel.getText().toString())
				|| tel.getText().toString().length() == 0) {
			Toast.makeText(HyAddActivity.this, "请输入正确手机号！", Toast.LENGTH_SHORT)
					.show();

		} else if (commer.getText().toString().length() == 0) {
			Toast.makeText(HyAddActivity.this, "输入联系人！", Toast.LENGTH_SHORT)
					.show();
		} else if (guoqitime.getText().toString().length() == 0) {
			Toast.makeText(HyAddActivity.this, "请选择有效时间！", Toast.LENGTH_SHORT)
					.show();
		} else if (goodstype_temp == 0) {
			Toast.makeText(HyAddActivity.this, "请选择货物类型！", Toast.LENGTH_SHORT)
					.show();
		} else if (goodsname.getText().toString().length() == 0) {
			Toast.makeText(HyAddActivity.this, "请填写货物名称！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The dialog can be cancelled by the user, but cancelling does not stop the worker
			// thread or its request.
			progressDialog = ProgressDialog.show(HyAddActivity.this, "",
					"加载...", true, true);
			progressDialog.setCancelable(true);
			// Records a Baidu Mobile Stats duration event "line hy"/"add" with duration 100 on
			// each submit that passes validation, in both add and edit mode.
			StatService.onEventDuration(this, "line hy", "add", 100);
			new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						HashMap<String, File> filemap = new HashMap<String, File>();
						// The edit branch differs from the add branch only by the extra "id" key;
						// the other keys and values are built the same way.
						if (ischange) {
							map.put("id", hyid);
							map.put("access_token",
									userEntity.getAccess_token());
							map.put("cname", goodsname.getText().toString()
									.trim());
							map.put("startfrom", mCurrentZipCode1);
							map.put("destination", mCurrentZipCode2);
							map.put("ctype", "" + goodstype_temp);
							map.put("cweight", weight.getText().toString()
									.trim());
							map.put("clong", clong.getText().toString().trim());
							// The picture is attached only when uri has been set. Its path is
							// resolved through Utils.getRealFilePath, and with no picture the file
							// map stays empty.
							if (uri != null) {
								filemap.put("uploadfile", new File(Utils
										.getRealFilePath(HyAddActivity.this,
												uri)));
							}
							// The tel field's text is sent under "phone" and the phone field's
							// text under "tel". This mirrors how getinfothread fills them, so an
							// unchanged edit sends back the same values.
							map.put("phone", tel.getText().toString().trim());
							map.put("tel", phone.getText().toString().trim());
							map.put("contact", commer.getText().toString()
									.trim());
							map.put("address", address.getText().toString()
									.trim());
							// Sent untrimmed, in whatever form the date picker or the loaded
							// record left in the field.
							map.put("end_date", guoqitime.getText().toString());
						} else {
							map.put("access_token",
									userEntity.getAccess_token());
							map.put("cname", goodsname.getText().toString()
									.trim());
							map.put("startfrom", mCurrentZipCode1);
							map.put("destination", mCurrentZipCode2);
							map.put("ctype", "" + goodstype_temp);
							map.put("cweight", weight.getText().toString()
									.trim());
							map.put("clong", clong.getText().toString().trim());
							if (uri != null) {
								filemap.put("uploadfile", new File(Utils
										.getRealFilePath(HyAddActivity.this,
												uri)));
							}

							map.put("phone", tel.getText().toString().trim());
							map.put("tel", phone.getText().toString().trim());
							map.put("contact", commer.getText().toString()
									.trim());
							map.put("address", address.getText().toString()
									.trim());
							map.put("end_date", guoqitime.getText().toString());
						}
						// Posts the text fields and any file together to the given path; the reply
						// is handled on mHandler.
						RESULT = Utils.post(method, map, filemap);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (RESULT != null && RESULT.length() > 0) {
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(RESULT);
										String resultcode = jsonObject
												.getString("code");
										// On code "1" the screen shows the add or edit message and
										// closes. Any other code shows the server's "msg" text
										// instead.
										if (resultcode.equals("1")) {// 成功
											if (ischange) {
												Toast.makeText(
														HyAddActivity.this,
														"修改货源专线成功！",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														HyAddActivity.this,
														"新增货源专线成功！",
														Toast.LENGTH_SHORT)
														.show();
											}
											HyAddActivity.this.finish();
										} else {
											Toast.makeText(
													HyAddActivity.this,
													jsonObject
															.getString("msg"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"无法连接服务器！", Toast.LENGTH_SHORT)
											.show();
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
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The start and destination cases differ only in Disc; the wheels open only when the
		// region list is non-empty.
		case R.id.startbtn:
			disclist = AppApplication.getDisclist();
			Disc = 1;
			if (disclist != null && disclist.size() > 0) {
				setUpListener();
				setUpData();
				framelayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(HyAddActivity.this, "未获取到地区！", Toast.LENGTH_SHORT)
						.show();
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
				Toast.makeText(HyAddActivity.this, "未获取到地区！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Cancel hides the picker and puts back the codes from before it opened; the labels change
		// only on sure.
		case R.id.canclebtn:
			framelayout.setVisibility(View.GONE);
			mCurrentZipCode1 = mSavedZipCode1;
			mCurrentZipCode2 = mSavedZipCode2;
			break;
		// Only the visible label is updated here. The matching code was already set while the
		// wheels turned.
		case R.id.surebtn:
			framelayout.setVisibility(View.GONE);

			if (Disc == 1) {
				startbtn.setText(mCurrentProviceName1 + mCurrentCityName1
						+ mCurrentDistrictName1);
			} else {
				mddbtn.setText(mCurrentProviceName2 + mCurrentCityName2
						+ mCurrentDistrictName2);
			}
			break;
		// The request path follows the mode: "goods/update" when editing and "goods/add" when
		// creating.
		case R.id.sendbtn:
			if (ischange) {
				thread("goods/update");
			} else {
				thread("goods/add");
			}
			break;
		case R.id.goodstype:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("选择货物类型");
			// The tapped position is stored directly as goodstype_temp, so tapping the first item
			// sets 0 and fails validation.
			builder.setItems(Global.goodstype, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					choosetype.setText(Global.goodstype[which]);
					goodstype_temp = which;
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Registers this activity as the change listener on all three wheels.
	 */
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * Saves both codes first so that cancel can restore them. The later updateCities call
	 * overwrites the current code with the wheels' initial position as soon as the picker opens.
	 */
	private void setUpData() {
		mSavedZipCode1 = mCurrentZipCode1;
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
	 * Reads the province index, looks up that province's cities and falls back to one blank city
	 * when none are found. It then resets the city wheel to its first item and calls updateAreas,
	 * so changing province always resets the city and district too.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();

		String[] cities;

		if (Disc == 1) {
			mCurrentProviceName1 = mProvinceDatas[pCurrent];
			cities = mCitisDatasMap.get(mCurrentProviceName1);
		} else {
			mCurrentProviceName2 = mProvinceDatas[pCurrent];
			cities = mCitisDatasMap.get(mCurrentProviceName2);
		}
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * Takes the city at the city wheel's index and looks up its districts by the province+city
	 * key, falling back to one blank entry. It resets the district wheel to 0 and sets the
	 * district name and code from that first entry. A lookup can return null, which submit
	 * validation treats like an empty code.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();

		String[] areas;
		if (Disc == 1) {
			mCurrentCityName1 = mCitisDatasMap.get(mCurrentProviceName1)[pCurrent];
			areas = mDistrictDatasMap.get(mCurrentProviceName1 + mCurrentCityName1);
		} else {
			mCurrentCityName2 = mCitisDatasMap.get(mCurrentProviceName2)[pCurrent];
			areas = mDistrictDatasMap.get(mCurrentProviceName2 + mCurrentCityName2);
		}

		if (areas == null || areas.length == 0) {
			areas = new String[] { "" };
		}

		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
		if (Disc == 1) {
			int tCurrent1 = mViewDistrict.getCurrentItem();
			mCurrentDistrictName1 = areas[tCurrent1];
			// Codes are looked up by province, city and district name together, so a district
			// name repeated under another city keeps its own code.
			mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName1 + mCurrentCityName1 + mCurrentDistrictName1);
		} else {
			int tCurrent2 = mViewDistrict.getCurrentItem();
			mCurrentDistrictName2 = areas[tCurrent2];
			mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentProviceName2 + mCurrentCityName2 + mCurrentDistrictName2);
		}
	}

	// 解析省市区数据
	private void initProvinceDatas() {

		// Builds all three lookup maps from disclist. Province "A", city "B" and town "C" give
		// mCitisDatasMap "A"→[…"B"…], mDistrictDatasMap "AB"→[…"C"…] and mZipcodeDatasMap
		// "ABC"→code. The maps are fields and are not cleared, so each rebuild overwrites entries
		// by key. A Throwable during the build is only printed and can leave the maps partly
		// filled.
		try {
			if (disclist != null && disclist.size() > 0) {
				// Presets the current province to the first in the list, matching the province
				// wheel's first item.
				if (Disc == 1) {
					mCurrentProviceName1 = disclist.get(0).getPname();
				} else {
					mCurrentProviceName2 = disclist.get(0).getPname();
				}
				// 所有省
				mProvinceDatas = new String[disclist.size()];
				for (int i = 0; i < disclist.size(); i++) {

					// 遍历所有省的数据
					mProvinceDatas[i] = disclist.get(i).getPname();
					List<Citys> cityLists = disclist.get(i).getPlist();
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
							// /区/县对于的编码，保存到mZipcodeDatasMap
							mZipcodeDatasMap.put(disclist.get(i).getPname() + cityNames[j]
									+ districtList.get(k).getName(), districtList.get(k).getCode());
							distrinctArray[k] = districtModel;
							distrinctNameArray[k] = districtModel.getName();
						}
						// /省市-区/县的数据，保存到mDistrictDatasMap
						mDistrictDatasMap.put(disclist.get(i).getPname() + cityNames[j], distrinctNameArray);
					}
					// 省-市的数据，保存到mCitisDatasMap. A province without cities gets one blank city.
					mCitisDatasMap.put(disclist.get(i).getPname(),
							cityNames.length > 0 ? cityNames : new String[] { "" });
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A province change cascades through updateCities and a city change through updateAreas. A
	 * district change recomputes only that district's name and code from newValue.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			if (Disc == 1) {
				String[] areas = mDistrictDatasMap.get(mCurrentProviceName1 + mCurrentCityName1);
				// An empty or missing district list gives an empty name, so the code lookup key
				// ends with the city name.
				mCurrentDistrictName1 = areas != null && areas.length > 0 ? areas[newValue] : "";
				mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName1 + mCurrentCityName1 + mCurrentDistrictName1);
			} else {
				String[] areas = mDistrictDatasMap.get(mCurrentProviceName2 + mCurrentCityName2);
				mCurrentDistrictName2 = areas != null && areas.length > 0 ? areas[newValue] : "";
				mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentProviceName2 + mCurrentCityName2 + mCurrentDistrictName2);
			}
		}
	}

	// /////////////////////////图片
	private ImageView headIcon;
	/**
	 * Camera output file with a fixed name at the external storage root, reused on each capture
	 * and read back after the camera returns.
	 */
	private File tempFile;
	/**
	 * Request codes that tell onActivityResult which step produced the result.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	// 头像更换
	private void changeHeadIcon() {
		// Index 0 opens the gallery and index 1 the camera.
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {// 从相册
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent,
									PHOTO_REQUEST_GALLERY);
						} else {// 拍照
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera is launched only when external storage is mounted,
							// because its output goes to tempFile there.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								tempFile = new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME);
								Uri uri = Uri.fromFile(tempFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent,
										PHOTO_REQUEST_CAREMA);
							} else {
								Toast.makeText(HyAddActivity.this, "未找到存储卡，无法存储照片！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * Picture to upload on send. It is set by a gallery pick, by a camera result and finally by
	 * savepic; it stays null until one of them runs.
	 */
	Uri uri;

	// 处理选图、拍照和裁剪的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery branch needs only non-null data. The camera branch needs RESULT_OK, and the
		// crop branch needs only non-null data.
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 从相册
			if (data != null) {
				uri = data.getData();
				Log.e("图片路径？？", data.getData() + "");
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {// 拍照，取消时不处理
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				uri = Uri.fromFile(tempFile);
				crop(uri);
			} else {
				Toast.makeText(HyAddActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {// 如果有结果
			if (data != null) {
				savepic(data);
			}
		}
	}

	/**
	 * Writes the cropped bitmap as a JPEG under /sdcard/Fengyun/, shows it in headIcon and points
	 * uri at the new file.
	 */
	@SuppressLint("SdCardPath")
	private void savepic(Intent data) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("TestFile",
					"SD card is not avaiable/writeable right now.");
			Toast.makeText(this, "请安装内存卡！", Toast.LENGTH_SHORT).show();
			return;
		}

		// The "hh" pattern is the 12-hour hour, so a save at 14:05:09 produces a name ending in
		// "_020509.jpg".
		String saveimp = DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".jpg";
		Toast.makeText(HyAddActivity.this, saveimp, Toast.LENGTH_LONG).show();

		// The crop intent asks for return-data, so the cropped image arrives as a Bitmap in the
		// "data" extra.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		FileOutputStream fOut = null;
		File file = new File("/sdcard/Fengyun/");
		file.mkdirs();
		String fileName = "/sdcard/Fengyun/" + saveimp;
		// uri is built from the plain file path, and the send step later resolves it through
		// Utils.getRealFilePath.
		uri = Uri.parse(fileName);
		try {
			fOut = new FileOutputStream(fileName);
			// Compresses at quality 100, the top of the 0 to 100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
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

	// 裁剪头像
	private void crop(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 250×250 pixels and
		// returned inline. The result comes back with PHOTO_REQUEST_CUT and goes to savepic.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);// 输出X方向的像素
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
