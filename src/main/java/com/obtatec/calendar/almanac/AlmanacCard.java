package com.obtatec.calendar.almanac;

import android.content.Context;
import android.text.format.Time;

import com.android.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.setting.SettingsPrefs;
import com.obtatec.calendar.statistics.StatisticsManager;

import java.util.ArrayList;

/**
 * The day screen's almanac card: the day's 宜 and 忌; a tap opens the almanac screen on that day.
 */
public class AlmanacCard extends DayCard {
    /**
     * Read with a default of true, so the card shows until the user turns it off.
     */
    private static final String KEY_SHOW_ALMANAC = "preference_show_almanac";
    // 卡片上最多显示的条目数;
    private static final int MAX_WORDS = 4;

    AlmanacCard(Context context, Time time, AlmanacInfo info) {
        setTime(time);
        setTag(context.getString(R.string.almanac_card_tag));
        setIconResource(R.drawable.almanac_card_icon);
        // Both lines are cut to the first MAX_WORDS words to keep the card short.
        setTitle(context.getString(R.string.almanac_card_suitable, firstWords(info.suitable)));
        setSubtitle(context.getString(R.string.almanac_card_avoid, firstWords(info.avoid)));
    }

    /**
     * Runs on the loader's thread. Adds the card in a Chinese locale while the almanac setting is
     * on (the default) and the day has data.
     */
    public static void addEvents(Context context, ArrayList events, Time time) {
        if (!isLanguageEnabled() || !SettingsPrefs.getSharedPreferences(context)
                .getBoolean(KEY_SHOW_ALMANAC, true)) {
            return;
        }
        AlmanacInfo info = AlmanacManager.getInfo(time.year, time.month, time.monthDay);
        if (info != null) {
            events.add(new AlmanacCard(context, time, info));
        }
    }

    /**
     * "a b c d e" gives "a b c d". Empty text gives "". Two spaces in a row count as an empty word
     * and are kept.
     */
    private static String firstWords(String text) {
        String[] words = text.split(" ");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length && i < MAX_WORDS; i++) {
            builder.append(i > 0 ? " " : "").append(words[i]);
        }
        return builder.toString();
    }

    @Override
    public void prepare(Context context) {
        // TimeUtils.toMillis normalizes the Time it is given, and the almanac screen opens on that
        // instant.
        TimeUtils.startAlmanacActivity(context, TimeUtils.toMillis(getTime(), true));
        StatisticsManager.onEventWithLabel(StatisticsManager.startAlmanac,
                StatisticsManager.sourceDayViewAlmanac);
    }
}
