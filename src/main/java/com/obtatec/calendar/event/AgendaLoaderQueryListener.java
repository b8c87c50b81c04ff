package com.obtatec.calendar.event;

import android.database.Cursor;
import android.os.Message;
import android.text.format.Time;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Handles one page of the paged load: decides whether paging stops, queues the next page, merges
 * new events without duplicates and posts the merged list.
 */
class AgendaLoaderQueryListener implements EventQueryCallback {
	final AgendaLoader loader;
	private AgendaPager pager;

	public AgendaLoaderQueryListener(AgendaLoader loader, AgendaPager pager) {
		this.loader = loader;
		this.pager = pager;
	}

	@Override
	// 将查询到的日程显示在agenda上
	public void onQueryCompleted(ArrayList result) {
		Logger.log("AgendaLoader", "agenda onQueryCompleted! " + (result != null ? result.size() : 0));
		// Without a live activity and handler the page is dropped, and no further page is
		// requested.
		if (loader.activityRef != null) {
			AgendaActivity activity = (AgendaActivity) loader.activityRef.get();
			if (activity != null) {
				if (activity.handler == null) {
					Logger.log("AgendaLoader", "agenda handler is null!");
					return;
				}
			} else {
				Logger.log("AgendaLoader", "agenda activity or result is null!");
				return;
			}
			if (result != null) {
				// On the future pager's first page, a fake all-day event for now is added so today
				// always gets a header.
				if (!pager.isAscending() && pager.isFirstPage()) {
					CalendarEventModel item = new CalendarEventModel();
					item.mIsFake = true;
					Time time = new Time(activity.timeZone);
					long now = System.currentTimeMillis();
					time.set(now);
					Logger.log("AgendaLoader", "time " + time.format3339(true));
					item.mStart = TimeUtils.toAllDayMillis(time, true);
					item.mStartDay = Time.getJulianDay(now, time.gmtoff);
					result.add(item);
				}
			}
			// A short page ends this range: fewer than 20 on the first page, or fewer than 100
			// otherwise. A null result ends it too.
			if (result == null
					|| (pager.isFirstPage() && result.size() < 20)
					|| (!pager.isFirstPage() && result.size() < 100)) {
				pager.stop();
			}
			// The page of a pager that reload has replaced is dropped.
			if (!loader.released && (pager == loader.pastLoader || pager == loader.futureLoader)) {
				synchronized (loader.mLock) {
					// Ascending pages keep fetching forward. When that side is done and this range
					// still has more, the past loader goes next; otherwise both pending queues are
					// cleared. Descending mirrors this.
					if (pager.isAscending()) {
						if (loader.futureLoader.hasNext()) {
							loader.futureLoader.next();
						} else if (pager.hasNext()) {
							loader.pastLoader.next();
						} else {
							loader.futureLoader.clearPending();
							loader.pastLoader.clearPending();
						}
					} else {
						if (loader.pastLoader.hasNext()) {
							loader.pastLoader.next();
						} else if (pager.hasNext()) {
							loader.futureLoader.next();
						} else {
							loader.futureLoader.clearPending();
							loader.pastLoader.clearPending();
						}
					}
					// Keyed by id, start and end, so each occurrence is added once across pages.
					// loadedEvents gathers both directions and is resorted after each merge.
					if (result != null && result.size() != 0) {
						for (Object o : result) {
							AgendaEventKey id = new AgendaEventKey();
							CalendarEventModel e = (CalendarEventModel) o;
							id.eventId = e.mId;
							id.start = e.mStart;
							id.end = e.mEnd;
							if (!loader.loadedKeys.contains(id)) {
								loader.loadedEvents.add(e);
								loader.loadedKeys.add(id);
							}
						}
						Collections.sort(loader.loadedEvents,
								new AgendaLoader.EventComparator());
					}
					// During a search, merged events are kept but not posted. The handler receives
					// the shared list itself, with arg1 0 for ascending.
					if (!loader.searching) {
						Message msg = activity.handler.obtainMessage();
						msg.what = AgendaActivity.MSG_REFRESH;
						msg.obj = loader.loadedEvents;
						msg.arg1 = pager.isAscending() ? 0 : 1;
						msg.sendToTarget();
					}
				}
			}
		}

	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		Logger.log("AgendaLoader", "agenda onQueryCompleted2Cursor!");
	}

}
