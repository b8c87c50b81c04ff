/*
 * Routes every tap on the edit screen by view id to a method or field of the shared
 * EditEventActivity. It reads mSaving, mIsAllDay, mIsLunar and mEvent, so the dialog or picker it
 * opens follows the screen's current switches. Taps on the two switches only record statistics;
 * the switching itself happens in EditCheckedListener.
 */
package com.obtatec.calendar.event;

import android.view.View;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.statistics.StatisticsManager;

/**
 * Clicks on the edit screen: action bar buttons, the start and end rows, the switches and the
 * repeat, reminder and calendar buttons.
 */
class EditClickListener implements View.OnClickListener {
    final EditEventActivity activity;

    EditClickListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    /**
     * The start picker has no lower bound (0); the end picker starts at the event's start.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                StatisticsManager.onEvent("click_cancel_edit_event");
                activity.finish();
                break;
            case R.id.save_button:
                // A save already running, or a second quick tap, is ignored, so one tap gives at
                // most one saveEvent.
                if ((! activity.mSaving) && (! activity.isDoubleClick())) {
                    StatisticsManager.onEvent("click_save_edit_event");
                    activity.saveEvent();
                }
                break;
            case R.id.option_start_layout:
                StatisticsManager.onEvent("click_edit_event_start_time");
                activity.showDateTimePicker(activity, TimeUtils.normalize(activity.mStartTime, true),
                        0L, v);
                break;
            case R.id.option_end_layout:
                StatisticsManager.onEvent("click_edit_event_end_time");
                activity.showDateTimePicker(activity, TimeUtils.normalize(activity.mEndTime, true),
                        TimeUtils.normalize(activity.mStartTime, true), v);
                break;
            case R.id.switcher_lunar_option:
                StatisticsManager.onEvent("click_edit_event_lunar");
                break;
            case R.id.switcher_allday_option:
                StatisticsManager.onEvent("click_edit_event_allday");
                break;
            case R.id.add_reminder_button:
                // The add button is hidden and the reminder row shown before the dialog opens, so
                // the first tap goes straight to a choice.
                activity.hideAddReminder();
                activity.showReminderRow();
                showReminderDialog();
                break;
            case R.id.reminder_row_button:
                showReminderDialog();
                break;
            case R.id.repeat_row_button:
                // A rule with an end date keeps its repeat choice.
                if (activity.mEvent != null && activity.mEvent.mCanChangeRepeat) {
                    // While mEvent is still null the tap is ignored; the lunar switch picks the
                    // lunar or the plain repeat list.
                    if (activity.mIsLunar) {
                        activity.showLunarRepeatDialog();
                    } else {
                        activity.showRepeatDialog();
                    }
                }
                break;
            case R.id.calendar_button:
                // The dialog is not opened here; scheduleCalendarPick decides when it shows.
                activity.scheduleCalendarPick();
                break;
            default:
                break;
        }
    }

    private void showReminderDialog() {
        // The all-day switch picks the list, matching the reminder text EditCheckedListener shows
        // for the same state.
        if (activity.mIsAllDay) {
            activity.showAllDayReminderDialog();
        } else {
            activity.showReminderDialog();
        }
    }
}
