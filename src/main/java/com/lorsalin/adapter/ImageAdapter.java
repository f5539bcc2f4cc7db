/*
 * Fills a grid with six fixed tiles, each with an icon, a caption and a background colour chosen
 * by position. mThumbIds and namesStrings are parallel arrays indexed by position, and the count
 * comes from mThumbIds, so the two arrays must keep the same length. Rows reuse ImgView holders
 * kept in the view tag.
 */
package com.lorsalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelio.R;

public class ImageAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater;

	// references to our images
	private Integer[] mThumbIds = { R.drawable.fbzx, R.drawable.fbcy,
			R.drawable.fbhy, R.drawable.hkzx, R.drawable.train, R.drawable.hyzx };
	private String[] namesStrings = { "发布专线", "发布车源", "发布货物", "航空专线", "铁路专线",
			"海运专线" };

	public ImageAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object backs a tile; callers work from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImgView holder;
		// A new view stores its ImgView holder in its tag, and a recycled view reuses the holder
		// from there.
		if (convertView == null) {
			holder = new ImgView();
			convertView = inflater.inflate(R.layout.adapter_index_img, null);
			holder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.view = (RelativeLayout) convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ImgView) convertView.getTag();
		}

		holder.title.setText(namesStrings[position]);
		holder.img.setImageResource(mThumbIds[position]);
		// Background colour by position; a position above 5 keeps the background of the recycled
		// view.
		switch (position) {
		case 0:
			holder.view.setBackgroundResource(R.color.hczx);
			break;
		case 1:
			holder.view.setBackgroundResource(R.color.fbcy);
			break;
		case 2:
			holder.view.setBackgroundResource(R.color.fbhw);
			break;
		case 3:
			holder.view.setBackgroundResource(R.color.hkzx);
			break;
		case 4:
			holder.view.setBackgroundResource(R.color.tlzx);
			break;
		case 5:
			holder.view.setBackgroundResource(R.color.hyzx);
			break;
		}

		return convertView;
	}
}
