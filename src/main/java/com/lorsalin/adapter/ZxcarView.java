/*
 * View holder for LinelistAdapter rows, keeping each widget found once so a recycled row can be
 * refilled.
 */
package com.lorsalin.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ZxcarView {
    ImageView isvaldimg;
    ImageView headimg;
	TextView cartitle;
    TextView cartype;
	ImageView starimg;
	TextView znum;
	TextView title;
	TextView address;
	TextView juli;
	TextView cpeopler;
	TextView tel;
	TextView phone;
    Button zan;
    Button call;
}
