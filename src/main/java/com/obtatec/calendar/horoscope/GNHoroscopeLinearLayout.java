/*
 * Plain RelativeLayout subclass with only the two-argument constructor, so it can be inflated from
 * XML.
 */
package com.obtatec.calendar.horoscope;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GNHoroscopeLinearLayout extends RelativeLayout {
	public GNHoroscopeLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
