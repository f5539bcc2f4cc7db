/*
 * View holder caching a notice row's title, content and image views.
 */
package com.lorsalin.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class NoticeView {
          TextView t1;
          TextView t2;
          ImageView nimg;
}
