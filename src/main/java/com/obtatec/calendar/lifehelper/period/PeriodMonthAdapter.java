/*
 * Supplies PeriodDayView rows to the month grid and keeps them tied to one PeriodDataHelper. Each
 * new row gets the current helper plus drawing parameters built from the adapter's settings. Each
 * bound week reports its start day to the helper, and setDataSource pushes a replacement helper
 * into the rows already attached. Selection starts on today, and releasing the adapter resets the
 * helper.
 */
package com.obtatec.calendar.lifehelper.period;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.month.BaseMonthAdapter;
import com.obtatec.calendar.month.MonthWeekView;

import java.util.HashMap;

public class PeriodMonthAdapter extends BaseMonthAdapter {
    /**
     * Julian day handed to new rows as selected_day. The constructor sets it to today.
     */
    private int mSelectedDay = -1;
    private PeriodDataHelper mDataSource;

    /**
     * Constructor for this view set
     *
     * @param context application's context used to get some global resources
     * @param params the view parameters
     * @param parent the parent of the set of views
     * @param dataSource the period data used by the week views
     */
    public PeriodMonthAdapter(Context context, HashMap<String, Integer> params, 
                                ViewGroup parent, PeriodDataHelper dataSource) {
        super(context, params, parent);
        // Header text and day text both use the default color.
        mHeaderTextColor = mDayTextColor = mDefaultTextColor;
        mDataSource = dataSource;
        mSelectedDay = TimeUtils.getTodayJulianDay();
    }

    @Override
    protected void onWeekBound(int position, Time weekTime, MonthWeekView view) {
        super.onWeekBound(position, weekTime, view);
        if (mDataSource != null) {
            TimeUtils.toMillis(weekTime, true);
            // Converts the week's time to milliseconds ignoring daylight saving, then to a Julian
            // day using the time's own offset. This tells the helper which day the bound row
            // starts on.
            mDataSource.updateDay(Time.getJulianDay(TimeUtils.toMillis(weekTime, true), weekTime.gmtoff));
        }
    }
    
    /**
     * Only rows currently attached to the grid are updated here. Rows created later receive
     * mDataSource through createWeekView.
     */
    public void setDataSource(PeriodDataHelper dataSource) {
        mDataSource = dataSource;
        // The container's children are the rows currently on screen. Any child that is not a
        // PeriodDayView is skipped.
        int childCount = mContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = mContainer.getChildAt(index);
            if (!(child instanceof PeriodDayView)) {
                continue;
            }
            PeriodDayView dayView = (PeriodDayView) child;
            dayView.setDataSource(dataSource);
        }
    }

    @Override
    public View createWeekView(int position) {
        // Each new row takes whichever helper the adapter holds at this moment, which may be null.
        MonthWeekView monthWeekView = new PeriodDayView(mContext, mDataSource);
        HashMap<String, Integer> drawingParams = new HashMap<String, Integer>();
        monthWeekView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        monthWeekView.setClickable(true);
        // Touches on the row are delivered to the adapter, which is the listener.
        monthWeekView.setOnTouchListener(this);
        // The selection, week-number flag, first weekday, days per week, row position and focused
        // month are passed to setParams, so the new row draws with the adapter's current settings.
        drawingParams.put("selected_day", mSelectedDay);
        drawingParams.put("show_wk_num", mShowWeekNumber ? 1 : 0);
        drawingParams.put("week_start", mFirstDayOfWeek);
        drawingParams.put("num_days", mDaysPerWeek);
        drawingParams.put("week", position);
        drawingParams.put("focus_month", mFocusMonth);
        monthWeekView.setParams(drawingParams, null);
        monthWeekView.invalidate();

        return monthWeekView;

    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the period-specific weekday header layout.
        mHeaderView = (ViewGroup) inflater.inflate(R.layout.period_week_day_header, null, false);
        mDefaultTextColor = DisplayUtils.getContentPrimaryColor();
        mDayTextColor = mDefaultTextColor;
        mHeaderTextColor = mDayTextColor;

        initHeaderViews();
        initGridViews();
    }

    @Override
    public void onRelease() {
        if (mDataSource != null) {
            // Resets the helper before the base release runs.
            mDataSource.reset();
        }
        super.onRelease();
    }

}
