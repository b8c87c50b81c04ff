package com.obtatec.calendar.horoscope;

import android.content.Context;
import android.os.Message;
import android.text.format.Time;

import com.obtatec.calendar.setting.SettingsPrefs;
import com.obtatec.framework.ThreadManager;
import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The stored sign and the readings. Readings come from the asset horoscope.txt, one per line:
 * key|day or month|luck|love|career|money|health|love text|career text|health text|description.
 * A day reading is picked by the date, a month reading by the month.
 */
public final class HoroscopeHelper {
    private static final String TAG = "HoroscopeHelper";
    static final String KEY_SIGN_INDEX = "astro_index";
    static final String ASSET_FILE = "horoscope.txt";
    // 与星座图片 gn_horoscope_sign_0..11 的顺序一致;
    private static final String[] SIGN_KEYS = { "aries", "taurus", "gemini", "cancer", "leo", "virgo",
            "libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces" };
    /**
     * These type values are also the Message.what values HoroscopeMessageHandler routes on, so
     * they must stay distinct.
     */
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_DAY = 4;
    /**
     * Result codes travel in Message.arg1.
     */
    public static final int RESULT_OK = 0;
    // 没有该星座或该类型的运势;
    public static final int RESULT_NO_DATA = 1;
    // 数据文件读取失败;
    public static final int RESULT_READ_FAILED = 2;
    private static final String KIND_DAY = "day";
    private static final String KIND_MONTH = "month";
    /**
     * A line with any other field count is skipped, so a text containing '|' drops that whole
     * line.
     */
    private static final int FIELD_COUNT = 11;

    /**
     * key + "|" + kind -> readings in file order; loaded once.
     */
    private static HashMap<String, ArrayList<DayAstroInfo>> readings;

    private HoroscopeHelper() {
    }

    /**
     * The stored sign, 0..11; 0 (aries) when none is stored.
     */
    public static int getSignIndex(Context context) {
        // The value is not range-checked here; callers index arrays of twelve with it.
        return SettingsPrefs.getSharedPreferences(context).getInt(KEY_SIGN_INDEX, 0);
    }

    static void setSignIndex(Context context, int index) {
        SettingsPrefs.getSharedPreferences(context).edit().putInt(KEY_SIGN_INDEX, index).apply();
    }

    /**
     * The key of sign 0..11, or null for any other index.
     */
    public static String getSignKey(int index) {
        return index >= 0 && index < SIGN_KEYS.length ? SIGN_KEYS[index] : null;
    }

    /**
     * Looks the reading up on a pool thread and sends msg with arg1 RESULT_OK and a DayAstroInfo
     * in obj, or with an error arg1 and no obj. month is 1-based; type is TYPE_DAY or TYPE_MONTH.
     */
    public static void requestHoroscope(final String key, final int year, final int month,
            final int day, final int type, final Message msg) {
        ThreadManager.executeOnBoundedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    DayAstroInfo info = findReading(key, year, month, day, type);
                    // obj is null for every result but RESULT_OK.
                    msg.arg1 = info != null ? RESULT_OK : RESULT_NO_DATA;
                    msg.obj = info;
                } catch (Exception e) {
                    Logger.error(TAG, "horoscope data", e);
                    msg.arg1 = RESULT_READ_FAILED;
                    msg.obj = null;
                }
                // Sent on every path, so each request gets exactly one reply.
                msg.sendToTarget();
            }
        });
    }

    /**
     * The sign's reading for the date (TYPE_DAY) or its month (TYPE_MONTH), or null.
     */
    static DayAstroInfo findReading(String key, int year, int month, int day, int type)
            throws Exception {
        // Any type other than TYPE_DAY or TYPE_MONTH gives no kind and a null result.
        String kind = type == TYPE_DAY ? KIND_DAY : type == TYPE_MONTH ? KIND_MONTH : null;
        ArrayList<DayAstroInfo> list = getReadings().get(key + "|" + kind);
        if (kind == null || list == null || list.isEmpty()) {
            return null;
        }
        int index;
        if (type == TYPE_DAY) {
            // UTC, so the Julian day of a date does not depend on the device's zone.
            Time t = new Time(Time.TIMEZONE_UTC);
            t.set(day, month - 1, year);
            // Consecutive days take consecutive readings, wrapping at the list's end. With 30 day
            // readings, Julian day 2460000 gives 2460000 % 30 = 0, and the next day gives 1.
            index = Time.getJulianDay(t.toMillis(true), 0);
        } else {
            // Months are counted from year 0, so readings stay consecutive across a year end:
            // December 2024 gives 2024*12 + 12 - 1 = 24299, and January 2025 gives 24300.
            index = year * 12 + month - 1;
        }
        return list.get(index % list.size());
    }

    /**
     * Synchronized so that concurrent callers parse the asset only once. The map is built locally
     * and published only when complete.
     */
    private static synchronized HashMap<String, ArrayList<DayAstroInfo>> getReadings()
            throws Exception {
        // If the read throws, readings stays null and the next call tries the file again.
        if (readings == null) {
            Context context = AppContextHolder.getInstance().getApplicationContext();
            HashMap<String, ArrayList<DayAstroInfo>> map = new HashMap<String, ArrayList<DayAstroInfo>>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET_FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // split drops trailing empty strings, so a line whose last fields are empty
                    // has fewer than 11 parts and is skipped.
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length != FIELD_COUNT) {
                        continue;
                    }
                    DayAstroInfo info = new DayAstroInfo();
                    // A non-numeric rating throws and fails the whole load, not just this line.
                    info.luckRating = Float.parseFloat(f[2]);
                    info.loveRating = Float.parseFloat(f[3]);
                    info.careerRating = Float.parseFloat(f[4]);
                    info.moneyRating = Float.parseFloat(f[5]);
                    info.healthRating = Float.parseFloat(f[6]);
                    info.loveText = f[7];
                    info.careerText = f[8];
                    info.healthText = f[9];
                    info.mDescription = f[10];
                    // For example "aries|day"; each key's list keeps the file's order, which the
                    // date index relies on.
                    String mapKey = f[0] + "|" + f[1];
                    if (!map.containsKey(mapKey)) {
                        map.put(mapKey, new ArrayList<DayAstroInfo>());
                    }
                    map.get(mapKey).add(info);
                }
            } finally {
                reader.close();
            }
            readings = map;
        }
        return readings;
    }
}
