/*
 * Value for one agenda row: a header carries only its day with a null event, and an event row also
 * holds its CalendarEventModel. equals and hashCode both use the day, the event and the type, so
 * the indexOf lookups in the adapter find an equal row in a rebuilt list. toString gives type, day
 * number and the date title, for logging.
 */
package com.obtatec.calendar.event;

import android.text.format.Time;

import com.obtatec.calendar.display.CalendarTimeHelper;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.CalendarEventModel;

class AgendaItem {

	final CalendarEventModel event;
	final int julianDay;
	final int mType;

	AgendaItem(int type, int day) {
		mType = type;
		julianDay = day;
		event = null;
	}

	AgendaItem(int type, int day, CalendarEventModel eventModel) {
		mType = type;
		julianDay = day;
		event = eventModel;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else {
			if (obj == null) {
				result = false;
			} else {
				// getClass is compared rather than instanceof, so a subclass instance never equals
				// an AgendaItem.
				if (getClass() != obj.getClass()) {
					result = false;
				} else {
					AgendaItem other = (AgendaItem) obj;
					if (julianDay != other.julianDay) {
						result = false;
					} else {
						if (event == null) {
							if (other.event != null) {
								result = false;
							}
						} else {
							// Event rows depend on CalendarEventModel.equals, so two rows are
							// equal only as far as that method says their events are.
							if (!event.equals(other.event)) {
								result = false;
							}
						}
						if (mType != other.mType) {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + julianDay;
		result = 31 * result + ((event == null) ? 0 : event.hashCode());
		result = 31 * result + mType;
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		Time t = new Time();
		t.setJulianDay(julianDay);
		String desc = CalendarTimeHelper.getDateTitle(TimeUtils.toMillis(t, true));
		builder.append(mType).append("-").append(
				julianDay).append("-").append(desc);
		return builder.toString();
	}
}
