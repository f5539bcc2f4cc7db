/*
 * Renders each car or goods record into a recycled adapter_list row, choosing wording and units by
 * flg, and turns the row's two buttons into server calls. Each button carries its row position as
 * a tag; onClick looks the record up again, needs the token read at construction, and otherwise
 * sends the user to the login screen. Requests run on plain threads, and their replies are handled
 * in Runnables posted to the caller's handler, which should belong to the main thread because they
 * show toasts.
 */
package com.lorsalin.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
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
import com.lorsalin.acticity.LoginActivity;
import com.lorsalin.acticity.MyActivity;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Carxian;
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

/**
 * 车源/货源列表适配器: flg "5" shows cars, "6" goods. Rows are adapter_list; the favourite and
 * call buttons post to lines/fav and lines/update_contact_times like LinelistAdapter's.
 */
public class CarlistAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Phone of the row last clicked; Connectthread copies it before its thread starts.
	 */
	private String telphone;
	/**
	 * Supplied by the caller; every reply is handled on this handler's thread.
	 */
	private Handler mHandler;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Only "5" selects the car wording; any other value, such as "6", gives the goods wording.
	 */
	private String flg;
	/** Read once here; a login made later is seen only by a new adapter. */
	private String access_token;
	/**
	 * getCount and getView read it on each call, so changes show after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<Carxian> list;

	public CarlistAdapter(Context context, ArrayList<Carxian> list, Handler h, String flg) {
		this.context = context;
		this.mHandler = h;
		this.flg = flg;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defultimage)
				.showImageForEmptyUri(R.drawable.defultimage)
				.showImageOnFail(R.drawable.defultimage).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// A null list becomes an empty one, so getCount never throws.
		this.list = list != null ? list : new ArrayList<Carxian>();
		Object object = new MyActivity().readEntity(context, "UserEntity");
		// With no saved user the token stays null, which onClick treats as logged out.
		access_token = object == null ? null : ((UserEntity) object).getAccess_token();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		carsView holder;
		// A row is inflated only when no recycled view is offered; the holder kept in the tag
		// spares the view lookups on reuse.
		if (convertView == null) {
			holder = new carsView();
			convertView = inflater.inflate(R.layout.adapter_list, null);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.headimg = (ImageView) convertView.findViewById(R.id.carhead);
			holder.cartitle = (TextView) convertView.findViewById(R.id.cartitle);
			holder.znum = (TextView) convertView.findViewById(R.id.zantx);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.juli = (TextView) convertView.findViewById(R.id.juli);
			holder.cpeopler = (TextView) convertView.findViewById(R.id.cpeopler);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.phone = (TextView) convertView.findViewById(R.id.phonelm);
			holder.catype = (TextView) convertView.findViewById(R.id.cartype);
			holder.ctype = (TextView) convertView.findViewById(R.id.ctype);
			holder.clong = (TextView) convertView.findViewById(R.id.clong);
			holder.cweight = (TextView) convertView.findViewById(R.id.cweight);
			holder.zan = (Button) convertView.findViewById(R.id.scbtn);
			holder.call = (Button) convertView.findViewById(R.id.telbtn);
			convertView.setTag(holder);
		} else {
			holder = (carsView) convertView.getTag();
		}
		Carxian c = list.get(position);
		// Tags and listeners are set on every bind, because a recycled row's buttons still carry
		// the position they last showed.
		holder.zan.setTag(position);
		holder.call.setTag(position);
		holder.zan.setOnClickListener(this);
		holder.call.setOnClickListener(this);
		holder.title.setText(c.getStartfrom() + " -> " + c.getDestination());
		if ("5".equals(flg)) {
			holder.cartitle.setText("车牌号：" + c.getCname());
			// Car types from the server start at 1, Global.carstype at 0.
			holder.ctype.setText("车型：" + label(Global.carstype, c.getCtype(), -1));
			holder.clong.setText("车长：" + c.getClong() + "米");
			holder.cweight.setText("载重：" + c.getCweight() + "吨");
		} else {
			holder.cartitle.setText("货物名称：" + c.getCname());
			// Goods types index Global.goodstype directly.
			holder.ctype.setText("货物类型：" + label(Global.goodstype, c.getCtype(), 0));
			holder.clong.setText("体积：" + c.getClong() + "方");
			holder.cweight.setText("重量：" + c.getCweight() + "吨");
		}
		// The user type indexes regers directly: "1" shows 车主, and only that value makes img1
		// visible below.
		holder.catype.setText(label(Global.regers, c.getUser_type(), 0));
		holder.address.setText("位置：" + c.getAddress());
		holder.juli.setText("距离：" + c.getDistance() + "公里");
		holder.cpeopler.setText("联系人：" + c.getContact());
		holder.tel.setText("手机号：" + c.getPhone());
		holder.phone.setText("电话：" + c.getTel());
		holder.znum.setText("(点赞" + c.getRank() + ")");
		holder.img1.setVisibility("1".equals(c.getUser_type()) ? View.VISIBLE : View.GONE);
		// logo_file is appended to the upload folder, so it is taken as a file name relative to
		// it.
		imageLoader.displayImage(Global.getUpload() + c.getLogo_file(), holder.headimg, options);
		return convertView;
	}

	/** labels[value + offset], or "" when value is not a number inside the array. */
	private static String label(String[] labels, String value, int offset) {
		// Catching RuntimeException covers both text that is not a number and a null value, which
		// fails at trim.
		try {
			int i = Integer.parseInt(value.trim()) + offset;
			return i >= 0 && i < labels.length ? labels[i] : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the position set in getView; reading the record now uses whatever the list
		// holds at the moment of the click.
		int position = (Integer) v.getTag();
		String id = list.get(position).getId();
		telphone = list.get(position).getPhone();
		// Both actions need a token; without one the user gets a toast and the login screen, and
		// no request is sent.
		if (access_token != null) {
			switch (v.getId()) {
			case R.id.telbtn:
				Connectthread(id, access_token);
				break;
			case R.id.scbtn:
				thread(id, access_token);
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * 收藏
	 */
	private void thread(final String id, final String ACCESS_TOKEN) {
		// The last argument makes the dialog cancelable, so the user can close it before the reply
		// arrives.
		progressDialog = ProgressDialog.show(context, "", "加载...", true, true);
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("id", id);
					param.put("access_token", ACCESS_TOKEN);
					Set<Map.Entry<String, String>> set = param.entrySet();
					final String RESULT = Global.PostLists(set, "lines/fav");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null or empty reply shows 收藏失败, a code other than "1" shows the
							// server's msg, and a reply that is not valid JSON shows nothing.
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jb = new JSONObject(RESULT);
									if (jb.getString("code").equals("1")) {
										Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, jb.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context, "收藏失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}.start();
	}

	/**
	 * 拨打电话: the contact is reported first, and the phone dialled only on code "1".
	 */
	private void Connectthread(final String id, final String ACCESS_TOKEN) {
		// Copied into a final local before the thread starts, since telphone is overwritten by the
		// next click.
		final String phone = telphone;
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("id", id);
					param.put("access_token", ACCESS_TOKEN);
					Set<Map.Entry<String, String>> set = param.entrySet();
					final String RESULT = Global.PostLists(set, "lines/update_contact_times");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// An empty reply or a failed request shows nothing and dials nothing.
							if (RESULT != null && RESULT.length() > 0) {
								try {
									JSONObject jb = new JSONObject(RESULT);
									if (jb.getString("code").equals("1")) {
										Intent intent = new Intent(Intent.ACTION_CALL,
												Uri.parse("tel:" + phone));
										context.startActivity(intent);
										// Logs a tel/call event with a fixed duration of 100
										// through StatService.
										StatService.onEventDuration(context, "tel", "call", 100L);
									} else {
										Toast.makeText(context.getApplicationContext(),
												"暂时无法联系", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
