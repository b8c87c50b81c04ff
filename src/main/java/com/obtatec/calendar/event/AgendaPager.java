/*
 * Pages through agenda events between startTime and endTime by calling the event query with an
 * offset and a page size, starting with 20 rows and then 100 per request. Each request passes a
 * new AgendaLoaderQueryListener bound to the loader and this pager, and passes the inverse of
 * ascending as its last argument. The first next() call runs start(); later calls fetch the
 * following page. pending marks a request in flight until clearPending() or stop(), and resume()
 * checks the loader's futureLoader and pastLoader flags under loader.mLock before paging on.
 */
package com.obtatec.calendar.event;

import android.text.format.Time;

import com.obtatec.calendar.eventhelper.AgendaEventQuery;

class AgendaPager {
    private static final int PAGE_SIZE = 100;
    private static final int INITIAL_PAGE_SIZE = 20;
    final AgendaLoader loader;
    private int offset;
    private Time startTime;
    private Time endTime;
    private AgendaEventQuery eventQuery;
    private boolean ascending;
    /**
     * True only after start() until the next next() call, so callers can tell the 20-row first
     * page from later pages.
     */
    private boolean firstPage;
    private boolean stopped;
    private boolean started;
    private boolean paused;
    private boolean pending;

    AgendaPager(AgendaLoader loader, Time start, Time end, AgendaEventQuery eventBaseQuery, boolean ascending) {
        this.loader = loader; 
        this.offset = 0;
        this.startTime = start;
        this.endTime = end;
        this.eventQuery = eventBaseQuery;
        this.ascending = ascending;
        this.firstPage = false;
        this.stopped = false;
        this.started = false;
        this.paused = false;
        this.pending = false;
    }

    /**
     * A stopped or paused pager reports no further pages, even if it has never started.
     */
    boolean hasNext() {
        return !stopped && !paused;
    }

    /**
     * The first call only issues the initial page; paging begins with the second call.
     */
    void next() {
        if (!started) {
            start();
        } else {
            firstPage = false;
            pending = true;
            this.eventQuery.queryEvents(startTime, endTime, PAGE_SIZE, offset,
                    new AgendaLoaderQueryListener(loader, this), !ascending);
            // Offsets advance by whole pages: after start() leaves offset at 20, this call reads
            // rows 20 to 119 and moves offset to 120.
            offset += PAGE_SIZE;
        }
    }

    boolean isAscending() {
        return ascending;
    }

    void clearPending() {
        pending = false;
    }

    boolean isFirstPage() {
        return firstPage;
    }

    void pause() {
        paused = true;
    }

    /**
     * Clears paused. Issues the next page only if the pager is not stopped, was paused, and
     * neither pager has a query in flight; one in flight pages on when it completes. This runs
     * under loader.mLock.
     */
    void resume() {
        synchronized (loader.mLock) {
            if (!(!stopped && paused && !loader.futureLoader.pending && !loader.pastLoader.pending)) {
                paused = false;
                return;
            } else {
                next();
                paused = false;
            }
        }
    }

    void start() {
        firstPage = true;
        started = true;
        pending = true;
        this.eventQuery.queryEvents(startTime, endTime, INITIAL_PAGE_SIZE, offset,
                new AgendaLoaderQueryListener(loader, this), !ascending);
        // Assigned rather than added, because start() always queries from the constructor's offset
        // of 0.
        offset = INITIAL_PAGE_SIZE;
    }

    void stop() {
        pending = false;
        stopped = true;
    }
}
