package com.obtatec.calendar.event;

import android.database.Cursor;

import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.framework.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The event opened for editing: the first instance in the queried window, which starts at the
 * instance the screen was opened on. The screen edits mEvent; mOriginalEvent is an untouched copy
 * that the save compares with (which instance, which series). No event shows the empty message.
 */
class EventLoadCallback implements EventQueryCallback {
    final EditEventActivity activity;

    EventLoadCallback(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryCompleted(final ArrayList events) {
        // Answers that arrive after the screen started closing are dropped.
        if (activity.isFinishing()) {
            return;
        }
        if ((events == null) || events.isEmpty()) {
            activity.showEmptyMessage();
            return;
        }
        final CalendarEventModel event = (CalendarEventModel) events.get(0);
        // The copy is made before mEvent is handed to the screen, so it holds the state as loaded.
        final CalendarEventModel original = copyOf(event);
        // Without the copy the save has nothing to compare against, so the event is not opened.
        if (original == null) {
            activity.showEmptyMessage();
            return;
        }
        activity.mEvent = event;
        activity.mOriginalEvent = original;
        // This runs only after both mEvent and mOriginalEvent are set.
        activity.initEditState();
    }

    @Override
    public void onCursorLoaded(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A deep copy through the model's serialized form.
     */
    private static CalendarEventModel copyOf(final CalendarEventModel event) {
        // This needs the model and everything it holds to be Serializable; otherwise the copy
        // fails and null is returned.
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(event);
            out.close();
            final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                    bytes.toByteArray()));
            return (CalendarEventModel) in.readObject();
        } catch (Exception e) {
            Logger.error("EditEventFragmentDebug", "copy event", e);
            return null;
        }
    }
}
