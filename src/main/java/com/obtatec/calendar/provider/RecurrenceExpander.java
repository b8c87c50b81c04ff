/*
 * Expands a recurrence rule into instance start times and pushes them, in ascending order, to a
 * caller's sink. The static entry point parses the rule and builds one Expansion per call. The
 * Expansion captures dtstart's date and time of day in the event zone, and its frequency loops
 * walk whole periods. Each loop marks matching days as epoch days and sends them through the
 * shared offerEpochDay and emit path. That path reapplies the time of day in the zone and sets the
 * shared done flag once the window, UNTIL, COUNT or the sink ends the walk. Day arithmetic uses
 * UTC epoch days, so DST shifts never move a date.
 */
package com.obtatec.calendar.provider;

import com.android.calendarcommon2.EventRecurrence;
import com.obtatec.calendar.lunar.LunarCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Lists the start times of an event's instances in ascending order: the stored dtstart, then the
 * dates its RRULE gives (daily, weekly by week days, monthly by month day or counted week day,
 * yearly, and for lunar events monthly/yearly on the same lunar day). COUNT counts from dtstart,
 * UNTIL is inclusive, and dates a period does not have (31 June, 29 February, a missing lunar 30th)
 * are skipped. Wall-clock times are kept in the event's zone.
 */
final class RecurrenceExpander {

    /** Receives instance starts; returning false stops the expansion. */
    interface InstanceSink {
        boolean onInstance(long startMillis);
    }

    /**
     * Length of a UTC day, which is always exactly this long; used only to convert between epoch
     * days and UTC midnights.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private RecurrenceExpander() {
    }

    /**
     * Feeds the sink every instance start from dtstart up to windowEnd (inclusive). A rule that
     * does not parse gives the single dtstart instance.
     */
    static void expand(long dtstart, String rrule, boolean lunar, TimeZone zone, long windowEnd,
            InstanceSink sink) {
        // A start after the window yields nothing; the sink is never called.
        if (dtstart > windowEnd) {
            return;
        }
        EventRecurrence rec = null;
        // Null or empty rule leaves rec null, so the event is a single instance.
        if (rrule != null && rrule.length() > 0) {
            try {
                rec = new EventRecurrence();
                rec.parse(rrule);
            } catch (RuntimeException e) {
                rec = null;
            }
        }
        if (rec == null) {
            // The single instance ignores the sink's return value and UNTIL.
            sink.onInstance(dtstart);
            return;
        }
        new Expansion(dtstart, rec, lunar, zone, windowEnd, sink).run();
    }

    /**
     * Per-call state: done is shared by every loop and stops them all, and emitted counts
     * instances for COUNT.
     */
    private static final class Expansion {
        final EventRecurrence rec;
        final boolean lunar;
        final TimeZone zone;
        final long windowEnd;
        final InstanceSink sink;
        /**
         * Scratch calendar in the event zone, reused by every millisOf call.
         */
        final GregorianCalendar cal;
        final int startYear, startMonth, startDay, hour, minute, second;
        final long startDate; // days since epoch of dtstart's date in the zone
        final int interval;
        long untilMillis = Long.MAX_VALUE;
        int emitted;
        boolean done;

        Expansion(long dtstart, EventRecurrence rec, boolean lunar, TimeZone zone, long windowEnd,
                InstanceSink sink) {
            this.rec = rec;
            this.lunar = lunar;
            this.zone = zone;
            this.windowEnd = windowEnd;
            this.sink = sink;
            cal = new GregorianCalendar(zone);
            cal.clear();
            cal.setTimeInMillis(dtstart);
            startYear = cal.get(Calendar.YEAR);
            startMonth = cal.get(Calendar.MONTH);
            startDay = cal.get(Calendar.DAY_OF_MONTH);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            second = cal.get(Calendar.SECOND);
            startDate = epochDay(startYear, startMonth, startDay);
            // A missing, zero or negative INTERVAL is read as 1.
            interval = rec.interval > 0 ? rec.interval : 1;
            // UNTIL is parsed here with Integer.parseInt and substring, so a malformed value
            // throws out of expand.
            if (rec.until != null) {
                untilMillis = parseUntil(rec.until);
            }
        }

