/*
 * Adds events and day-click navigation to BaseMonthAdapter for the week rows of a month page.
 * setEvents stores per-day lists indexed from a first Julian day, then rebinds every
 * MonthWeekEventsView child; each row takes the slice for its own days. Clicking a day opens the
 * day screen for that date. It goes through CalendarMainActivity.launchActivity when the context
 * is that activity, and it records a statistics label that depends on whether the day has events.
 * resetRowState resets the event popup of each row.
 */
package com.obtatec.calendar.month;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.obtatec.calendar.CalendarMainActivity;
import com.obtatec.calendar.day.GNDayActivity;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class MonthEventsAdapter extends BaseMonthAdapter {

    private static final String TAG = "GNMonthEventsAdapter";

    private ArrayList dayEvents = new ArrayList();
    private int mFirstJulianDay;
    /**
     * Set to true at the start of every refresh; each row's setEvents result, negated, becomes the
     * flag passed to the next row.
     */
    private boolean needsRefresh = true;

    public MonthEventsAdapter(Context context, HashMap hashmap, ViewGroup container) {
        super(context, hashmap, container);
    }

    @Override
    protected void onDayClick(int julianday, Time time, MonthWeekView view) {
        super.onDayClick(julianday, time, view);
        startDayActivity(time);
        // Passes the cell index within the row, for example 0 for the row's first day.
        logDayClick(julianday - view.getFirstJulianDay(), (MonthWeekEventsView) view);
    }

    private void startDayActivity(Time time) {
        Intent intent = new Intent();
        intent.setClass(mContext, GNDayActivity.class);
        // The extra carries the clicked time in milliseconds, taken before the log call below.
        intent.putExtra("beginTime", TimeUtils.toMillis(time, true));
        // normalize(true) inside the log message also normalizes time in place.
        Logger.log(TAG, "startDayActivity:" + time.normalize(true));
        if (mContext instanceof CalendarMainActivity) {
            ((CalendarMainActivity) mContext).launchActivity(intent);
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * 数据统计
     */
    private void logDayClick(int day, MonthWeekEventsView view) {
        // The label depends only on whether that cell of the row has events.
        String label = view.hasEventsOnDay(day) ? "m_dc_ev" : "m_dc_nev";
        StatisticsManager.onEventWithLabel("m_dc", label);
    }

    public void setEvents(int firstJulianDay, ArrayList events) {
        mFirstJulianDay = firstJulianDay;
        // The list is kept as given; rows later receive subList views backed by it.
        dayEvents = events;
        refreshRows(mContainer);
    }

    @Override
    public void bindMonth(LinearLayout container, Time time) {
        super.bindMonth(container, time);
        // Rows are rebound after the base binding only when event lists are already held.
        if (dayEvents.size() > 0)
            refreshRows(mContainer);
    }

    @Override
    public View createWeekView(int week) {
        MonthWeekView v = new MonthWeekEventsView(mContext);
        HashMap params = new HashMap();
        v.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setClickable(true);
        v.setOnTouchListener(this);
        // -1 marks no selected day; the week-number flag is passed as 0 or 1.
        params.put(MonthWeekView.VIEW_PARAMS_SELECTED_DAY, -1);
        params.put(MonthWeekView.VIEW_PARAMS_SHOW_WK_NUM, !mShowWeekNumber ? 0 : 1);
        params.put(MonthWeekView.VIEW_PARAMS_WEEK_START, mFirstDayOfWeek);
        params.put(MonthWeekView.VIEW_PARAMS_NUM_DAYS, mDaysPerWeek);
        params.put(MonthWeekView.VIEW_PARAMS_WEEK, week);
        params.put(MonthWeekView.VIEW_PARAMS_FOCUS_MONTH, mFocusMonth);
        v.setParams(params, null);
        v.invalidate();
        return v;
    }

    private void refreshRows(ViewGroup container) {
        needsRefresh = true;
        int childcount = container.getChildCount();
        for (int j = 0; j < childcount; j++) {
            View weekview = container.getChildAt(j);
            if (weekview instanceof MonthWeekEventsView)
                bindRow((MonthWeekEventsView) weekview);
        }
        container.invalidate();
    }

    public void resetRowState(ViewGroup container) {
        int childcount = container.getChildCount();
        for (int j = 0; j < childcount; j++) {
            View rowview = container.getChildAt(j);
            if (rowview instanceof MonthWeekEventsView) {
                MonthWeekEventsView weekv = (MonthWeekEventsView) rowview;
                weekv.resetEventPopup();
            }
        }
    }

    private void bindRow(MonthWeekEventsView view) {
        // An empty list clears every row's events.
        if (dayEvents.size() == 0) {
            view.setEvents(null, false);
        } else {
            // Slices by day offset; for example, a row starting 14 days after mFirstJulianDay with
            // 7 days gets subList(14, 21). A row reaching outside the list gets null.
            int start = view.getFirstJulianDay() - mFirstJulianDay;
            int end = start + view.mNumDays;
            if (start < 0 || end > dayEvents.size()) {
                view.setEvents(null, false);
            } else {
                needsRefresh = !view.setEvents(dayEvents.subList(start, end), needsRefresh);
            }
        }
    }

}
