/*
 * Pairs a yyyy-MM-dd date string with its day type and is built only through create.
 */
package com.obtatec.calendar.holiday;

class HolidayEntry {
    String date;
    int type;

    private HolidayEntry(String date, int type) {
        this.date = date;
        this.type = type;
    }

    public static HolidayEntry create(String date, int type) {
        return new HolidayEntry(date, type);
    }
}
