package com.obtatec.calendar.event;

import android.view.View;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.view.OnDateTimeSetListener;

import java.util.Calendar;

/**
 * Takes the date and time picked in DateFieldView for the start or the end row (the picker view).
 * A new start moves the end with it, keeping the duration, and rebuilds the repeat choices, which
 * name the start's weekday and month day. An end before the start is set to the start.
 */
class DateSetListener implements OnDateTimeSetListener {
    final EditEventActivity activity;
    final View              picker;

    DateSetListener(final EditEventActivity activity, final View picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public void onDateTimeSet(final Calendar calendar) {
        final long millis = calendar.getTimeInMillis();
        // The old start and end are read before either changes, so the duration survives. For
        // example, 10:00–11:30 with a new start of 14:00 ends at 15:30.
        final long start = TimeUtils.normalize(activity.mStartTime, true);
        final long end = TimeUtils.normalize(activity.mEndTime, true);

        if (picker == activity.startLayout) {
            activity.mStartTime.set(millis);
            activity.mStartTime.normalize(true);
            activity.mEndTime.set(millis + (end - start));
            activity.mEndTime.normalize(true);
            // Only a new start changes the weekday and month day that the repeat labels name.
            updateRepeatOptions();
        } else {
            // An end before the start is clamped to the start, which gives a zero-length event.
            activity.mEndTime.set(millis < start ? start : millis);
            activity.mEndTime.normalize(true);
        }

        activity.setDateTimeTexts(activity.startDateText, activity.startTimeText,
                TimeUtils.normalize(activity.mStartTime, true));
        activity.setDateTimeTexts(activity.endDateText, activity.endTimeText,
                TimeUtils.normalize(activity.mEndTime, true));
    }

    /**
     * Keeps the chosen repeat values; one that the new start no longer offers (every weekday on
     * a weekend day) falls back to "does not repeat".
     */
    private void updateRepeatOptions() {
        activity.loadRepeatOptions(activity.mStartTime);
        // When the old type is no longer offered, indexOrZero gives position 0. The type is then
        // read back from that position, so the two stay in step.
        activity.mRepeatPosition = activity.indexOrZero(activity.mRepeatValues, activity.mRepeatType);
        activity.mRepeatType = (Integer) activity.mRepeatValues.get(activity.mRepeatPosition);
        activity.mLunarRepeatPosition = activity.indexOrZero(activity.mLunarRepeatValues,
                activity.mLunarRepeatType);
        activity.mLunarRepeatType = (Integer) activity.mLunarRepeatValues
                .get(activity.mLunarRepeatPosition);
        if (activity.mIsLunar) {
            activity.updateLunarRepeatText();
        } else {
            activity.updateRepeatText();
        }
    }
}
