package com.obtatec.calendar.event;

import android.os.Handler;
import android.os.Message;

import com.obtatec.calendar.eventhelper.AsyncQueryOperation;
import com.obtatec.framework.log.Logger;

/**
 * The outcome of EventHelper.saveEvent: the saved event's id, or -1 when the store refused it.
 * The screen has already shown "saved" and is closing, so a failure is only logged.
 */
class SaveCallback implements Handler.Callback {
    final EditEventActivity activity;

    SaveCallback(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        final Object result = ((AsyncQueryOperation) msg.obj).result;
        // Any result that is not a Long, null included, counts as the failure id -1.
        final long eventId = result instanceof Long ? (Long) result : -1L;
        if (eventId == -1L) {
            // msg.what is the batch token: 7 for a new event, 8 for an instance exception, 11 for
            // an update.
            Logger.error("EditEventFragmentDebug", "save failed, token " + msg.what, null);
        } else {
            Logger.debug("EditEventFragmentDebug", "saved event " + eventId);
        }
        // Returning true marks the message handled, so no other handling runs.
        return true;
    }
}
