/*
 * Caches the three text views of one event row for reuse.
 */
package com.obtatec.calendar.day;

import android.widget.TextView;

public class ViewHolder {
	TextView iconView;
	TextView titleView;
	TextView subtitleView;
}
