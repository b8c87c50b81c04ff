package com.obtatec.calendar.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.calendar.GeneralPreferences;

/**
 * The user's display settings: the partner ("now showing") day card and the news card. Both are
 * on unless switched off.
 */
public class SettingsPrefs {
    /**
     * These strings are the stored keys: changing one loses the user's saved choice, which then
     * reads as on.
     */
    private static final String KEY_SHOW_PARTNER = "preference_show_the_history_of_today";
    private static final String KEY_SHOW_NEWS = "preference_show_inveno";

    private final SharedPreferences prefs;

    public SettingsPrefs(Context context) {
        prefs = getSharedPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return GeneralPreferences.getSharedPreferences(context);
    }

    /** Whether the day screen shows the partner card. */
    public boolean isPartnerEnabled() {
        // Defaults to true, so a user who never opened the settings still sees the card.
        return prefs.getBoolean(KEY_SHOW_PARTNER, true);
    }

    /** Whether the day screen shows the news card. */
    public boolean isNewsEnabled() {
        return prefs.getBoolean(KEY_SHOW_NEWS, true);
    }
}
