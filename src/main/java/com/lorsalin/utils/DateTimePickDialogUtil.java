/*
 * Builds and shows the date dialog in one call. The activity inflates the layout, the picker is
 * set from the parsed start date, and the OK listener formats the picker's year, month and day
 * back into the EditText. The shared FORMAT both parses the start value and writes the result, so
 * the two always match.
 */
package com.lorsalin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.telmelio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker dialog on common_datetime. It starts at initDateTime (yyyy年MM月dd日, today when it
 * does not parse) and OK writes the picked date into the field in the same form.
 */
public class DateTimePickDialogUtil {

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy年MM月dd日");

	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		View layout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		// A null start date skips parsing, so the picker opens on today and the dialog title is
		// set from that same null.
		if (initDateTime != null) {
			try {
				calendar.setTime(FORMAT.parse(initDateTime));
			} catch (ParseException e) {
				// keep today
			}
		}
		// Calendar.MONTH is zero-based, which is also what DatePicker.init takes, so the value
		// passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		return new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The fresh Calendar keeps the current time of day, but FORMAT writes only
						// the date, so the time never reaches the field.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						inputDate.setText(FORMAT.format(picked.getTime()));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
