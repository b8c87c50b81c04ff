/*
 * Lazy holder: its one HolidayCache is created when this class first loads.
 */
package com.obtatec.calendar.holiday;

class HolidayCacheHolder {
    static final HolidayCache INSTANCE = new HolidayCache();

    private HolidayCacheHolder() {
    }

}