        void run() {
            // The lunar flag changes only MONTHLY and YEARLY; lunar DAILY or WEEKLY rules use the
            // Gregorian loops.
            if (lunar && (rec.freq == EventRecurrence.MONTHLY || rec.freq == EventRecurrence.YEARLY)) {
                runLunar();
                return;
            }
            switch (rec.freq) {
                case EventRecurrence.WEEKLY:
                    runWeekly();
                    break;
                case EventRecurrence.MONTHLY:
                    runMonthly();
                    break;
                case EventRecurrence.YEARLY:
                    runYearly();
                    break;
                case EventRecurrence.DAILY:
                    // Steps the epoch day by INTERVAL, e.g. 100, 102, 104 for INTERVAL=2; only
                    // emit ends the loop, by setting done past windowEnd, UNTIL or COUNT.
                    for (long day = startDate; !done; day += interval) {
                        offerEpochDay(day);
                    }
                    break;
                default:
                    // Finer frequencies are not offered by the app: the first instance only.
                    emit(millisOf(startYear, startMonth, startDay));
                    break;
            }
        }

        private void runWeekly() {
            // Week days use 0 = Sunday; the default 1 is Monday because Calendar.MONDAY is 2.
            int weekStart = rec.wkst != 0 ? EventRecurrence.day2TimeDay(rec.wkst) : Calendar.MONDAY - 1;
            boolean[] days = new boolean[7];
            if (rec.bydayCount > 0) {
                for (int i = 0; i < rec.bydayCount; i++) {
                    days[EventRecurrence.day2TimeDay(rec.byday[i])] = true;
                }
            } else {
                days[weekDayOf(startDate)] = true;
            }
            // Epoch day of the week start on or before dtstart: a Wednesday (3) with a Monday
            // start gives (3-1+7)%7 = 2, so two days back.
            long firstWeek = startDate - ((weekDayOf(startDate) - weekStart + 7) % 7);
            // Jumps 7*INTERVAL days, so INTERVAL=2 visits every other week.
            for (long week = firstWeek; !done; week += 7L * interval) {
                for (int i = 0; i < 7 && !done; i++) {
                    long day = week + i;
                    if (day >= startDate && days[weekDayOf(day)]) {
                        offerEpochDay(day);
                    } else if (day > startDate) {
                        // Non-matching days are still checked, so the loop stops at the first day
                        // of any kind past windowEnd.
                        checkPastWindow(day);
                    }
                }
            }
        }

        private void runMonthly() {
            for (int k = 0; !done; k += interval) {
                // Month index counted from dtstart's month, e.g. startMonth 10 with k=3 gives
                // total 13, i.e. month 1 of the next year.
                int total = startMonth + k;
                int year = startYear + total / 12;
                int month = total % 12;
                int length = monthLength(year, month);
                // Indexed by day of month 1..31; slot 0 stays unused.
                boolean[] hit = new boolean[32];
                // BYMONTHDAY wins over BYDAY; with neither, dtstart's day is used and skipped in
                // shorter months, e.g. a 31st never hits April.
                if (rec.bymonthdayCount > 0) {
                    markMonthDays(hit, length);
                } else if (rec.bydayCount > 0) {
                    for (int i = 0; i < rec.bydayCount; i++) {
                        markWeekDays(hit, year, month, length,
                                EventRecurrence.day2TimeDay(rec.byday[i]), rec.bydayNum[i]);
                    }
                } else if (startDay <= length) {
                    hit[startDay] = true;
                }
                offerMonth(year, month, length, hit);
            }
        }

