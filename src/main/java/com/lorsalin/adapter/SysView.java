/*
 * View holder keeping a single title text view for a row.
 */
package com.lorsalin.adapter;

import android.widget.TextView;

class SysView {
   TextView title;
}
