package com.obtatec.calendar.event;

/**
 * Told which event type was tapped in ActivitiesGridView.
 */
public interface EventTypeSelectListener {
    /**
     * item is the cell at a tapped position already checked to be in range.
     */
    void onEventTypeSelected(EventTypeItem item);
}
