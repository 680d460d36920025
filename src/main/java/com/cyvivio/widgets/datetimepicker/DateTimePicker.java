package com.cyvivio.widgets.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.velsania.aqlog.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A date picker above a time picker, read and set together as one point in time.
 */
public class DateTimePicker extends LinearLayout {

	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Spinners, as the calendar and clock forms do not fit a dialog above its buttons.
		inflate(context, R.layout.datetimepicker, this);
		datePicker = (DatePicker) findViewById(R.id.DatePicker);
		timePicker = (TimePicker) findViewById(R.id.TimePicker);
		reset();
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	public void setTime(Calendar calendar) {
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	/**
	 * The picked date and time to the minute, in the default time zone.
	 */
	public long getDateTimeMillis() {
		Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		return calendar.getTimeInMillis();
	}

	/**
	 * Back to the current date and time.
	 */
	public void reset() {
		setTime(Calendar.getInstance());
	}
}
