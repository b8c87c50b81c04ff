package com.obtatec.calendar.event;

/**
 * The debounced refresh scheduleRefresh posts: reloads the list, or re-runs an open search.
 */
class EventsChangedRunnable implements Runnable {
    final AgendaActivity activity;

    EventsChangedRunnable(AgendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // handleEventsChanged chooses between reloading the list and re-running the search.
        activity.handleEventsChanged();
    }
}
