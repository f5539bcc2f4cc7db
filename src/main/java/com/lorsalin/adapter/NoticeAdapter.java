package com.lorsalin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.R;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Notice;
import com.lorsalin.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for notices; unlike the line adapters it uses the app's own ImageLoader.
 */
public class NoticeAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<Notice> list;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	public NoticeAdapter(Context c, ArrayList<Notice> list) {
		this.context = c;
		// The list is not null-checked; a null list fails in getCount.
		this.list=list;
		inflater = LayoutInflater.from(context);
		// Obtained with 3 and Type.LIFO.
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	// 返回数据的个数
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	// 返回位置
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 设置每行要显示的数据
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeView nv=null;
		if(convertView==null){
		    nv = new NoticeView();
			convertView = inflater.inflate(R.layout.adapter_notice, null);
			nv.t1=(TextView) convertView.findViewById(R.id.ntitle);
			nv.t2=(TextView)convertView.findViewById(R.id.ncontent);
			nv.nimg=(ImageView) convertView.findViewById(R.id.nimg);
			convertView.setTag(nv);
		}else{
			nv= (NoticeView) convertView.getTag();
		}
		nv.t1.setText(list.get(position).getTitle());
		nv.t2.setText(list.get(position).getContent());
		// getImage must not be null; an image is requested only when the name is not blank after
		// trimming. A reused row first goes back to the default image and drops the earlier
		// load's tag, so it never shows another notice's picture.
		nv.nimg.setTag(null);
		nv.nimg.setImageResource(R.drawable.defultimage);
		if(list.get(position).getImage().trim().length()>0){
		    mImageLoader.loadImage(Global.getUpload()+ list.get(position).getImage(), nv.nimg,true);
		}
		return convertView;
	}

}
