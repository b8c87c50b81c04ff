package com.obtatec.calendar.event;

import android.widget.CompoundButton;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.TimeUtils;

/**
 * The lunar and all-day switches. Switching lunar swaps the repeat choices shown, switching
 * all-day swaps the reminder choices; both redraw the start and end texts. Setting a switch to the
 * state the screen already has (as initData does) changes nothing.
 */
class EditCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditEventActivity activity;

    EditCheckedListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switcher_lunar_option:
                // Only a real change acts, so setting a switch to the loaded state redraws and
                // resets nothing.
                if (activity.mIsLunar != isChecked) {
                    activity.mIsLunar = isChecked;
                    if (isChecked) {
                        // The stored repeat values of both kinds are kept; only the text shown
                        // changes.
                        activity.updateLunarRepeatText();
                    } else {
                        activity.updateRepeatText();
                    }
                    // The texts are redrawn after the flag is stored, so they follow the new
                    // state.
                    updateTimeTexts();
                }
                break;
            case R.id.switcher_allday_option:
                if (activity.mIsAllDay != isChecked) {
                    activity.mIsAllDay = isChecked;
                    if (isChecked) {
                        // Both reminder choices are kept; only the one matching the all-day state
                        // is shown.
                        activity.updateAllDayReminderText();
                    } else {
                        activity.updateReminderText();
                    }
                    updateTimeTexts();
                }
                break;
            default:
                break;
        }
    }

    private void updateTimeTexts() {
        activity.setDateTimeTexts(activity.startDateText, activity.startTimeText,
                TimeUtils.normalize(activity.mStartTime, true));
        activity.setDateTimeTexts(activity.endDateText, activity.endTimeText,
                TimeUtils.normalize(activity.mEndTime, true));
    }
}
