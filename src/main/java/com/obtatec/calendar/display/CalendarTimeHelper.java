package com.obtatec.calendar.display;

import android.app.Activity;
import android.content.Context;
import android.icu.text.RelativeDateTimeFormatter;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.calendar.Utils;
import com.obtatec.framework.component.AppContextHolder;

import java.util.Locale;

/**
 * Holds one instant and gives its date as fields for the date pickers and headers, in the
 * calendar's time zone. The static helpers give the agenda's date and weekday texts.
 */
public class CalendarTimeHelper {
    private Context mContext;
    private final Time mTime = new Time();

    public CalendarTimeHelper(Context context) {
        // Replaced by attach/setContext, so time zone lookups use the current screen.
        mContext = context;
    }

    /** Formats for the given screen from now on. */
    public void attach(Activity activity) {
        setContext(activity);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setTime(long millis) {
        // The zone must be set before set(millis), or the fields would be in the previous zone.
        mTime.timezone = Utils.getTimeZone(mContext, null);
        mTime.set(millis);
        mTime.normalize(true);
    }

    /** {year, month (1-based), day}, e.g. {"2026", "03", "05"}. */
    public String[] getDateFields() {
        return new String[] {
                String.valueOf(mTime.year), twoDigits(mTime.month + 1), twoDigits(mTime.monthDay)
        };
    }

    /**
     * Same as getDateFields.
     */
    public String[] getYearMonthDay() {
        return getDateFields();
    }

    /** {year, month (1-based)}. */
    public String[] getYearMonth() {
        return new String[] {
                String.valueOf(mTime.year), twoDigits(mTime.month + 1)
        };
    }

    private static String twoDigits(int value) {
        // Locale.US keeps ASCII digits, so the fields parse as numbers in every locale.
        return String.format(Locale.US, "%02d", value);
    }

    /** The date of an agenda header, e.g. "3月5日" or "March 5"; the year shows if not this year. */
    public static String getDateTitle(long millis) {
        Context context = AppContextHolder.getContext();
        // Start and end are the same instant, so a single date is shown.
        return Utils.formatDateRange(context, millis, millis, DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * "Yesterday", "Today" or "Tomorrow" (in the device language) for days next to today,
     * otherwise the weekday of millis.
     */
    public static String getDayOfWeekString(int julianDay, int julianToday, long millis,
            Context context) {
        int offset = julianDay - julianToday;
        // Only yesterday, today and tomorrow get words; other days get the weekday.
        if (offset >= -1 && offset <= 1) {
            RelativeDateTimeFormatter.Direction direction = offset < 0
                    ? RelativeDateTimeFormatter.Direction.LAST
                    : offset == 0 ? RelativeDateTimeFormatter.Direction.THIS
                    : RelativeDateTimeFormatter.Direction.NEXT;
            // android.icu's RelativeDateTimeFormatter needs API 24.
            String text = RelativeDateTimeFormatter.getInstance().format(direction,
                    RelativeDateTimeFormatter.AbsoluteUnit.DAY);
            // "today" becomes "Today"; scripts without case are unchanged.
            return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
        }
        return Utils.formatDateRange(context, millis, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
    }
}
