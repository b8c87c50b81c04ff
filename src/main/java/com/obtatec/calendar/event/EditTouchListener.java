/*
 * Logs a statistics event when a touch starts on the title or the description field; touches on
 * any other view are not logged.
 */
package com.obtatec.calendar.event;

import android.view.MotionEvent;
import android.view.View;

import com.obtatec.calendar.R;
import com.obtatec.calendar.statistics.StatisticsManager;

/**
 * Counts taps into the title and description fields; the touch itself goes on to the field.
 */
class EditTouchListener implements View.OnTouchListener {
    final EditEventActivity activity;

    EditTouchListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only ACTION_DOWN counts, so each touch logs once however many move and up events follow.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.edit_title) {
                StatisticsManager.onEvent("click_edit_event_name");
            } else if (v.getId() == R.id.edit_description) {
                StatisticsManager.onEvent("click_edit_event_note");
            }
        }
        // false leaves the event unconsumed.
        return false;
    }
}
