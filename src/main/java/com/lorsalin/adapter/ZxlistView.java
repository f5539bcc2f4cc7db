/*
 * View holder for ZxLinelistAdapter rows; it adds the road and landline text views, and cartype is
 * bound to R.id.carstyle.
 */
package com.lorsalin.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ZxlistView {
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
	TextView passway;
    TextView phonelm;
    Button zan;
    Button call;
}
