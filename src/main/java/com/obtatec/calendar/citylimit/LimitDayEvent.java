package com.obtatec.calendar.citylimit;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.obtatec.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.holiday.HolidayCache;
import com.obtatec.calendar.setting.SettingsPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The driving-restriction card of the day screen: which plate end digits may not drive that day.
 * The rules come from assets/city_limit.txt; a day has a restriction when it is Monday to Friday,
 * not a public holiday, and inside a rule's date range. The card shows only while the reminder
 * setting is on.
 */
public class LimitDayEvent extends DayCard {
    private static final String TAG = "LimitDayEvent";
    static final String KEY_LIMIT_REMIND = "preference_driving_restrictions_remind_enable";
    private static final String DATA_FILE = "city_limit.txt";

    /** Rules in file order: {first Julian day, last Julian day}, and the five digit groups. */
    private static ArrayList<int[]> ranges;
    private static ArrayList<String[]> digits;

    LimitDayEvent(Context context, String numbers) {
        setTitle(context.getResources().getString(R.string.city_limit_title, numbers));
        setIconResource(R.drawable.city_limit_icon);
    }

    /**
     * Appends the day's restriction card to events when the reminder is on and the day has a
     * restriction.
     */
    public static void addDayEvents(Context context, ArrayList events, Time time) {
        // Off by default, so nothing is computed until the user turns the reminder on.
        if (!SettingsPrefs.getSharedPreferences(context).getBoolean(KEY_LIMIT_REMIND, false)) {
            return;
        }
        String numbers = getLimitNumbers(context, time);
        if (numbers != null) {
            LimitDayEvent card = new LimitDayEvent(context, numbers);
            card.setTime(time);
            events.add(card);
        }
    }

    /**
     * The restricted end digits on the time's day, such as "3 / 8", or null when none.
     */
    static String getLimitNumbers(Context context, Time time) {
        // A copy, so normalizing does not change the caller's Time.
        Time day = new Time(time);
        long millis = day.normalize(true);
        if (day.weekDay == Time.SATURDAY || day.weekDay == Time.SUNDAY) {
            return null;
        }
        // The day number of the local date. Rule days are day numbers of their written dates, so
        // the two compare directly.
        int julianDay = Time.getJulianDay(millis, day.gmtoff);
        if (HolidayCache.getInstance().getType(julianDay) == HolidayCache.TYPE_HOLIDAY) {
            return null;
        }
        if (!loadRules(context)) {
            return null;
        }
        // When ranges overlap, the first rule in file order wins.
        for (int i = 0; i < ranges.size(); i++) {
            int[] range = ranges.get(i);
            if (range[0] <= julianDay && julianDay <= range[1]) {
                // weekDay is 1 for Monday, so Monday takes the first group.
                return digits.get(i)[day.weekDay - 1].replace("/", " / ");
            }
        }
        return null;
    }

    /**
     * Reads the data file once. Each rule line is "yyyy-MM-dd yyyy-MM-dd" (first and last day)
     * and five digit groups, Monday to Friday; lines starting with # are comments.
     */
    private static synchronized boolean loadRules(Context context) {
        // Loaded at most once. A failed read returns false and is tried again on the next call.
        if (ranges != null) {
            return true;
        }
        ArrayList<int[]> newRanges = new ArrayList<int[]>();
        ArrayList<String[]> newDigits = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(DATA_FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.trim().split("\\s+");
                    // A comment needs # in the first column. A blank line splits into one field
                    // and is skipped, as is any line without exactly seven fields.
                    if (line.startsWith("#") || f.length != 7) {
                        continue;
                    }
                    // A bad date throws and drops the whole file, not just this line.
                    newRanges.add(new int[] {toJulianDay(f[0]), toJulianDay(f[1])});
                    newDigits.add(new String[] {f[2], f[3], f[4], f[5], f[6]});
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadRules", e);
            return false;
        }
        // Assigned only after the whole file is read, so callers never see part of it.
        ranges = newRanges;
        digits = newDigits;
        return true;
    }

    /**
     * Offset 0 in UTC, so the result is the written date's day number in any zone.
     */
    private static int toJulianDay(String date) {
        String[] f = date.split("-");
        Time time = new Time(Time.TIMEZONE_UTC);
        time.set(Integer.parseInt(f[2]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[0]));
        return Time.getJulianDay(time.normalize(true), 0);
    }

    /**
     * The card only tells; a tap opens nothing.
     */
    @Override
    public void prepare(Context context) {
    }
}
