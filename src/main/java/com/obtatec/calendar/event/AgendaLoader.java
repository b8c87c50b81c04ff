/*
 * Pages agenda events for AgendaActivity through two AgendaPager instances. One covers the past up
 * to yesterday, and the other runs from today forward. setupLoaders starts only the future pager.
 * Loaded events and keys collect in package-visible lists, and the pagers and query listener can
 * reach them through this loader. When neither pager has more pages, deliverResultsIfDone posts
 * MSG_REFRESH with the loaded list to the activity's handler. The activity is held weakly, and
 * release clears and nulls every list under mLock.
 */
package com.obtatec.calendar.event;

import android.os.Message;
import android.text.format.Time;

import com.obtatec.calendar.eventhelper.AgendaEventQuery;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.framework.log.Logger;
import com.obtatec.framework.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class AgendaLoader {

    private static final String TAG = "AgendaLoader";

    private static final boolean DEBUG = true;

    private AgendaEventQuery eventProvider;

    /**
     * Weak, so the loader does not keep a finished activity alive; deliverResultsIfDone checks for
     * null before use.
     */
    WeakReference activityRef;

    boolean released;

    ArrayList loadedEvents = new ArrayList();

    ArrayList loadedKeys = new ArrayList();

    ArrayList searchResults = new ArrayList();

    /**
     * release holds this lock while it clears and nulls the lists.
     */
    Object mLock = new Object();

    /**
     * volatile so a write on one thread is visible to reads on others.
     */
    volatile boolean searching;

    AgendaPager pastLoader;

    AgendaPager futureLoader;

    static class EventComparator implements java.io.Serializable, java.util.Comparator {
        private static final long serialVersionUID = 1L;

        public int compareEvents(CalendarEventModel e1, CalendarEventModel e2) {
            return e1.mStart < e2.mStart ? -1 : e1.mStart == e2.mStart ? 0 : 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEvents((CalendarEventModel) lhs,(CalendarEventModel) rhs);
        }
    }

    AgendaLoader(AgendaActivity act) {
        eventProvider = new AgendaEventQuery(act.getApplicationContext());
        activityRef = new WeakReference(act);
        released = false;
        searching = false;
    }

    /**
     * A query that StringUtils.isNull accepts delivers the normal results instead of searching.
     * Any other query clears earlier results and starts a provider search.
     */
    void startSearch(String query) {
        searching = true;
        if (StringUtils.isNull(query)) {
            deliverResultsIfDone();
        } else {
            searchResults.clear();
            eventProvider.search(query, new AgendaCursorQueryListener(this));
        }
    }

    /**
     * Stops both pagers before setupLoaders replaces them, so old pagers stop their paging work.
     */
    void reload() {
        if (pastLoader != null) {
            pastLoader.stop();
        }
        if (futureLoader != null) {
            futureLoader.stop();
        }
        setupLoaders();
    }

    void setupLoaders() {
        loadedEvents.clear();
        loadedKeys.clear();

        Time start = new Time();
        // Time.set(monthDay, month, year) uses 0-based months, so 0 is the first month.
        start.set(1, 0, 1970);

        Time today = new Time();
        today.setToNow();
        // Truncates today to midnight; the future range starts there.
        today.set(0, 0, 0, today.monthDay, today.month, today.year);
        Time pastEnd = new Time();
        // The day before today at midnight, so the past range ends one day before the future range
        // starts.
        pastEnd.set(0, 0, 0, today.monthDay - 1, today.month, today.year);

        Time futureEnd = new Time();
        // Month 11 is the last month of the year in 0-based months.
        futureEnd.set(31, 11, 2036);
        pastLoader = new AgendaPager(this, start, pastEnd, eventProvider, true);
        futureLoader = new AgendaPager(this, today, futureEnd, eventProvider, false);
        futureLoader.start();
    }

    /**
     * Clears the search flag in both branches, but posts only when both pagers report no further
     * pages. It posts loadedEvents itself, and refreshEvents copies it into the activity's list.
     */
    public void deliverResultsIfDone() {
        if (futureLoader.hasNext() || pastLoader.hasNext()) {
            searching = false;
        } else {
            searching = false;
            AgendaActivity activity = (AgendaActivity) activityRef.get();
            if (activity == null) {
                if (DEBUG) Logger.log(TAG, "agenda activity or result is null!");
            } else if (activity.handler == null) {
                if (DEBUG) Logger.log(TAG, "agenda handler is null!");
            } else {
                Message msg = activity.handler.obtainMessage();
                msg.what = AgendaActivity.MSG_REFRESH;
                msg.obj = loadedEvents;
                msg.sendToTarget();
            }
        }
    }

    void pause() {
        if (pastLoader != null) {
            pastLoader.pause();
        }
        if (futureLoader != null) {
            futureLoader.pause();
        }
    }

    /**
     * Afterwards the lists are null and released is true; the activity calls this from onDestroy.
     */
    void release() {
        synchronized (mLock) {
            released = true;
            loadedEvents.clear();
            searchResults.clear();
            loadedKeys.clear();
            loadedEvents = null;
            searchResults = null;
            loadedKeys = null;
            futureLoader.stop();
            pastLoader.stop();
        }
    }

    void resume() {
        // Both pagers are resumed; only one issues a page, and the paging moves on from there.
        if (futureLoader != null) {
            futureLoader.resume();
        }
        if (pastLoader != null) {
            pastLoader.resume();
        }
    }

}
