/*
 * Feeds a banner from parallel lists of image and link URLs: both are read with the same wrapped
 * index, so linkUrls must be at least as long as imageUrls for every tap to find its link.
 * setInfiniteLoop returns the adapter for chaining, and getCount and getPosition read its flag on
 * every call.
 */
package com.lorsalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telmelio.R;
import com.lorsalin.acticity.AboutActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Banner adapter: one ImageView per ad image. When looping it reports Integer.MAX_VALUE rows and
 * maps each position onto the images modulo their count. A tap opens the ad's link in
 * AboutActivity.
 */
public class ImagePagerAdapter extends BaseAdapter {

	private Context context;
	private List<String> imageUrls;
	private List<String> linkUrls;
	private boolean isInfiniteLoop;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context, List<String> imageUrls, List<String> linkUrls,
			List<String> titles) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.linkUrls = linkUrls;
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defultimage)
				.showImageOnFail(R.drawable.defultimage).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// An empty list reports zero rows even when looping, which also keeps getPosition from
		// dividing by zero.
		if (imageUrls.isEmpty()) {
			return 0;
		}
		return isInfiniteLoop ? Integer.MAX_VALUE : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int getPosition(int position) {
		// Example: looping with 3 images, position 7 maps to 7 % 3 = 1, the second image; without
		// looping the position is used as is.
		return isInfiniteLoop ? position % imageUrls.size() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// FIT_XY stretches each image to fill the whole banner, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		final int index = getPosition(position);
		// The listener is replaced on every bind, so a recycled view opens the link of the image
		// it now shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutActivity.class);
				intent.putExtra("flg", 3);
				intent.putExtra("content", linkUrls.get(index));
				context.startActivity(intent);
			}
		});
		imageLoader.displayImage(imageUrls.get(index), imageView, options);
		return imageView;
	}
}
