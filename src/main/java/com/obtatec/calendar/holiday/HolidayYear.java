/*
 * Holds one year's holiday entries and the version the data came with. The constructor builds a
 * map from Julian day to type once, so getDayType is a single lookup. getHolidayDates returns the
 * date strings of the entries typed TYPE_WORKDAY.
 */
package com.obtatec.calendar.holiday;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

class HolidayYear {
	private int mYear;
	private List days;
	private int version;

	private SparseIntArray dayTypes;

	private HolidayYear(int year, List days, int version) {
		mYear = year;
		this.days = days;
		this.version = version;

		buildDayTypes();
	}

	public static HolidayYear create(int year, List days, int version) {
		return new HolidayYear(year, days, version);
	}

	private int getType(int juliandate) {
		// A day with no entry gets SparseIntArray's default of 0, which is TYPE_NONE; null days
		// also give 0.
		return dayTypes != null ? dayTypes.get(juliandate)
				: HolidayUtils.ZERO;
	}

	private void buildDayTypes() {
		if (days != null) {
			dayTypes = new SparseIntArray();

			int size = days.size();
			for (int i = HolidayUtils.ZERO; i < size; i++) {
				HolidayEntry he = (HolidayEntry) days.get(i);
				int date = HolidayUtils.toJulianDay(he.date);
				// If two entries fall on the same day, the later one's type wins.
				dayTypes.put(date, he.type);
			}
		}
	}

	int getDayType(int juliandate) {
		return getType(juliandate);
	}

	int getYear() {
		return mYear;
	}

	int getVersion() {
		return version;
	}

	List getHolidayDates() {
		List holidays = null;
		// Null days give a null list rather than an empty one.
		if (days == null) {
			holidays = null;
		} else {
			holidays = new ArrayList(20);
			int size = days.size();
			for (int i = HolidayUtils.ZERO; i < size; i++) {
				HolidayEntry he = (HolidayEntry) days.get(i);
				if (he.type == HolidayCache.TYPE_WORKDAY) {
					holidays.add(he.date);
				}
			}
		}

		return holidays;
	}
}