        private void runYearly() {
            for (int k = 0; !done; k += interval) {
                int year = startYear + k;
                // Only dtstart's month is used each year; a 29 February start gets a 28-day month
                // in common years and so appears only in leap years.
                int length = monthLength(year, startMonth);
                boolean[] hit = new boolean[32];
                if (rec.bymonthdayCount > 0) {
                    markMonthDays(hit, length);
                } else if (startDay <= length) {
                    hit[startDay] = true;
                }
                offerMonth(year, startMonth, length, hit);
            }
        }

        /**
         * Lunar months are counted on the lunar calendar; leap months are skipped, like the
         * lunar day a month lacks.
         */
        private void runLunar() {
            // The sign of the lunar month is dropped, so the month number alone drives the count.
            int[] lunarDate = LunarCalendar.toLunarDate(noonMillis(startYear, startMonth, startDay));
            int lunarYear = lunarDate[0];
            int lunarMonth = Math.abs(lunarDate[1]);
            int lunarDay = lunarDate[2];
            // Skipped lunar periods emit nothing and cannot set done, so this solar-year bound
            // guarantees the loop ends.
            int lastSolarYear = yearOf(windowEnd) + 1;
            for (int k = 0; !done; k += interval) {
                int year;
                int month;
                if (rec.freq == EventRecurrence.MONTHLY) {
                    // One-based months: lunarMonth 12 with k=1 gives total 12, i.e. year+1, month
                    // 1.
                    int total = lunarMonth - 1 + k;
                    year = lunarYear + total / 12;
                    month = total % 12 + 1;
                } else {
                    year = lunarYear + k;
                    month = lunarMonth;
                }
                if (year > lastSolarYear) {
                    done = true;
                    break;
                }
                int[] solar = null;
                try {
                    // A conversion that throws or returns null counts as a date the period lacks
                    // and is skipped.
                    solar = LunarCalendar.toSolarDate(year, month, lunarDay, false);
                } catch (RuntimeException e) {
                    solar = null;
                }
                if (solar == null) {
                    continue;
                }
                // The solar month comes back 1-based and is shifted to the 0-based form epochDay
                // takes.
                long day = epochDay(solar[0], solar[1] - 1, solar[2]);
                // The first converted date can fall before dtstart and is then dropped.
                if (day >= startDate) {
                    offerEpochDay(day);
                }
            }
        }

        private void offerMonth(int year, int month, int length, boolean[] hit) {
            long first = epochDay(year, month, 1);
            // Checking the month's first day lets a month with no hits still end the loop once it
            // lies past windowEnd.
            checkPastWindow(first);
            for (int d = 1; d <= length && !done; d++) {
                // Drops days of dtstart's own period that come before dtstart.
                if (hit[d] && first + d - 1 >= startDate) {
                    offerEpochDay(first + d - 1);
                }
            }
        }

        private void checkPastWindow(long day) {
            if (!done && millisOfEpochDay(day) > windowEnd) {
                done = true;
            }
        }

        private void offerEpochDay(long day) {
            if (done) {
                return;
            }
            long millis = millisOfEpochDay(day);
            emit(millis);
        }

        private void emit(long millis) {
            // Candidates arrive in ascending order, so the first one past windowEnd or UNTIL ends
            // the whole expansion.
            if (millis > windowEnd || millis > untilMillis) {
                done = true;
                return;
            }
            // Counted before the sink runs, so a refused instance still counts toward COUNT.
            emitted++;
            if (!sink.onInstance(millis)) {
                done = true;
            }
            if (rec.count > 0 && emitted >= rec.count) {
                done = true;
            }
        }

        /** BYMONTHDAY: negative days count from the month's end; days the month lacks are skipped. */
        private void markMonthDays(boolean[] hit, int length) {
            for (int i = 0; i < rec.bymonthdayCount; i++) {
                int d = rec.bymonthday[i];
                // Negative days count back: -1 in a 30-day month gives 30; -31 gives 0 and is
                // skipped.
                d = d > 0 ? d : length + 1 + d;
                if (d >= 1 && d <= length) {
                    hit[d] = true;
                }
            }
        }

