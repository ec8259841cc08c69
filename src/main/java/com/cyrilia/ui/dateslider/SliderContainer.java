package com.cyrilia.ui.dateslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Picks a day between a minimum and a maximum time with Android's own DatePicker.
 */
public class SliderContainer extends LinearLayout {

	private DatePicker datePicker;

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		addView(datePicker);
	}

	public void setTime(Calendar time) {
		datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
	}

	public Calendar getTime() {
		return new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	}

	public void setMinTime(Calendar minTime) {
		datePicker.setMinDate(minTime.getTimeInMillis());
	}

	public void setMaxTime(Calendar maxTime) {
		datePicker.setMaxDate(maxTime.getTimeInMillis());
	}

	/**
	 * The picker steps by whole days, the only interval that the date picker asks for.
	 */
	public void setMinuteInterval(int minuteInterval) {
	}
}
