package com.obtatec.calendar.month;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.calendar.display.DisplayUtils;

import java.util.HashMap;

/**
 * Fills a container with the week rows of one month, an optional weekday header first. Subclasses
 * make the rows (createWeekView). Each row gets this adapter as its touch listener: a tap on a
 * day of the focus month becomes onDayClick, and a GNMonthDataAreaLayout container shows the
 * press under the finger.
 */
public abstract class BaseMonthAdapter implements View.OnTouchListener {

    protected Context mContext;
    /** The view that holds the header and the week rows. */
    protected ViewGroup mContainer;
    /** Weekday header, a row of TextViews; null when the grid has none. */
    protected ViewGroup mHeaderView;
    protected boolean mShowWeekNumber = false;
    protected int mFirstDayOfWeek = Time.SUNDAY;
    protected int mDaysPerWeek = 7;
    protected int mFocusMonth = -1;
    protected int mHeaderTextColor;
    protected int mDayTextColor;
    protected int mDefaultTextColor;
    private int mFocusedDay = -1;

    /**
     * Params are read before initViews, so the header's first labels already follow the week
     * start.
     */
    public BaseMonthAdapter(Context context, HashMap params, ViewGroup container) {
        mContext = context;
        mContainer = container;
        readParams(params);
        initViews();
    }

    /**
     * Reads "week_start", "num_days" and "show_wk_num"; rows made after this use them, so the
     * month has to be bound again.
     */
    public void setParams(HashMap params) {
        readParams(params);
        // The header is relabelled at once; existing week rows change only on the next bindMonth.
        initHeaderViews();
    }

    private void readParams(HashMap params) {
        // Null keeps the defaults: weeks from Sunday, seven days, no week number.
        if (params == null) {
            return;
        }
        if (params.containsKey(MonthWeekView.VIEW_PARAMS_WEEK_START)) {
            // Values must be Integers; another type fails the cast and a null value fails
            // unboxing.
            mFirstDayOfWeek = (Integer) params.get(MonthWeekView.VIEW_PARAMS_WEEK_START);
        }
        if (params.containsKey(MonthWeekView.VIEW_PARAMS_NUM_DAYS)) {
            mDaysPerWeek = (Integer) params.get(MonthWeekView.VIEW_PARAMS_NUM_DAYS);
        }
        if (params.containsKey(MonthWeekView.VIEW_PARAMS_SHOW_WK_NUM)) {
            mShowWeekNumber = ((Integer) params.get(MonthWeekView.VIEW_PARAMS_SHOW_WK_NUM)) != 0;
        }
    }

    protected void initViews() {
        mDefaultTextColor = DisplayUtils.getContentPrimaryColor();
        mDayTextColor = mDefaultTextColor;
        mHeaderTextColor = mDayTextColor;
        initHeaderViews();
        initGridViews();
    }

    /**
     * Writes the short weekday names into the header's TextViews, from the first day of the week.
     */
    protected void initHeaderViews() {
        if (mHeaderView == null) {
            return;
        }
        int column = 0;
        for (int i = 0; i < mHeaderView.getChildCount(); i++) {
            View child = mHeaderView.getChildAt(i);
            // Children that are not TextViews are skipped and take no column.
            if (child instanceof TextView) {
                // Time numbering, 0 being Sunday. Example: week start Monday (1), column 6 gives
                // (1 + 6) % 7 = 0, Sunday.
                int weekDay = (mFirstDayOfWeek + column) % 7;
                TextView label = (TextView) child;
                // DateUtils counts the days from Calendar.SUNDAY, which is 1.
                label.setText(DateUtils.getDayOfWeekString(weekDay + 1, DateUtils.LENGTH_SHORTEST));
                label.setTextColor(mHeaderTextColor);
                column++;
            }
        }
    }

    /**
     * Empties the container and puts the header, if any, at its top.
     */
    protected void initGridViews() {
        if (mContainer == null) {
            return;
        }
        mContainer.removeAllViews();
        addHeader(mContainer);
    }

    private void addHeader(ViewGroup container) {
        // A header already in this container stays where it is.
        if (mHeaderView == null || mHeaderView.getParent() == container) {
            return;
        }
        // A view can have only one parent, so it leaves the old container before joining this one.
        if (mHeaderView.getParent() != null) {
            ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
        }
        container.addView(mHeaderView, 0);
    }

