package com.obtatec.calendar.event;

import com.obtatec.calendar.eventhelper.EventType;

/**
 * The edit screen's event type: the type whose label the tapped cell shows.
 */
class EventTypeSelectHandler implements EventTypeSelectListener {
    final EditEventActivity activity;

    EventTypeSelectHandler(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEventTypeSelected(final EventTypeItem item) {
        // The first type whose label equals the item's wins. With no match, mEventType keeps its
        // previous value.
        for (EventType type : EventType.values()) {
            if (type.getLabel().equals(item.getLabel())) {
                activity.mEventType = type;
                return;
            }
        }
    }
}
