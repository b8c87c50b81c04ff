// Stand-in for the platform calendar library's RRULE value class (com.android.calendarcommon2),
// which is not published for the JVM. Written from the app's callers: parses and formats the
// FREQ, UNTIL, COUNT, INTERVAL, WKST, BYDAY (with counts) and BYMONTHDAY parts.
package com.android.calendarcommon2;

import java.util.Locale;

public class EventRecurrence {
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;

    /** Names of DAILY to YEARLY. */
    private static final String[] FREQ_NAMES = { "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
    private static final String[] DAY_NAMES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    /** Thrown for a rule that cannot be read. */
    public static class InvalidFormatException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public InvalidFormatException(String s) {
            super(s);
        }
    }

    /** 0 until a rule is parsed. */
    public int freq;
    /** UNTIL as written (yyyyMMdd or yyyyMMdd'T'HHmmss['Z']), or null. */
    public String until;
    public int count;
    /** 0 when the rule gives no INTERVAL (every period). */
    public int interval;
    /** Week start as a day constant; 0 when not given. */
    public int wkst;
    /** Day constants of BYDAY, with bydayNum holding each one's count (0 = every such day). */
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;

    public EventRecurrence() {
    }

    private void reset() {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = 0;
        byday = null;
        bydayNum = null;
        bydayCount = 0;
        bymonthday = null;
        bymonthdayCount = 0;
    }

    /**
     * Reads a rule such as "FREQ=MONTHLY;BYDAY=2TU;UNTIL=20301231T000000Z". Fields not in the rule
     * are reset. Throws InvalidFormatException for a null, empty or malformed rule.
     */
    public void parse(String recur) {
        reset();
        if (recur == null || recur.trim().length() == 0) {
            throw new InvalidFormatException("empty rule");
        }
        String rule = recur.trim();
        if (rule.toUpperCase(Locale.US).startsWith("RRULE:")) {
            rule = rule.substring(6);
        }
        // Parts not named below, such as BYMONTH or BYSETPOS, are skipped in this stub, while the
        // platform class parses them.
        for (String part : rule.split(";")) {
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq <= 0 || eq == part.length() - 1) {
                throw new InvalidFormatException("bad part: " + part);
            }
            String name = part.substring(0, eq).toUpperCase(Locale.US);
            String value = part.substring(eq + 1).toUpperCase(Locale.US);
            if ("FREQ".equals(name)) {
                freq = 0;
                // Only DAILY to YEARLY are read here. The platform class also accepts SECONDLY,
                // MINUTELY and HOURLY, which this stub rejects.
                for (int i = 0; i < FREQ_NAMES.length; i++) {
                    if (FREQ_NAMES[i].equals(value)) {
                        freq = DAILY + i;
                    }
                }
                if (freq == 0) {
                    throw new InvalidFormatException("bad FREQ: " + value);
                }
            } else if ("UNTIL".equals(name)) {
                if (!value.matches("\\d{8}(T\\d{6}Z?)?")) {
                    throw new InvalidFormatException("bad UNTIL: " + value);
                }
                until = value;
            } else if ("COUNT".equals(name)) {
                count = parseInt(value, 1, Integer.MAX_VALUE);
            } else if ("INTERVAL".equals(name)) {
                interval = parseInt(value, 1, Integer.MAX_VALUE);
            } else if ("WKST".equals(name)) {
                wkst = parseDay(value);
            } else if ("BYDAY".equals(name)) {
                String[] days = value.split(",");
                byday = new int[days.length];
                bydayNum = new int[days.length];
                for (int i = 0; i < days.length; i++) {
                    String d = days[i];
                    if (d.length() < 2) {
                        throw new InvalidFormatException("bad BYDAY: " + value);
                    }
                    String num = d.substring(0, d.length() - 2);
                    bydayNum[i] = num.length() == 0 ? 0 : parseInt(num, -53, 53);
                    byday[i] = parseDay(d.substring(d.length() - 2));
                }
                bydayCount = days.length;
            } else if ("BYMONTHDAY".equals(name)) {
                bymonthday = parseList(value, -31, 31);
                bymonthdayCount = bymonthday.length;
            }
        }
        if (freq == 0) {
            throw new InvalidFormatException("no FREQ: " + recur);
        }
    }

    private static int parseInt(String value, int min, int max) {
        try {
            if (value.startsWith("+")) {
                value = value.substring(1);
            }
            int n = Integer.parseInt(value);
            if (n < min || n > max || n == 0) {
                throw new InvalidFormatException("out of range: " + value);
            }
            return n;
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("not a number: " + value);
        }
    }

    private static int[] parseList(String value, int min, int max) {
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parseInt(parts[i], min, max);
        }
        return result;
    }

    private static int parseDay(String value) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(value)) {
                return SU << i;
            }
        }
        throw new InvalidFormatException("bad day: " + value);
    }

    /** "SU".."SA" for a day constant. */
    public static String day2String(int day) {
        return DAY_NAMES[day2TimeDay(day)];
    }

    /** Day constant to Time.weekDay (0 = Sunday). */
    public static int day2TimeDay(int day) {
        for (int i = 0; i < 7; i++) {
            if ((SU << i) == day) {
                return i;
            }
        }
        throw new IllegalArgumentException("bad day constant " + day);
    }

    /** Time.weekDay (0 = Sunday) to a day constant. */
    public static int timeDay2Day(int timeDay) {
        if (timeDay < 0 || timeDay > 6) {
            throw new IllegalArgumentException("bad week day " + timeDay);
        }
        return SU << timeDay;
    }

    /** java.util.Calendar day (1 = Sunday) to a day constant. */
    public static int calendarDay2Day(int calendarDay) {
        return timeDay2Day(calendarDay - 1);
    }

    /** True for a weekly rule on exactly Monday to Friday, no counts. */
    public boolean repeatsOnEveryWeekDay() {
        // This is stricter than the platform class, which checks only for five days, none of them
        // Sunday or Saturday. Here a count such as 1MO also fails.
        if (freq != WEEKLY || bydayCount != 5) {
            return false;
        }
        int mask = 0;
        for (int i = 0; i < bydayCount; i++) {
            if (bydayNum[i] != 0) {
                return false;
            }
            mask |= byday[i];
        }
        return mask == (MO | TU | WE | TH | FR);
    }

    /** True for a monthly rule on one counted weekday (e.g. 2TU) and no month days. */
    public boolean repeatsMonthlyOnDayCount() {
        return freq == MONTHLY && bydayCount == 1 && bymonthdayCount == 0 && bydayNum[0] > 0;
    }

    /** The rule text, e.g. "FREQ=WEEKLY;WKST=MO;BYDAY=TU,TH". */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("FREQ=").append(freq >= DAILY && freq <= YEARLY ? FREQ_NAMES[freq - DAILY] : "");
        if (until != null) {
            s.append(";UNTIL=").append(until);
        }
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != 0) {
            s.append(";WKST=").append(day2String(wkst));
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                if (bydayNum != null && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(day2String(byday[i]));
            }
        }
        appendList(s, "BYMONTHDAY", bymonthday, bymonthdayCount);
        return s.toString();
    }

    private static void appendList(StringBuilder s, String name, int[] values, int n) {
        if (n > 0) {
            s.append(';').append(name).append('=');
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    s.append(',');
                }
                s.append(values[i]);
            }
        }
    }
}
