/*
 * Holds the icon, caption and background views of one ImageAdapter tile.
 */
package com.lorsalin.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ImgView {

	ImageView img;
	TextView title;
	RelativeLayout view;
}
