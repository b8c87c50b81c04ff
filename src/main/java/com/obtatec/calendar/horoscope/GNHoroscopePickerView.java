package com.obtatec.calendar.horoscope;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The horoscope screen's picker slot, declared in gn_horoscope; the screen keeps it hidden.
 */
public class GNHoroscopePickerView extends View {
    /**
     * Only the inflation constructor exists, so the view is made from layout XML.
     */
    public GNHoroscopePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
