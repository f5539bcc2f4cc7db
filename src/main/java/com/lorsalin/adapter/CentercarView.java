/*
 * Keeps direct references to one row's text fields, buttons, title and head image, so rebinding a
 * recycled row needs no view lookups; package access keeps it among this package's adapters.
 */
package com.lorsalin.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for adapter_center rows, filled by CenterlistAdapter once per inflated row.
 */
class CentercarView {
	TextView t1;
	TextView t2;
	TextView t3;
	TextView t4;
	TextView t5;
	Button delbtn;
	Button callbtn;
	TextView cartitle;
	ImageView carhead;
}
