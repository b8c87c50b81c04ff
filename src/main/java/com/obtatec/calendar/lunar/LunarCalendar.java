package com.obtatec.calendar.lunar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.List;

/**
 * Chinese lunar dates, festivals and solar terms, computed with the cn.6tail lunar library.
 * Lunar months are 1-based; a leap month is given as a negative month (-6 is the leap sixth
 * month), as the library gives it.
 */
public final class LunarCalendar {
    /** getLunarStrings: the lunar date text in [0]. */
    public static final int FLAG_DATE = 1;
    /** getLunarStrings: the date text holds month and day ("正月初一"); without it, the day alone
     * ("初五"), or the month's name on its first day ("二月"). */
    public static final int FLAG_MONTH_DAY = 2;
    /** getLunarStrings: the lunar or solar festival of the day in [1]. */
    public static final int FLAG_FESTIVAL = 16;
    /** getLunarStrings: the solar term of the day in [1] when there is no festival. */
    public static final int FLAG_SOLAR_TERM = 32;

    private static final String MONTH = "月";

    private LunarCalendar() {
    }

    /** {lunar year, lunar month, lunar day} of the date that millis falls on in the device's zone. */
    public static int[] toLunarDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar.MONTH is 0-based while the library's Solar takes 1 to 12, hence the +1.
        Lunar lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
        return new int[] {lunar.getYear(), lunar.getMonth(), lunar.getDay()};
    }

    /**
     * {year, month (1-based), day} of the given lunar date, or null when that year has no such
     * month or the month no such day. leap asks for the leap month of that number.
     */
    public static int[] toSolarDate(int year, int month, int day, boolean leap) {
        // The library marks leap months by a negative month, so 6 or -6 with leap set both become
        // -6.
        int libMonth = leap ? -Math.abs(month) : month;
        LunarMonth lunarMonth = LunarYear.fromYear(year).getMonth(libMonth);
        // Checked before Lunar.fromYmd, so a year without that leap month, or a 30th in a 29-day
        // month, gives null.
        if (lunarMonth == null || day < 1 || day > lunarMonth.getDayCount()) {
            return null;
        }
        Solar solar = Lunar.fromYmd(year, libMonth, day).getSolar();
        return new int[] {solar.getYear(), solar.getMonth(), solar.getDay()};
    }

    /**
     * [0] the lunar date text, [1] the festival or solar term of the day; each is "" unless the
     * flags (FLAG_*) ask for it and the day has one.
     *
     * @param month the solar month, 0-based
     */
    public static String[] getLunarStrings(int year, int month, int day, int flags) {
        // The caller's month is 0-based; Solar wants 1 to 12.
        Solar solar = Solar.fromYmd(year, month + 1, day);
        Lunar lunar = solar.getLunar();
        String[] strings = new String[] {"", ""};
        if ((flags & FLAG_DATE) != 0) {
            String monthName = lunar.getMonthInChinese() + MONTH;
            if ((flags & FLAG_MONTH_DAY) != 0) {
                strings[0] = monthName + lunar.getDayInChinese();
            } else if (lunar.getDay() == 1) {
                strings[0] = monthName;
            } else {
                strings[0] = lunar.getDayInChinese();
            }
        }
        if ((flags & FLAG_FESTIVAL) != 0) {
            // A lunar festival wins over a solar one, and only the first name of several is kept.
            strings[1] = first(lunar.getFestivals());
            if (strings[1].length() == 0) {
                strings[1] = first(solar.getFestivals());
            }
        }
        // The solar term only fills [1] when no festival was asked for or none fell on the day.
        if ((flags & FLAG_SOLAR_TERM) != 0 && strings[1].length() == 0) {
            strings[1] = lunar.getJieQi();
        }
        return strings;
    }

    private static String first(List<String> names) {
        return names.isEmpty() ? "" : names.get(0);
    }
}
