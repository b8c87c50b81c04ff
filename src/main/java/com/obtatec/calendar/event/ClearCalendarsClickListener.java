/*
 * Handles the two buttons of the clear-calendars screen. Cancel finishes the activity. OK opens a
 * non-cancelable confirmation dialog whose positive button reports to the activity's
 * dialogClickListener, and keeps that dialog on the activity. Clicks from any other view are only
 * logged.
 */
package com.obtatec.calendar.event;

import android.content.DialogInterface;
import android.view.View;

import com.obtatec.calendar.R;
import com.obtatec.framework.log.Logger;

class ClearCalendarsClickListener implements View.OnClickListener {
    final ClearableCalendarsActivity activity;

    ClearCalendarsClickListener(ClearableCalendarsActivity _input) {
        activity = _input;
    }

    @Override
   public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_clear_calendar_cancel: {
            Logger.debug("clearCalendar", "Clear all events, cancel");
            activity.finish();
            break;
        }
        case R.id.btn_clear_calendar_ok: {
            Logger.debug("clearCalendar", "Clear all events, ok");
            // The builder gives the dialog a cancel button with no listener, and the positive
            // button is attached after building.
            amigoui.app.q dialog = new amigoui.app.r(activity).o(
                    R.string.clear_events_confirm).p(R.string.clear_events_message)
                    .b(
                            android.R.string.cancel, null).a(false).E();
            dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.clear_events_confirm),
                    activity.dialogClickListener);
            dialog.show();
            // Storing the dialog gives the activity a reference to the one it is showing.
            activity.dialog = dialog;
            break;
        }
        default: {
            Logger.debug("clearCalendar", "Unexpected view called: " + v);
            break;
        }
        }
    }
}
