/*
 * Builds the page through HoroscopeFragment, then writes the screen's time into the date text in
 * the pattern datePattern returns, so a subclass changes only how the date reads.
 */
package com.obtatec.calendar.horoscope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.R;
import com.obtatec.framework.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The first page: the reading of the screen's day, dated with that day.
 */
public class DailyHoroscopeFragment extends HoroscopeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The cast means the fragment must be hosted by GNHoroscopeActivity, or a
        // ClassCastException is thrown here.
        long time = ((GNHoroscopeActivity) getActivity()).getHoroscopeTime();
        SimpleDateFormat format = DateFormats.getSimpleDateFormat();
        format.applyPattern(datePattern());
        ((TextView) view.findViewById(R.id.fortune_tomorrow_date_text))
                .setText(format.format(new Date(time)));
        return view;
    }

    /** How the page dates its reading. */
    protected String datePattern() {
        // Year, month and day joined by slashes; MonthlyHoroscopeFragment overrides this to drop
        // the day.
        return "yyyy/MM/dd";
    }
}
