/*
 * Callback that receives the chosen date and time as a Calendar.
 */
package com.obtatec.calendar.view;

import java.util.Calendar;

public interface OnDateTimeSetListener {
    void onDateTimeSet(Calendar calendar);
}
