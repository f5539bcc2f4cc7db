/*
 * View holder with images, text views, two buttons and three bare View references kept alongside
 * ctype, clong and cweight.
 */
package com.lorsalin.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class carsView {

    ImageView img1;
	ImageView headimg;
	TextView cartitle;
	ImageView starimg;
	TextView znum;
	TextView title;
	TextView address;
	TextView juli;
	TextView cpeopler;
	TextView tel;
	TextView ctype;
	TextView clong;
	TextView cweight;
    TextView catype;
    TextView phone;
	View ctypeline;
	View clongline;
	View cweightline;
    Button zan;
    Button call;

}
