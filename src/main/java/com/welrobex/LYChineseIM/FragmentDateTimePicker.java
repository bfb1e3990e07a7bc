/*
 * Presents a dialog for picking a date, or a date and time, starting from a given string, and
 * hands the result back as a formatted string. newInstance stores the type and default value in
 * arguments. setOnCallBack sets the callback, style and non-cancelable mode. onCreateView parses
 * the default into a shared Calendar, sizes the layout, and wires pickers whose changes write into
 * that Calendar. Submit formats the Calendar as yyyy/MM/dd for TypeDate and as yyyy/MM/dd HH:mm
 * for any other type; Cancel just closes.
 */
package com.welrobex.LYChineseIM;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentDateTimePicker extends DialogFragment {

	interface DateTimePickerCallBack {
		public void onSubmit(String DateTime);
	}

	/**
	 * Only TypeDate is tested directly, so any other type value gets the time picker and the
	 * format with time.
	 */
	public static int TypeDate = 0, TypeDateTime = 1;

	View root;
	LinearLayout layoutMain;
	TextView txtSubmit, txtCancel;
	DatePicker datePicker;
	TimePicker timePicker;

	/**
	 * Shared state: parsed from defDateTime, updated by both picker listeners, and formatted on
	 * submit.
	 */
	Calendar calendar = Calendar.getInstance();
	SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd"), sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	DateTimePickerCallBack dateTimePickerCallBack;

	boolean haveSkip = false;
	String defDateTime = "";
	int type = 5, width = 0;

	public static FragmentDateTimePicker newInstance(int type, String defDateTime) {
		FragmentDateTimePicker f = new FragmentDateTimePicker();

		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("defDateTime", defDateTime);

		f.setArguments(args);

		return f;
	}

	/**
	 * setStyle only takes effect before the dialog is created, so this must be called before the
	 * fragment is shown.
	 */
	public void setOnCallBack(DateTimePickerCallBack dateTimePickerCallBack) {
		this.dateTimePickerCallBack = dateTimePickerCallBack;
		setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDailogTheme);
		this.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once per fragment instance; a second onCreateView returns the
		// same root.
		if (root == null) {
			Bundle args = getArguments();
			if (args != null) {
				this.type = args.getInt("type");
				this.defDateTime = args.getString("defDateTime");
			}

			root = inflater.inflate(R.layout.fragment_datetime_picker, container, false);

			layoutMain = (LinearLayout) root.findViewById(R.id.layoutMain);

			txtSubmit = (TextView) root.findViewById(R.id.txtSubmit);
			txtCancel = (TextView) root.findViewById(R.id.txtCancel);

			datePicker = (DatePicker) root.findViewById(R.id.datePicker);
			timePicker = (TimePicker) root.findViewById(R.id.timePicker);
			datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			timePicker.setIs24HourView(true);

			Date dt;
			try {
				// A 10-character value matches the yyyy/MM/dd pattern and is parsed as a date
				// only. Anything else must match yyyy/MM/dd HH:mm, and an unparsable value falls
				// back to the current time.
				if (defDateTime.length() == 10)
					dt = sdf_date.parse(defDateTime);
				else
					dt = sdf.parse(defDateTime);
			} catch (ParseException e) {
				dt = new Date();
				e.printStackTrace();
			}
			calendar.setTime(dt);

			// setLayout must run before the resize calls, because width starts at 0 and the date
			// picker columns are sized from it.
			setLayout();

			if (type == TypeDate) {
				timePicker.setVisibility(View.GONE);
			} else {
				resizeTimerPicker(datePicker);
				resizeTimerPicker(timePicker);

				// The time is set before setEvents registers the time listener, so this first set
				// does not pass through setCalendarTime. The Calendar already holds these values.
				timePicker.setCurrentHour(calendar.get(calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(calendar.get(calendar.MINUTE));
			}

			setEvents();
		}
		return root;
	}

	private void setLayout() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// For example, a 1080-pixel-wide display gives a width of 972, and each date picker column
		// later gets 972 / 6 = 162.
		width = (int) (size.x * 0.9);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutMain.setLayoutParams(params);
	}

	private void setEvents() {
		txtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateTimePickerCallBack != null) {
					if (type == TypeDate)
						dateTimePickerCallBack.onSubmit(sdf_date.format(calendar.getTime()));
					else
						dateTimePickerCallBack.onSubmit(sdf.format(calendar.getTime()));
				}
				dismiss();
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Dates earlier than two years before the current moment cannot be picked.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -2);
		datePicker.setMinDate(c.getTimeInMillis());

		// Calendar and DatePicker both count months from zero, so the month passes through
		// unchanged in both directions.
		datePicker.init(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker picker, int year, int month, int day) {
						setCalendarDate(year, month, day);
					}
				});

		if (type == TypeDateTime) {
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

				@Override
				public void onTimeChanged(TimePicker view, int hour, int minutes) {
					setCalendarTime(hour, minutes);
				}
			});
		}
	}

	private void setCalendarDate(int year, int month, int day) {
		calendar.set(calendar.YEAR, year);
		calendar.set(calendar.MONTH, month);
		calendar.set(calendar.DAY_OF_MONTH, day);
	}

	private void setCalendarTime(int hour, int minute) {
		calendar.set(calendar.HOUR_OF_DAY, hour);
		calendar.set(calendar.MINUTE, minute);
	}

	// Collects the NumberPickers of the first nested LinearLayout that contains any
	private static List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					// When a nested layout holds pickers, its list is returned at once, and any
					// NumberPicker found directly before it is left out.
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	private void resizeTimerPicker(DatePicker mtp) {
		List<NumberPicker> npList = findNumberPicker(mtp);
		for (NumberPicker np : npList) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 6, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			np.setLayoutParams(params);
		}
	}

	private void resizeTimerPicker(TimePicker mtp) {
		List<NumberPicker> npList = findNumberPicker(mtp);
		for (NumberPicker np : npList) {
			// Time columns get a fixed width of 80 with side margins of 5, while date columns
			// scale with the dialog width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			np.setLayoutParams(params);
		}
	}

}
