package com.obtatec.calendar.month;

import android.content.Context;
import android.text.format.Time;
import android.widget.FrameLayout;

import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.TimeUtils;

import java.util.HashMap;

/**
 * One week row of a month grid. It works out the row's days from the parameters its adapter
 * gives it (day numbers, which days belong to the focus month, where today is) and maps x
 * positions to day columns. Subclasses draw the days. It is a FrameLayout so that a row can hold
 * a floating child such as the event popup.
 */
public class MonthWeekView extends FrameLayout {

    /** Week number since the week that holds 1 January 1970, counted from the week start. */
    public static final String VIEW_PARAMS_WEEK = "week";
    public static final String VIEW_PARAMS_WEEK_START = "week_start";
    public static final String VIEW_PARAMS_NUM_DAYS = "num_days";
    public static final String VIEW_PARAMS_SHOW_WK_NUM = "show_wk_num";
    public static final String VIEW_PARAMS_SELECTED_DAY = "selected_day";
    public static final String VIEW_PARAMS_FOCUS_MONTH = "focus_month";

    private static final int DEFAULT_NUM_DAYS = 7;

    protected int mNumDays = DEFAULT_NUM_DAYS;
    /** Columns across the row: the days, plus one for the week number when it is shown. */
    protected int mNumCells = DEFAULT_NUM_DAYS;
    protected int mFirstJulianDay = -1;
    protected int mHeight;
    protected int mWidth;
    protected int mWeekStart = Time.SUNDAY;
    protected boolean mHasToday = false;
    /** Column of today in this row, or -1. */
    protected int todayIndex = -1;
    /** Whether each day lies in the focus month, and so is drawn and can be tapped. */
    protected boolean[] dayVisible = new boolean[DEFAULT_NUM_DAYS];
    protected float cellWidth;
    /** The day-of-month number of each day, as text. */
    protected String[] weekDayLabels = new String[DEFAULT_NUM_DAYS];
    /** Horizontal padding at both ends of the row. */
    protected int gridPadding = 0;
    /** Whether a week-number column is kept before the first day. */
    protected boolean useGridPadding = false;
    protected boolean mShowSelection = false;
    /** Julian day of the selected day, or -1. */
    protected int mSelectedDay = -1;

    private int mWeek = -1;
    private int mFocusMonth = -1;

    public MonthWeekView(Context context) {
        super(context);
        // A FrameLayout skips onDraw unless told otherwise, and the rows draw their days there.
        setWillNotDraw(false);
        initView(context);
    }

    protected void initView(Context context) {
        onContextChanged(context);
    }

    /**
     * Reads the sizes that depend on the context's display.
     */
    protected void onContextChanged(Context context) {
        // The row's fixed height, from the display; onMeasure enforces it.
        mHeight = (int) DisplayUtils.getBaseHeight(context);
    }

    /**
     * Sets up the row from its parameters (the VIEW_PARAMS_* keys). Keys that are absent keep
     * their value. tz is the time zone for the day numbers and today, null for the current one.
     */
    public void setParams(HashMap params, String tz) {
        if (params.containsKey(VIEW_PARAMS_SELECTED_DAY)) {
            mSelectedDay = (Integer) params.get(VIEW_PARAMS_SELECTED_DAY);
        }
        // Recomputed on every call, so any selected day other than -1 is shown even when the key
        // is absent.
        mShowSelection = mSelectedDay != -1;
        if (params.containsKey(VIEW_PARAMS_NUM_DAYS)) {
            mNumDays = (Integer) params.get(VIEW_PARAMS_NUM_DAYS);
        }
        if (params.containsKey(VIEW_PARAMS_SHOW_WK_NUM)) {
            useGridPadding = ((Integer) params.get(VIEW_PARAMS_SHOW_WK_NUM)) != 0;
        }
        // Example: seven days with the week number shown make eight cells.
        mNumCells = useGridPadding ? mNumDays + 1 : mNumDays;
        if (params.containsKey(VIEW_PARAMS_WEEK_START)) {
            mWeekStart = (Integer) params.get(VIEW_PARAMS_WEEK_START);
        }
        if (params.containsKey(VIEW_PARAMS_FOCUS_MONTH)) {
            mFocusMonth = (Integer) params.get(VIEW_PARAMS_FOCUS_MONTH);
        }
        if (params.containsKey(VIEW_PARAMS_WEEK)) {
            mWeek = (Integer) params.get(VIEW_PARAMS_WEEK);
        }
        // Without a week the first Julian day stays -1 and isDataReady stays false.
        if (mWeek != -1) {
            mFirstJulianDay = getJulianDayOfWeek(mWeek, mWeekStart);
        }
        fillDays(tz);
        // Cell width hangs on the cell count, so it is redone here; the row's width comes from
        // onSizeChanged.
        updateCellWidth();
    }