        private void markWeekDays(boolean[] hit, int year, int month, int length, int weekDay, int num) {
            int firstWeekDay = weekDayOf(epochDay(year, month, 1));
            // First day of the month with that week day, e.g. a month starting Wednesday (3)
            // seeking Monday (1) gives 1+5 = 6.
            int firstMatch = 1 + (weekDay - firstWeekDay + 7) % 7;
            if (num == 0) {
                for (int d = firstMatch; d <= length; d += 7) {
                    hit[d] = true;
                }
            } else if (num > 0) {
                // num 2 gives 6+7 = 13; num 5 gives 34, dropped in a 30-day month.
                int d = firstMatch + (num - 1) * 7;
                if (d <= length) {
                    hit[d] = true;
                }
            } else {
                // Last occurrence: length 30 and firstMatch 6 give 6+21 = 27, so -1 is 27 and -2
                // is 20.
                int last = firstMatch + ((length - firstMatch) / 7) * 7;
                int d = last + (num + 1) * 7;
                if (d >= 1) {
                    hit[d] = true;
                }
            }
        }

        /**
         * Turns the epoch day into a calendar date through UTC, then millisOf applies dtstart's
         * time of day in the event zone.
         */
        private long millisOfEpochDay(long day) {
            GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            utc.clear();
            utc.setTimeInMillis(day * DAY_MILLIS);
            return millisOf(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        }

        private long millisOf(int year, int month, int day) {
            cal.clear();
            cal.setTimeZone(zone);
            cal.set(year, month, day, hour, minute, second);
            return cal.getTimeInMillis();
        }

        /**
         * Noon leaves twelve hours either side before the date would change when converted.
         */
        private long noonMillis(int year, int month, int day) {
            GregorianCalendar local = new GregorianCalendar();
            local.clear();
            local.set(year, month, day, 12, 0, 0);
            return local.getTimeInMillis();
        }

        private int yearOf(long millis) {
            GregorianCalendar c = new GregorianCalendar(zone);
            c.setTimeInMillis(millis);
            return c.get(Calendar.YEAR);
        }

        /** UNTIL as the last allowed start: a date means the whole of that day in the zone. */
        private long parseUntil(String until) {
            // Expects yyyyMMdd, optionally followed by T, HHmmss and Z; index 8 holds the T, which
            // the time substrings skip.
            int y = Integer.parseInt(until.substring(0, 4));
            int m = Integer.parseInt(until.substring(4, 6)) - 1;
            int d = Integer.parseInt(until.substring(6, 8));
            if (until.length() == 8) {
                GregorianCalendar c = new GregorianCalendar(zone);
                c.clear();
                // A date-only UNTIL includes the whole day up to 23:59:59 in the event zone.
                c.set(y, m, d, 23, 59, 59);
                return c.getTimeInMillis();
            }
            GregorianCalendar c = new GregorianCalendar(
                    until.endsWith("Z") ? TimeZone.getTimeZone("UTC") : zone);
            c.clear();
            c.set(y, m, d, Integer.parseInt(until.substring(9, 11)),
                    Integer.parseInt(until.substring(11, 13)), Integer.parseInt(until.substring(13, 15)));
            return c.getTimeInMillis();
        }
    }

    /** Days since 1970-01-01 of a Gregorian date (month 0-based). */
    static long epochDay(int year, int month, int day) {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day);
        // floorDiv keeps dates before 1970 correct: 1969-12-31 gives -1, not 0.
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MILLIS);
    }

    /** 0 = Sunday. */
    static int weekDayOf(long epochDay) {
        // 1970-01-01 was a Thursday.
        return (int) Math.floorMod(epochDay + 4, 7L);
    }

    /**
     * Days in the 0-based month, e.g. (2024, 1) gives 29.
     */
    static int monthLength(int year, int month) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
