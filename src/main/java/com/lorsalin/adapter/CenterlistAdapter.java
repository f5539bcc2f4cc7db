/*
 * Backs a list of Center rows, drawing each row's title, route, date, contacts and logo by display
 * type, and routing both row buttons to one click handler. The constructor reads the saved user
 * entity for an access token, and a null token sends any button tap to the login screen. A tap
 * posts a delete to a server method, opens an edit screen, or logs a contact and then dials.
 * Requests run on new threads and report back through the supplied Handler, which must belong to
 * the main thread because the posted code shows toasts, starts activities and edits the list.
 */
package com.lorsalin.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmelio.R;
import com.lorsalin.acticity.CyAddActivity;
import com.lorsalin.acticity.HyAddActivity;
import com.lorsalin.acticity.LoginActivity;
import com.lorsalin.acticity.MyActivity;
import com.lorsalin.acticity.ZxAddActivity;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Center;
import com.lorsalin.entity.UserEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterlistAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Rows shown, in display order; thread() removes an entry from it when a delete succeeds.
	 */
	public ArrayList<Center> list;
	private Context context = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Worker threads post their results through this handler, and those results touch views and
	 * the list, so it has to run on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Set from the tapped row in onClick and overwritten by each later tap.
	 */
	private String id, fromid;
	/**
	 * Display type from the constructor, 1 to 6 as its doc describes; it picks the row title in
	 * getView and the button actions in onClick.
	 */
	private int type;
	/**
	 * Null means no saved login, and onClick then makes no request.
	 */
	private String access_token = "";
	private String telphone;
	Object object;
	UserEntity userEntity;
	int index;
	/**
	 * When true, the left button removes a favourite through mycenter/fav_delete for every type
	 * instead of deleting the record itself.
	 */
	boolean isfav;
	private LayoutInflater inflater;

	// 载入图片
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 初始化加载方法 type 1~3：右侧按钮用于修改专线/车源/货源；4~6：右侧按钮用于拨打电话
	 * 
	 * @param context
	 * @param list
	 */

	public CenterlistAdapter(Context context, ArrayList<Center> list, int type,
			Handler mHandler, boolean isfav) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.mHandler = mHandler;
		this.isfav = isfav;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The placeholder drawable is used while loading, for an empty URI and on failure; images
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defultimage)
				.showImageForEmptyUri(R.drawable.defultimage)
				.showImageOnFail(R.drawable.defultimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// A null list becomes an empty one, so getCount and getView never meet null.
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Center>();
		}
		// The entity is read from storage under the key UserEntity; without one, access_token
		// stays null.
		object = new MyActivity().readEntity(context, "UserEntity");
		if (object == null) {
			access_token = null;
		} else {
			userEntity = (UserEntity) object;
			access_token = userEntity.getAccess_token();
		}
		inflater = LayoutInflater.from(context);
		index = 0;
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {
		// Records the requested position in index and returns that position, not the Center
		// object.
		index = position;
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CentercarView holder;
		// View-holder reuse: a newly inflated row keeps its child views in its tag, so a recycled
		// row skips findViewById.
		if (convertView == null) {
			holder = new CentercarView();
			convertView = inflater.inflate(R.layout.adapter_center, null);
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.delbtn = (Button) convertView.findViewById(R.id.delbtn);
			holder.callbtn = (Button) convertView.findViewById(R.id.telbtn);
			holder.cartitle = (TextView) convertView.findViewById(R.id.carnumer);
			holder.carhead = (ImageView) convertView.findViewById(R.id.carhead);
			convertView.setTag(holder);
		} else {
			holder = (CentercarView) convertView.getTag();
		}

		// Each button gets the row position as an Integer tag, which onClick uses to find the
		// Center. This runs on every bind because recycled views change positions.
		holder.delbtn.setTag(position);
		holder.callbtn.setTag(position);
		holder.delbtn.setOnClickListener(this);
		holder.callbtn.setOnClickListener(this);

		// Types 1 and 4 title the row with the company, 2 and 5 with a plate number, 3 and 6 with
		// a cargo name. Types 4 to 6 also relabel the right button for calling. Any other type
		// leaves the texts as the layout or the recycled row had them.
		if (type == 1) {
			holder.cartitle.setText("公司名称：" + list.get(position).getCompany());
			holder.t1.setText("*" + list.get(position).getStartfrom() + " -> "
					+ list.get(position).getDestination());
			holder.t2.setText("发布时间：" + list.get(position).getCreate_date());
			holder.t3.setText("联系人：" + list.get(position).getContact());
			holder.t4.setText("联系手机：" + list.get(position).getPhone());
			holder.t5.setText("联系电话：" + list.get(position).getTel());
		} else if (type == 2) {
			holder.cartitle.setText("车牌号：" + list.get(position).getCname());
			holder.t1.setText("*" + list.get(position).getStartfrom() + " -> "
					+ list.get(position).getDestination());
			holder.t2.setText("发布时间：" + list.get(position).getCreate_date());
			holder.t3.setText("联系人：" + list.get(position).getContact());
			holder.t4.setText("联系手机：" + list.get(position).getPhone());
			holder.t5.setText("联系电话：" + list.get(position).getTel());
		} else if (type == 3) {
			holder.cartitle.setText("货物名称：" + list.get(position).getCname());
			holder.t1.setText("*" + list.get(position).getStartfrom() + " -> "
					+ list.get(position).getDestination());
			holder.t2.setText("发布时间：" + list.get(position).getCreate_date());
			holder.t3.setText("联系人：" + list.get(position).getContact());
			holder.t4.setText("联系手机：" + list.get(position).getPhone());
			holder.t5.setText("联系电话：" + list.get(position).getTel());
		} else if (type == 4) {
			holder.cartitle.setText("公司名称：" + list.get(position).getCompany());
			holder.t1.setText("*" + list.get(position).getStartfrom() + " -> "
					+ list.get(position).getDestination());
			holder.t2.setText("发布时间：" + list.get(position).getCreate_date());
			holder.t3.setText("联系人：" + list.get(position).getContact());
			holder.t4.setText("联系手机：" + list.get(position).getPhone());
			holder.t5.setText("联系电话：" + list.get(position).getTel());
			// 按钮用于拨打电话
			holder.callbtn.setText("电\n\n话");
		} else if (type == 5) {
			holder.cartitle.setText("车牌号：" + list.get(position).getCname());
			holder.t1.setText("*" + list.get(position).getStartfrom() + " -> "
					+ list.get(position).getDestination());
			holder.t2.setText("发布时间：" + list.get(position).getCreate_date());
			holder.t3.setText("联系人：" + list.get(position).getContact());
			holder.t4.setText("联系手机：" + list.get(position).getPhone());
			holder.t5.setText("联系电话：" + list.get(position).getTel());
			// 按钮用于拨打电话
			holder.callbtn.setText("电\n\n话");
		} else if (type == 6) {
			holder.cartitle.setText("货物名称：" + list.get(position).getCname());
			holder.t1.setText("*" + list.get(position).getStartfrom() + " -> "
					+ list.get(position).getDestination());
			holder.t2.setText("发布时间：" + list.get(position).getCreate_date());
			holder.t3.setText("联系人：" + list.get(position).getContact());
			holder.t4.setText("联系手机：" + list.get(position).getPhone());
			holder.t5.setText("联系电话：" + list.get(position).getTel());
			// 按钮用于拨打电话
			holder.callbtn.setText("电\n\n话");
		}
		// The logo URL is the upload base from Global followed by the row's logo file name.
		imageLoader.displayImage(Global.getUpload()
				+ list.get(position).getLogo_file(), holder.carhead, options);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only delbtn and callbtn get this listener; their tag is the Integer set in getView.
		int i = (Integer) v.getTag();
		id = list.get(i).getId();
		fromid = list.get(i).getFrom_id();
		telphone = list.get(i).getPhone();
		// With no token, no request is sent: the user sees a toast and the login screen opens.
		if (access_token != null) {
			switch (v.getId()) {
			case R.id.delbtn:
				// Favourite lists always use mycenter/fav_delete. Otherwise types 1, 2 and 3 map
				// to the lines, cars and goods delete methods, and types 4 to 6 do nothing.
				if (isfav) {
					thread(id, access_token, i, "mycenter/fav_delete");
				} else {
					if (type == 1) {
						thread(id, access_token, i, "lines/delete");
					} else if (type == 2) {
						thread(id, access_token, i, "cars/delete");
					} else if (type == 3) {
						thread(id, access_token, i, "goods/delete");
					}
				}
				break;
			case R.id.telbtn:
				// For types 1 to 3 the right button opens the matching add screen in edit mode
				// with the row id. For any other type it logs a contact and dials.
				if (type == 1) {
					// line_type is parsed to an int and passed as flg; a value that is not numeric
					// throws NumberFormatException here.
					int linetype = Integer.valueOf(list.get(i).getLine_type());
					Intent zx = new Intent(context, ZxAddActivity.class);
					zx.putExtra("id", id);
					zx.putExtra("flg", linetype);
					zx.putExtra("ischange", true);
					context.startActivity(zx);
					break;
				} else if (type == 2) {
					Intent cy = new Intent(context, CyAddActivity.class);
					cy.putExtra("id", id);
					cy.putExtra("ischange", true);
					context.startActivity(cy);
					break;
				} else if (type == 3) {
					Intent hy = new Intent(context, HyAddActivity.class);
					hy.putExtra("id", id);
					hy.putExtra("ischange", true);
					context.startActivity(hy);
					break;
				} else {
					Connectthread(id, access_token);
					break;
				}
			}
		} else {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			Intent login = new Intent(context, LoginActivity.class);
			context.startActivity(login);
		}

	}

	// 联系人
	private void Connectthread(final String id, final String token) {
		// Posts id and token to cars/update_contact_times on a new thread. The phone of the tapped
		// row, taken here at click time, is dialled only when the reply's code is "1".
		final String phone = telphone;
		// The request runs off the main thread, and both success and failure are reported through
		// mHandler.
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", id);
					hashMap.put("access_token", token);
					Set<Map.Entry<String, String>> set = hashMap.entrySet();
					final String RESULT = Global.PostLists(set,
							"cars/update_contact_times");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(
											RESULT);
									// A reply that is not JSON or has no code field throws
									// JSONException, which is only printed, so nothing is shown to
									// the user.
									if (jsonObject.getString("code").equals("1")) {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ phone));
										context.startActivity(intent);
										// 百度热点统计一次电话信息
										StatService.onEventDuration(context, "tel", "call", 100L);
									} else {
										Toast.makeText(
												context.getApplicationContext(),
												"暂时无法联系", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
				} catch (Exception e) {
					// Any exception from the request, such as a network error, becomes the same
					// toast on the main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "暂时无法联系", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 启动子线程
	 */
	private void thread(final String id, final String access_token,
			final int index, final String method) {
		// The Center is captured now and removed later by identity, so the right row goes even if
		// positions shift before the reply arrives.
		final Center center = list.get(index);
		// The spinner is shown on the main thread before the request starts, the user can cancel
		// it, and the finally block below dismisses it.
		progressDialog = ProgressDialog.show(context, "", "加载...", true, true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", id);
					hashMap.put("access_token", access_token);
					Set<Map.Entry<String, String>> set = hashMap.entrySet();
					final String RESULT = Global.PostLists(set, method);
					mHandler.post(new Runnable() {
						@Override
						public void run() {

							// A null or empty reply shows a failure toast, code "1" removes the
							// row, and any other code shows the server's msg text.
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(
											RESULT);
									if (jsonObject.getString("code").equals("1")) {
										Toast.makeText(context, "刪除成功！",
												Toast.LENGTH_SHORT).show();
										Log.i("click", index + "");
										// The row's entry, taken at click time, is removed and the
										// list redrawn only when code is "1".
										list.remove(center);
										notifyDataSetChanged();
									} else {
										Toast.makeText(context,
												jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context, "刪除失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// 在主线程中提示
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "刪除操作异常！", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Reached whether the request returned or threw. The isShowing check skips a
					// dialog the user already cancelled.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}.start();
	}
}
