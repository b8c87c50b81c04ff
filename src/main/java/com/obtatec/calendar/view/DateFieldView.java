package com.obtatec.calendar.view;

import amigoui.widget.AmigoDatePicker;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The edit screen's date and time dialog. Two tabs switch between a date panel and a time panel
 * (TabToggleListener); each tab shows the value picked so far. OK hands the picked date and time,
 * as one Calendar in the given calendar's zone, to the listener; Cancel leaves it untouched.
 * Without showTime (all-day events) only the date tab is offered.
 */
public class DateFieldView implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private static final String DATE_PATTERN = "yyyy/MM/dd";
    private static final String TIME_PATTERN = "HH:mm";

    final Context                       mContext;
    final Calendar                      mCalendar;
    private final OnDateTimeSetListener mListener;
    private final boolean               mShowTime;

    int                                 mYear;
    int                                 mMonth;
    int                                 mDay;
    Date                                mSelectedDate;

    TextView                            firstTab;
    TextView                            secondTab;
    View                                firstPanel;
    View                                secondPanel;

    private AmigoDatePicker             mDatePicker;
    private TimePicker                  mTimePicker;
    private final View                  mContentView;

    /**
     * theme is the vendor dialog style; the platform dialog's own is used. minDate, when above 0,
     * is the earliest day the date panel offers.
     */
    public DateFieldView(final Context context, final int theme, final OnDateTimeSetListener listener,
            final Calendar calendar, final long minDate, final boolean showTime) {
        mContext = context;
        mListener = listener;
        // Works on a copy, so nothing picked before OK reaches the caller's Calendar and Cancel
        // needs nothing undone.
        mCalendar = (Calendar) calendar.clone();
        mShowTime = showTime;
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mSelectedDate = mCalendar.getTime();

        final View content = LayoutInflater.from(context).inflate(R.layout.date_field_view, null);
        firstTab = (TextView) content.findViewById(R.id.remind_date_left_item);
        secondTab = (TextView) content.findViewById(R.id.remind_date_right_item);
        mDatePicker = (AmigoDatePicker) content.findViewById(R.id.date_field_date_panel);
        mTimePicker = (TimePicker) content.findViewById(R.id.date_field_time_panel);
        firstPanel = mDatePicker;
        secondPanel = mTimePicker;

        // A minDate of 0 or less leaves the picker's own lower bound in place.
        if (minDate > 0) {
            mDatePicker.setMinDate(minDate);
        }
        mDatePicker.init(mYear, mMonth, mDay, new DateChangeListener(this));
        // Follows the device's 12/24-hour setting; the tab label below is always HH:mm.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        mTimePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(mCalendar.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(this);

        // Labels are formatted in the calendar's zone, not the device's, so they agree with what
        // OK hands on.
        firstTab.setText(format(DATE_PATTERN));
        secondTab.setText(format(TIME_PATTERN));
        final TabToggleListener tabListener = new TabToggleListener(this);
        firstTab.setOnClickListener(tabListener);
        secondTab.setOnClickListener(tabListener);
        // Start on the date panel.
        tabListener.onClick(firstTab);
        // Hidden only after the tab listener has opened the date panel, so an all-day dialog never
        // starts on the time panel.
        if (! showTime) {
            secondTab.setVisibility(View.GONE);
        }

        mContentView = content;
    }

    public void show() {
        new amigoui.app.r(mContext).d(mContentView).a(R.string.edit_dialog_ok, this).b(R.string.edit_dialog_cancel, null).F();
    }

    /**
     * Recomputes mSelectedDate from the picked day, keeping the time of day.
     */
    void updateSelectedDate() {
        // Month is zero-based, as Calendar.MONTH gave and the picker was initialised with; hour,
        // minute and second keep their values.
        mCalendar.set(mYear, mMonth, mDay);
        mSelectedDate = mCalendar.getTime();
    }

    @Override
    public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
        // Time picks go into mCalendar at once, so the time tab shows them before OK.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        mSelectedDate = mCalendar.getTime();
        secondTab.setText(format(TIME_PATTERN));
    }

    /**
     * OK: the picked day, and with showTime the picked hour and minute on the whole minute.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Read straight from the picker on OK, so the result is whatever the date panel shows.
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDay = mDatePicker.getDayOfMonth();
        updateSelectedDate();
        if (mShowTime) {
            mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
            mCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
            // Seconds and milliseconds are zeroed only with showTime; without it they stay as in
            // the calendar passed in.
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        }
        if (mListener != null) {
            mListener.onDateTimeSet(mCalendar);
        }
    }

    private String format(final String pattern) {
        // A new formatter per call, in the default locale, so the zone set here never leaks to
        // another caller.
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(mCalendar.getTimeZone());
        return sdf.format(mCalendar.getTime());
    }
}
