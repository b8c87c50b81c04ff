package com.obtatec.calendar.almanac;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarTime;
import com.nlf.calendar.Solar;
import com.obtatec.framework.ThreadManager;
import com.obtatec.framework.log.Logger;

import java.util.List;

/**
 * Maps pager positions to days and computes each day's almanac with the lunar library. One page
 * per day, from 1 Jan 2000 to 31 Dec 2037 (Time holds dates up to January 2038); this covers the
 * date picker's range and today.
 */
public final class AlmanacManager {
    private static final String TAG = "AlmanacManager";
    private static final String SPACE = " ";
    // 吉时: 天神为黄道的时辰;
    private static final String LUCK_GOOD = "吉";
    private static final int HOURS_PER_DAY = 12;

    /**
     * Both bounds are Julian day numbers of calendar dates, taken at UTC. The count includes both
     * ends: 38 years, 10 of them leap, give 13880 pages.
     */
    private static final int FIRST_JULIAN_DAY = toJulianDay(2000, 0, 1);
    private static final int PAGE_COUNT = toJulianDay(2037, 11, 31) - FIRST_JULIAN_DAY + 1;

    private AlmanacManager() {
    }

    private static int toJulianDay(int year, int month, int monthDay) {
        // UTC with offset 0 gives the date's own day number, which does not change with the
        // device's zone or DST.
        Time t = new Time(Time.TIMEZONE_UTC);
        // Argument order is day, then month (0-based), then year.
        t.set(monthDay, month, year);
        return Time.getJulianDay(t.toMillis(true), 0);
    }

    public static int getPageCount() {
        return PAGE_COUNT;
    }

    /**
     * The page of the time's day (year, month, monthDay); days outside the range give the first
     * or last page.
     */
    public static int getPosition(Time time) {
        int position = toJulianDay(time.year, time.month, time.monthDay) - FIRST_JULIAN_DAY;
        // A day before the range gives page 0, and one after it gives PAGE_COUNT - 1.
        return Math.max(0, Math.min(PAGE_COUNT - 1, position));
    }

    /**
     * A fresh Time at midnight of the page's day, in the local time zone.
     */
    public static Time getTimeAt(int position) {
        Time time = new Time();
        // setJulianDay puts the Time at local midnight of that day.
        time.setJulianDay(FIRST_JULIAN_DAY + position);
        return time;
    }

    /**
     * Reads AlmanacInfo.date, "yyyy-MM-dd".
     */
    public static Time parseDate(String date) {
        // Month comes back 0-based, so "-08-" becomes 7. Text without three numeric parts throws.
        String[] parts = date.trim().split("-");
        Time time = new Time();
        time.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1,
                Integer.parseInt(parts[0]));
        time.normalize(true);
        return time;
    }

    /**
     * Computes the day's info on a pool thread and answers on that thread.
     */
    public static void fetchInfo(Time time, InfoLoadListener listener) {
        // The listener runs on the pool thread, so it must not touch views.
        ThreadManager.executeOnBoundedPool(new InfoTask(time, listener, null));
    }

    /**
     * Computes the day's info on a pool thread and answers on the main thread.
     */
    public static void loadInfo(Time time, InfoLoadListener listener) {
        // The Handler is bound to the main looper, so this may be called from any thread.
        ThreadManager.executeOnBoundedPool(new InfoTask(time, listener,
                new Handler(Looper.getMainLooper())));
    }

    /**
     * The day's info, or null when the library cannot give it.
     */
    static AlmanacInfo getInfo(int year, int month, int monthDay) {
        try {
            // The library counts months from 1, Time from 0.
            Lunar lunar = Solar.fromYmd(year, month + 1, monthDay).getLunar();
            AlmanacInfo info = new AlmanacInfo();
            info.lunarAndWeek = lunar.getMonthInChinese() + "月" + lunar.getDayInChinese() + SPACE
                    + "星期" + lunar.getWeekInChinese();
            info.subtitle = lunar.getYearInGanZhi() + "年 " + lunar.getMonthInGanZhi() + "月 "
                    + lunar.getDayInGanZhi() + "日 属" + lunar.getYearShengXiao();
            info.date = String.format("%04d-%02d-%02d", year, month + 1, monthDay);
            info.suitable = join(lunar.getDayYi());
            info.suitableDetail = join(lunar.getDayJiShen());
            info.avoid = join(lunar.getDayJi());
            info.avoidDetail = join(lunar.getDayXiongSha());
            // "冲狗(戊戌)煞南"
            info.clash = "冲" + lunar.getDayChongShengXiao() + "(" + lunar.getDayChongGan()
                    + lunar.getDayChong() + ")煞" + lunar.getDaySha();
            // 十二时辰中的黄道吉时 (最后一个是晚子时，与早子时重复);
            StringBuilder hours = new StringBuilder();
            List<LunarTime> times = lunar.getTimes();
            // The size check also guards a list shorter than twelve.
            for (int i = 0; i < HOURS_PER_DAY && i < times.size(); i++) {
                LunarTime t = times.get(i);
                if (LUCK_GOOD.equals(t.getTianShenLuck())) {
                    hours.append(t.getZhi());
                }
            }
            info.luckyHours = hours.toString();
            info.lucky = "喜神" + lunar.getDayPositionXiDesc() + SPACE + "财神"
                    + lunar.getDayPositionCaiDesc();
            info.unlucky = lunar.getPengZuGan() + SPACE + lunar.getPengZuZhi();
            return info;
        } catch (Exception e) {
            Logger.error(TAG, "no almanac for " + year + "-" + (month + 1) + "-" + monthDay, e);
            return null;
        }
    }

    /**
     * Words joined by single spaces; an empty list gives "".
     */
    private static String join(List<String> words) {
        StringBuilder builder = new StringBuilder();
        for (String w : words) {
            if (builder.length() > 0) {
                builder.append(SPACE);
            }
            builder.append(w);
        }
        return builder.toString();
    }

    /**
     * Copies the day when built, so later changes to the caller's Time do not move it.
     */
    private static final class InfoTask implements Runnable {
        private final int year;
        private final int month;
        private final int monthDay;
        private final InfoLoadListener listener;
        private final Handler handler;
        private AlmanacInfo info;
        /**
         * With a handler, the same task runs twice. The first run, on the pool, computes and posts
         * itself; the second, on the main thread, delivers. Without this flag the second run would
         * compute again on the main thread and post once more, endlessly. The post through the
         * message queue makes info and computed visible to the main thread.
         */
        private boolean computed;

        InfoTask(Time time, InfoLoadListener listener, Handler handler) {
            year = time.year;
            month = time.month;
            monthDay = time.monthDay;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (handler == null) {
                listener.onInfoLoaded(getInfo(year, month, monthDay));
            } else if (!computed) {
                info = getInfo(year, month, monthDay);
                computed = true;
                handler.post(this);
            } else {
                listener.onInfoLoaded(info);
            }
        }
    }
}
