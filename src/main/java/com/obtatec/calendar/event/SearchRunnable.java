package com.obtatec.calendar.event;

/**
 * The debounced refresh scheduleRefresh posts: reloads the list, or re-runs an open search.
 */
class SearchRunnable implements Runnable {
    final AgendaActivity activity;

    SearchRunnable(AgendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleEventsChanged();
    }
}
