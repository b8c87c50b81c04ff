package com.obtatec.calendar.horoscope;

/**
 * The third page: the reading of the screen's month, dated with that month.
 */
public class MonthlyHoroscopeFragment extends DailyHoroscopeFragment {
    @Override
    protected String datePattern() {
        // Month only, because a month reading covers the whole month.
        return "yyyy/MM";
    }
}
