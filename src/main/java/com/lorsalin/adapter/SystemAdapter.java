/*
 * Binds an array of strings into recycled adapter_sys rows, each a single TextView found once and
 * kept in a SysView holder.
 */
package com.lorsalin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmelio.R;

/**
 * Plain list of titles, one adapter_sys row each.
 */
public class SystemAdapter extends BaseAdapter {

	private String[] titles;
	private LayoutInflater inflater;

	public SystemAdapter(Context context, String[] titles) {
		// The array is kept by reference and must not be null, since getCount reads its length
		// directly.
		this.titles = titles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SysView holder;
		// Only a fresh row is inflated and looked up; later binds take the holder from the tag and
		// just set the text.
		if (convertView == null) {
			holder = new SysView();
			convertView = inflater.inflate(R.layout.adapter_sys, null);
			holder.title = (TextView) convertView.findViewById(R.id.systitle);
			convertView.setTag(holder);
		} else {
			holder = (SysView) convertView.getTag();
		}
		holder.title.setText(titles[position]);
		return convertView;
	}
}
