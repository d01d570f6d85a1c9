/*
 * Dialog that lets the user pick a date and a time and writes the result, formatted, into a given
 * TextView. The constructor opens both pickers on the current moment and wires the two buttons. OK
 * builds a Date from the pickers and writes it with the caller's SimpleDateFormat pattern, while
 * Clear empties the field, and both then close the dialog. hideDatePicker and hideTimePicker let
 * callers keep only one half and are meant to be called before show.
 */
package com.seltevex.lwlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seltevex.lwlib.R;
import com.seltevex.lwlib.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateTimePicker extends Dialog {
	private TextView input = null;
	/**
	 * Default pattern only; the constructor always replaces it with its format argument.
	 */
	private String format = "yyyy-MM-dd";
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;

	public MyDateTimePicker(Context context, TextView input, String format) {
		super(context, R.style.Theme_Dialog);
		setContentView(View.inflate(context, R.layout.dialog_datetime_picker, null));
		this.input = input;
		this.format = format;
		Date now = new Date();
		// DatePicker的month属性从0开始。
		datePicker = findViewById(R.id.date_picker);
		datePicker.setCalendarViewShown(false);
		datePicker.updateDate(
				DateUtil.getYear(now),
				DateUtil.getMonth(now) - 1,
				DateUtil.getDayOfMonth(now));

		timePicker = findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(DateUtil.getHour(now));
		timePicker.setCurrentMinute(DateUtil.getMinute(now));

		// 确定按钮。
		findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取日期。
						Date date = DateUtil.date(
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(),0
						);

						MyDateTimePicker.this.input.setText(
								new SimpleDateFormat (MyDateTimePicker.this.format).format(date));
						dismiss();
					}
				});

				// 清除按钮。
				findViewById(R.id.clear_button).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MyDateTimePicker.this.input.setText("");
								dismiss();
							}
						});
	}

	public void hideDatePicker() {
		datePicker.setVisibility(View.GONE);
	}

	public void hideTimePicker() {
		timePicker.setVisibility(View.GONE);
	}
}