    private void fillDays(String tz) {
        // Both arrays are remade at mNumDays, so their length always follows num_days.
        weekDayLabels = new String[mNumDays];
        dayVisible = new boolean[mNumDays];
        Time time = new Time(tz == null ? Time.getCurrentTimezone() : tz);
        int today = TimeUtils.getTodayJulianDay();
        mHasToday = false;
        todayIndex = -1;
        for (int i = 0; i < mNumDays; i++) {
            // setJulianDay in tz gives that day's month and day number as seen in that zone.
            time.setJulianDay(mFirstJulianDay + i);
            weekDayLabels[i] = String.valueOf(time.monthDay);
            // With no focus month every day is visible and tappable.
            dayVisible[i] = mFocusMonth == -1 || time.month == mFocusMonth;
            if (mFirstJulianDay + i == today) {
                mHasToday = true;
                todayIndex = i;
            }
        }
    }

    /**
     * The first Julian day of the given week, weeks being counted from the week (starting on
     * weekStart) that holds 1 January 1970.
     */
    static int getJulianDayOfWeek(int week, int weekStart) {
        // Example: week 0 with a Sunday start is Julian day 2440584, 28 December 1969; each week
        // adds 7.
        return getEpochWeekStart(weekStart) + week * 7;
    }

    /** The week, as getJulianDayOfWeek counts them, that holds the Julian day. */
    static int getWeekOfJulianDay(int julianDay, int weekStart) {
        // floorDiv puts days before the epoch week in negative weeks: the day before week 0 is
        // week -1, not 0.
        return Math.floorDiv(julianDay - getEpochWeekStart(weekStart), 7);
    }

    private static int getEpochWeekStart(int weekStart) {
        // 1 January 1970 was a Thursday.
        return Time.EPOCH_JULIAN_DAY - (Time.THURSDAY - weekStart + 7) % 7;
    }

    public int getFirstJulianDay() {
        return mFirstJulianDay;
    }

    /** Whether the row has been given its week. */
    public boolean isDataReady() {
        return mFirstJulianDay != -1;
    }

    /** Julian day of the last day of the focus month in this row. */
    public int getLastVisibleDay() {
        for (int i = dayVisible.length - 1; i >= 0; i--) {
            if (dayVisible[i]) {
                return mFirstJulianDay + i;
            }
        }
        // A row with no day of the focus month gives its first day.
        return mFirstJulianDay;
    }

    /** Left edge, in pixels, of the given day's column. */
    public float getDayLeft(int day) {
        return getDaysStart() + day * cellWidth;
    }

    private float getDaysStart() {
        float start = gridPadding;
        if (useGridPadding) {
            // The week-number column takes one whole-pixel cell of the padded width. Example:
            // width 1080, no padding, 8 cells: 135.
            start += (mWidth - gridPadding * 2) / mNumCells;
        }
        return start;
    }

    /**
     * The day column at x, or -1 when x is outside the days or on a day outside the focus month.
     */
    public int getDayAtX(float x) {
        float start = getDaysStart();
        // cellWidth is 0 until the first layout, so every x is refused until then.
        if (x < start || x > mWidth - gridPadding || cellWidth <= 0) {
            return -1;
        }
        int day = (int) ((x - start) / cellWidth);
        // x right at the end of the last column would count one column past it.
        day = Math.max(0, Math.min(day, mNumDays - 1));
        return dayVisible[day] ? day : -1;
    }

    private void updateCellWidth() {
        // No days means a width of 0, so getDayAtX returns -1 rather than dividing by zero.
        cellWidth = mNumDays == 0 ? 0 : (mWidth - getDaysStart() - gridPadding) / mNumDays;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        updateCellWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is always mHeight tall, whatever its layout params ask.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }
}
