/*
 * Callback for a day picked in a page's date picker dialog.
 */
package com.obtatec.calendar.almanac;

import android.text.format.Time;

// 日期选择框选中某天时通知;
interface DateChangeListener {
    void onDateChanged(Time time);
}
