/*
 * Holds each cached year's holiday data in memory, keyed by year, and answers day-type lookups by
 * Julian day. It also decides when the server should be asked again. setYears replaces the whole
 * map under LOCK, and getType first turns a Julian day into its calendar year, then asks that
 * year's HolidayYear. shouldRequest compares the stored last request time against a one-day window
 * in December and January and a one-week window in other months, and buildQuery asks for the next
 * year as well in those two months. refresh starts a HolidayFetchTask unless one is flagged as
 * running, and the connectivity receiver calls refresh again once a network appears.
 */
package com.obtatec.calendar.holiday;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.format.Time;
import android.util.SparseArray;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.framework.component.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class HolidayCache {
    /**
     * Day types that getType returns; TYPE_NONE also comes back when the year is not cached or the
     * day has no entry.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_HOLIDAY = 1;
    public static final int TYPE_WORKDAY = 2;
    private static final int ONE = 1;
    private static final int FEBRUARY = 2;
    private static final int NOVEMBER = 11;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static final long HOUR_MILLIS = 60 * 60 * 1000l;

    private static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    /**
     * getVersion, getType, setYears and getAllHolidays all synchronize on this lock while touching
     * yearCache.
     */
    private static final Object LOCK = new Object();

    /**
     * Maps year to HolidayYear; the initial capacity of two matches the one or two years a query
     * asks for.
     */
    private SparseArray yearCache;

    private NetworkChangeReceiver receiver = null;

    /**
     * Package-private; the single shared instance comes from HolidayCacheHolder.
     */
    HolidayCache() {
        yearCache = new SparseArray(ONE + 1);
    }

    public static HolidayCache getInstance() {
        return HolidayCacheHolder.INSTANCE;
    }

    // December or January
    private static boolean isWinterSeason() {
        int month = now().month;
        // Time.month is 0-based, so adding one gives 1 to 12. January gives 0 + 1 = 1 < 2, which
        // is true, and December gives 12 > 11, which is also true.
        return month + 1 > NOVEMBER || month + 1 < FEBRUARY;
    }

    static int currentYear() {
        return now().year;
    }

    private static Time now() {
        Time time = new Time();
        time.setToNow();

        return time;
    }

    /**
     * True when more than period millis have passed since the last recorded request. A value of 0
     * (never requested) is therefore always stale.
     */
    private boolean isStale(long period) {
        long now = TimeUtils.toMillis(now(), true);
        return now - HolidayUtils.getLastRequestTime() > period;
    }

    int getVersion(int year) {
        synchronized (LOCK) {
            HolidayYear hy = (HolidayYear) yearCache.get(year);
            return hy != null ? hy.getVersion() : HolidayUtils.ZERO;
        }
    }

    boolean hasYear(int year) {
        HolidayYear hy = (HolidayYear) yearCache.get(year);
        return hy != null;
    }

    public int getType(int juliandate) {
        // The year is derived before taking the lock, and a day is looked up only in the entry for
        // its own calendar year.
        int year = HolidayUtils.toTime(juliandate).year;
        synchronized (LOCK) {
            HolidayYear hy = (HolidayYear) yearCache.get(year);
            return hy != null ? hy.getDayType(juliandate) : TYPE_NONE;
        }
    }

    void setYears(List list) {
        if (list != null) {
            synchronized (LOCK) {
                // Clearing first drops years absent from the new list; a null list skips this
                // block and leaves the cache as it was.
                yearCache.clear();

                int size = list.size();
                for (int i = HolidayUtils.ZERO; i < size; i++) {
                    HolidayYear hy = (HolidayYear) list.get(i);
                    // If two entries share a year, the later one in the list replaces the earlier.
                    yearCache.put(hy.getYear(), hy);
                }
            }
        }
    }

    void unregisterNetworkReceiver() {
        if (receiver != null) {
            AppContextHolder.getInstance().getApplicationContext().unregisterReceiver(receiver);
            // Cleared so that a later registerNetworkReceiver call registers a fresh receiver.
            receiver = null;
        }
    }

    public void refresh() {
        // The flag is set in the task's constructor and cleared in its onPostExecute, so no new
        // fetch starts while a previous one has not delivered.
        if (!HolidayFetchTask.isRunning()) {
            new HolidayFetchTask().execute();
        }
    }

    public List getAllHolidays() {
        synchronized (LOCK) {
            // Lazily fills an empty cache from local storage; setYears takes LOCK again, which
            // Java's reentrant monitors allow.
            if (yearCache.size() == HolidayUtils.ZERO) {
                setYears(HolidayUtils.loadHolidays());
            }

            List holidays = new ArrayList(20);
            int size = yearCache.size();
            for (int i = HolidayUtils.ZERO; i < size; i++) {
                HolidayYear hy = (HolidayYear) yearCache.valueAt(i);
                // getHolidayDates yields only the date strings of entries whose type is
                // TYPE_WORKDAY.
                List hd = hy.getHolidayDates();

                holidays.addAll(hd);
            }

            return holidays;
        }
    }

    boolean shouldRequest() {
        // In December, with the last request 30 hours ago, the day window has passed, so this
        // returns true. In June, with the last request 3 days ago, the week window has not passed,
        // so it returns false.
        boolean winterAllow = isWinterSeason() && isStale(DAY_MILLIS);
        boolean otherAllow = !isWinterSeason() && isStale(WEEK_MILLIS);

        return winterAllow || otherAllow;
    }

    String buildQuery() {
        String yearText = null;
        int year = currentYear();
        if (isWinterSeason()) {
            StringBuffer buffer = new StringBuffer();
            // In December or January of year Y this builds "Y,Y+1"; in every other month it is
            // just "Y".
            buffer.append(String.valueOf(year)).append(HolidayUtils.SEPARATOR);
            yearText = buffer.append(String.valueOf(year + ONE)).toString();
        } else {
            yearText = String.valueOf(year);
        }

        return yearText;
    }

    /**
     * The null check keeps the receiver from registering twice. unregisterNetworkReceiver clears it so
     * it can be registered again.
     */
    void registerNetworkReceiver() {
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkChangeReceiver(this);
            // Registered on the application context, which lives as long as the process, not as
            // long as any activity.
            AppContextHolder.getInstance().getApplicationContext().registerReceiver(receiver, intentFilter);
        }
    }
}
