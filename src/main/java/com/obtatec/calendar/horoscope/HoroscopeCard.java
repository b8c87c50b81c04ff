/*
 * Builds the day screen's card for the stored sign. The constructor takes the sign's name and icon
 * by the index HoroscopeHelper stores, and the subtitle from the day reading's description.
 * addCard decides whether the card is added at all. prepare opens GNHoroscopeActivity at the
 * card's time and records a statistics event.
 */
package com.obtatec.calendar.horoscope;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.android.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.setting.SettingsPrefs;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;

/**
 * The day screen's horoscope card: the stored sign and its reading for the day; a tap opens the
 * horoscope screen on that day.
 */
public class HoroscopeCard extends DayCard {
    private static final String TAG = "HoroscopeCard";
    private static final String KEY_SHOW_CONSTELLATION = "preference_show_constellation";
    /**
     * Indexed by the sign index, so the twelve entries must keep the order of horoscope_sign_names
     * and HoroscopeHelper's sign keys.
     */
    private static final int[] SIGN_ICONS = { R.drawable.gn_horoscope_sign_0,
            R.drawable.gn_horoscope_sign_1, R.drawable.gn_horoscope_sign_2,
            R.drawable.gn_horoscope_sign_3, R.drawable.gn_horoscope_sign_4,
            R.drawable.gn_horoscope_sign_5, R.drawable.gn_horoscope_sign_6,
            R.drawable.gn_horoscope_sign_7, R.drawable.gn_horoscope_sign_8,
            R.drawable.gn_horoscope_sign_9, R.drawable.gn_horoscope_sign_10,
            R.drawable.gn_horoscope_sign_11 };

    HoroscopeCard(Context context, Time time) {
        setTime(time);
        // The stored index is used unchecked for the name array and SIGN_ICONS below, so it must
        // lie in 0..11.
        int index = HoroscopeHelper.getSignIndex(context);
        String name = context.getResources().getStringArray(R.array.horoscope_sign_names)[index];
        setTitle(context.getString(R.string.horoscope_card_title, name));
        setIconResource(SIGN_ICONS[index]);
        try {
            // Time's month is 0-based and findReading's is 1-based, hence the + 1. An exception
            // while reading the asset is only logged and leaves the card without a subtitle, so
            // the card still loads.
            DayAstroInfo info = HoroscopeHelper.findReading(HoroscopeHelper.getSignKey(index),
                    time.year, time.month + 1, time.monthDay, HoroscopeHelper.TYPE_DAY);
            // Null means the sign has no day readings; the subtitle then stays unset.
            if (info != null) {
                setSubtitle(info.mDescription);
            }
        } catch (Exception e) {
            Logger.error(TAG, "horoscope data", e);
        }
    }

    /**
     * Runs on the loader's thread. Adds the card in a Chinese locale while the horoscope setting
     * is on (the default).
     */
    public static void addCard(Context context, ArrayList cards, Time time) {
        if (isLanguageEnabled() && SettingsPrefs.getSharedPreferences(context)
                .getBoolean(KEY_SHOW_CONSTELLATION, true)) {
            cards.add(new HoroscopeCard(context, time));
        }
    }

    @Override
    public void prepare(Context context) {
        Intent intent = new Intent(context, GNHoroscopeActivity.class);
        intent.putExtra(GNHoroscopeActivity.HOROSCOPE_TIME_KEY, TimeUtils.toMillis(getTime(), true));
        context.startActivity(intent);
        // Counted as a horoscope start whose source is the day view's card.
        StatisticsManager.onEventWithLabel(StatisticsManager.startHoroscope,
                StatisticsManager.sourceDayViewHoroscope);
    }
}
