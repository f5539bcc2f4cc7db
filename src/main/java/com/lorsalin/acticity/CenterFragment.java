/*
 * Shows the signed-in user's name, rank, phone and head icon, plus a three-row list whose taps
 * open CenterlistActivity for the user's lines, cars or goods. The two buttons switch isStart,
 * which decides whether those rows open the user's own listings (types 1 to 3) or favourites
 * (types 4 to 6, using the _fav endpoints). Login state is read once from MyActivity.getObject()
 * when the view is created and kept in isLogin and object. When signed out, the rows and the head
 * icon open LoginActivity instead. A broadcast receiver, registered in onCreateView and released
 * in onDestroyView, resets the view to the signed-out state.
 */
package com.lorsalin.acticity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.adapter.SystemAdapter;
import com.lorsalin.entity.UserEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Calendar;

public class CenterFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	ListView centerListView;
	/**
	 * Row labels. Their order must match the position cases in onItemClick: 0 for lines, 1 for
	 * cars, 2 for goods.
	 */
	private String[] liststrs = { "我的专线", "我的车源", "我的货源" };
	Button savebtn, sendbtn;
	private View view1, view2;
	/**
	 * True while the send tab is chosen (own listings), false on the save tab (favourites).
	 * onCreateView sets it to true before any tap can occur.
	 */
	Boolean isStart;
	/**
	 * Set from whether MyActivity.getObject() returned a user, and cleared by the broadcast
	 * receiver. Every list tap and head-icon tap checks it.
	 */
	Boolean isLogin;
	UserEntity userEntity;
	Object object;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View centerLayout = inflater.inflate(R.layout.fragment_center,
				container, false);
		centerListView = (ListView) centerLayout.findViewById(R.id.centerlist);
		centerListView.setAdapter(new SystemAdapter(getActivity(), liststrs));
		centerListView.setOnItemClickListener(this);
		sendbtn = (Button) centerLayout.findViewById(R.id.c_send_btn);
		savebtn = (Button) centerLayout.findViewById(R.id.c_save_btn);
		sendbtn.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		view1 = centerLayout.findViewById(R.id.view1);
		view2 = centerLayout.findViewById(R.id.view2);
		name = (TextView) centerLayout.findViewById(R.id.name);
		rank = (TextView) centerLayout.findViewById(R.id.rank);
		telphone = (TextView) centerLayout.findViewById(R.id.telphone);
		headIcon = (ImageView) centerLayout.findViewById(R.id.headIcon);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defulthead)
				// 加载等待的默认图片
				.showImageForEmptyUri(R.drawable.defulthead)
				// 空uri时显示的图片
				.showImageOnFail(R.drawable.defulthead)
				// 加载失败时显示的图片
				.cacheInMemory(true)
				// 内存缓存
				.cacheOnDisc(true).build();
		isStart = true;

		object = MyActivity.getObject();

		// A null object means no user, so placeholders are shown and isLogin stays false.
		if (object == null) {
			isLogin = false;
			name.setText("姓名：");
			rank.setText("0");
			telphone.setText("手机号：");
			headIcon.setImageResource(R.drawable.defulthead);

		} else {
			isLogin = true;
			UserEntity userEntity = (UserEntity) object;

			name.setText("姓名：" + userEntity.getRealname());
			rank.setText(userEntity.getRank());
			telphone.setText("手机号：" + userEntity.getUsername());
			// The logo is loaded only when a file name is set. Its URL is Global.getUpload()
			// followed by that name.
			if (userEntity.getLogo_file().length() > 0) {
				imageLoader.displayImage(Global.getUpload()
						+ userEntity.getLogo_file(),headIcon, options); // 显示图片
			}
		}

		// initView reads both isLogin and object, so it runs only after they are set.
		initView();

		// This listens for the "com.fengyun" action, which ReceiveBroadCast handles, until
		// onDestroyView releases it.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INTENT_RECEIVER);
		getActivity().registerReceiver(receiveBroadCast, filter);

		return centerLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiveBroadCast);
	}

	private ImageView headIcon;

	private TextView name, rank, telphone;
	private DisplayImageOptions options;

	private ImageLoader imageLoader;
	private static final String ACTION_INTENT_RECEIVER = "com.fengyun";
	private ReceiveBroadCast receiveBroadCast;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions 0 to 2 map to lines, cars and goods. The own-listing branch sends types 1 to 3
		// with isfav false, and the favourite branch sends types 4 to 6 with isfav true. Any other
		// position does nothing. Without a login, every row opens LoginActivity.
		if (isStart) {
			switch (position) {
			case 0:

				if (isLogin) {
					Intent myzx = new Intent(getActivity(),
							CenterlistActivity.class);
					myzx.putExtra("method", "mycenter/lines");
					myzx.putExtra("type", 1);
					myzx.putExtra("isfav", false);
					startActivity(myzx);

				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
				}

				break;
			case 1:
				if (isLogin) {
					Intent mycar = new Intent(getActivity(),
							CenterlistActivity.class);

					mycar.putExtra("method", "mycenter/cars");
					mycar.putExtra("type", 2);
					mycar.putExtra("isfav", false);
					startActivity(mycar);
				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
				}

				break;
			case 2:
				if (isLogin) {
					Intent mygoods = new Intent(getActivity(),
							CenterlistActivity.class);
					mygoods.putExtra("method", "mycenter/goods");
					mygoods.putExtra("type", 3);
					mygoods.putExtra("isfav", false);
					startActivity(mygoods);
				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
				}

				break;
			default:
				break;
			}
		} else {

			// The favourite endpoints add _fav to the same paths. For example, position 1 sends
			// mycenter/cars_fav with type 5.
			switch (position) {
			case 0:

				if (isLogin) {
					Intent myzxfav = new Intent(getActivity(),
							CenterlistActivity.class);
					myzxfav.putExtra("method", "mycenter/lines_fav");
					myzxfav.putExtra("type", 4);
					myzxfav.putExtra("isfav", true);

					startActivity(myzxfav);

				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
				}

				break;
			case 1:
				if (isLogin) {
					Intent mycarfav = new Intent(getActivity(),
							CenterlistActivity.class);
					mycarfav.putExtra("method", "mycenter/cars_fav");
					mycarfav.putExtra("type", 5);
					mycarfav.putExtra("isfav", true);

					startActivity(mycarfav);
				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
				}

				break;
			case 2:
				if (isLogin) {
					Intent mygoodsfav = new Intent(getActivity(),
							CenterlistActivity.class);
					mygoodsfav.putExtra("method", "mycenter/goods_fav");
					mygoodsfav.putExtra("type", 6);
					mygoodsfav.putExtra("isfav", true);

					startActivity(mygoodsfav);
				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
				}

				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.c_send_btn:
			// The chosen tab's view turns titleblue and the other turns white. Only isStart
			// changes what list taps do.
			isStart = true;
			view1.setBackgroundColor(getResources().getColor(R.color.titleblue));
			view2.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.c_save_btn:
			isStart = false;
			view2.setBackgroundColor(getResources().getColor(R.color.titleblue));
			view1.setBackgroundColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	private void initView() {
		// The head icon opens LoginActivity when signed out and CenterInfoActivity when signed in.
		headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLogin) {
					Intent login = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(login);
				} else {
					Intent center = new Intent(getActivity(),
							CenterInfoActivity.class);
					startActivity(center);
				}

			}
		});
		// changeTheme runs after the login branch. It is skipped when that branch shows the user's
		// logo, so the logo is not replaced.
		if (!isLogin || ((UserEntity) object).getLogo_file().length() == 0)
			changeTheme();

	}

	/**
	 * Hours 6 to 17 show defulthead, and all other hours show ic_launcher. For example, 17:59
	 * gives defulthead, while 18:00 and 05:59 give ic_launcher. The hour is also printed to
	 * standard output.
	 */
	private void changeTheme() {
		Calendar c = Calendar.getInstance();
		System.out.println(c.get(Calendar.HOUR_OF_DAY));
		if (c.get(Calendar.HOUR_OF_DAY) < 18
				&& c.get(Calendar.HOUR_OF_DAY) >= 6)
			headIcon.setImageResource(R.drawable.defulthead);
		else
			headIcon.setImageResource(R.drawable.ic_launcher);
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "method" extra equal to "upload" has an effect, and the extra must be present
			// because equals is called on it. The view then returns to the signed-out placeholders
			// and object is dropped, so later taps go to LoginActivity.
			if (intent.getStringExtra("method").equals("upload")) {
				isLogin = false;
				name.setText("姓名：");
				rank.setText("0");
				telphone.setText("手机号：");
				object = null;
				headIcon.setImageResource(R.drawable.defulthead);
			}
		}

	}
}
