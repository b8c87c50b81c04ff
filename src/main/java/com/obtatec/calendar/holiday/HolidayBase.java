/*
 * Empty package-private class with no fields or methods.
 */
package com.obtatec.calendar.holiday;

class HolidayBase {
}