    /**
     * Shows the month of the given time in the container: its week rows, from the week that holds
     * the 1st to the week that holds the last day, replace the rows shown before.
     */
    public void bindMonth(LinearLayout container, Time time) {
        mContainer = container;
        // A copy, so the caller's time is left as it was.
        Time first = new Time(time);
        first.monthDay = 1;
        first.hour = 0;
        first.minute = 0;
        first.second = 0;
        // true has normalize ignore isDst; the result is midnight of the 1st in local time.
        long millis = first.normalize(true);
        mFocusMonth = first.month;
        int firstJulianDay = Time.getJulianDay(millis, first.gmtoff);
        // Example: a 29-day February gives lastJulianDay = firstJulianDay + 28.
        int lastJulianDay = firstJulianDay + first.getActualMaximum(Time.MONTH_DAY) - 1;
        // So the month takes four to six rows, by where the 1st and the last day fall against the
        // week start.
        int firstWeek = MonthWeekView.getWeekOfJulianDay(firstJulianDay, mFirstDayOfWeek);
        int lastWeek = MonthWeekView.getWeekOfJulianDay(lastJulianDay, mFirstDayOfWeek);

        // Only week rows go, so the header and any other child stay; backwards, so removals don't
        // shift indexes still to visit.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof MonthWeekView) {
                container.removeViewAt(i);
            }
        }
        addHeader(container);
        for (int week = firstWeek; week <= lastWeek; week++) {
            container.addView(createWeekView(week));
        }
        // The new rows get the stored selection, so it survives a change of month.
        if (mFocusedDay != -1) {
            setFocusedDay(mFocusedDay);
        }
        container.requestLayout();
    }

    /**
     * Makes the row for the given week (as MonthWeekView counts weeks), with the adapter's params
     * and this adapter as its touch listener.
     */
    public abstract View createWeekView(int week);

    /**
     * Marks the Julian day as selected in every row; -1 clears the selection.
     */
    public void setFocusedDay(int julianDay) {
        mFocusedDay = julianDay;
        if (mContainer == null) {
            return;
        }
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child instanceof MonthWeekView) {
                MonthWeekView row = (MonthWeekView) child;
                row.mSelectedDay = julianDay;
                row.mShowSelection = julianDay != -1;
                row.invalidate();
            }
        }
    }

    /**
     * A day of the focus month was tapped: it becomes the selected day, and its row is bound to
     * it through onWeekBound.
     */
    protected void onDayClick(int julianDay, Time time, MonthWeekView view) {
        setFocusedDay(julianDay);
        // position is -1 when the adapter has no container.
        onWeekBound(mContainer == null ? -1 : mContainer.indexOfChild(view), time, view);
    }

    /**
     * Called when a row gets a day of its own as the selected one. position is the row's index in
     * the container, time that day at midnight.
     */
    protected void onWeekBound(int position, Time time, MonthWeekView view) {
    }

    /**
     * Lets go of the selected day.
     */
    public void onRelease() {
        setFocusedDay(-1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof MonthWeekView)) {
            return false;
        }
        MonthWeekView row = (MonthWeekView) v;
        // Any other container gets no press feedback, only the tap.
        if (mContainer instanceof GNMonthDataAreaLayout) {
            // The press shows on the container's background, under the finger. A move too far
            // from the press point turns the event into a cancel, so no tap follows.
            GNMonthDataAreaLayout area = (GNMonthDataAreaLayout) mContainer;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The container wants y in its own coordinates: y within the row plus the row's
                // top.
                area.setTouchPoint((int) event.getX(), (int) event.getY() + row.getTop());
            }
            area.handleTouch(event, row.getTop());
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = row.getDayAtX(event.getX());
            if (day != -1) {
                // The column counted from the row's first Julian day; setJulianDay then gives that
                // day at local midnight.
                int julianDay = row.getFirstJulianDay() + day;
                Time time = new Time();
                time.setJulianDay(julianDay);
                onDayClick(julianDay, time, row);
            }
        }
        // Returning false lets the row's own onTouchEvent run too.
        return false;
    }
}
