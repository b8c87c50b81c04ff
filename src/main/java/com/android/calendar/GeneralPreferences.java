package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calendar's settings file. Display settings (week start, day cards, news) and the values the
 * screens remember (default calendar, life-helper cache flags) live here.
 */
public class GeneralPreferences {
    static final String SHARED_PREFS_NAME = "com.android.calendar_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
