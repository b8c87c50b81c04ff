package com.obtatec.calendar.display;

import android.graphics.Typeface;

/**
 * The calendar's display face for day numbers, month titles and lunar text: light sans-serif.
 */
public class FontUtils {
    private static final String FAMILY = "sans-serif-light";
    private static Typeface typeface;

    /**
     * Made once and shared; synchronized so two first calls do not each create one.
     */
    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create(FAMILY, Typeface.NORMAL);
        }
        return typeface;
    }
}
