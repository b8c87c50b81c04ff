/*
 * Eases out with t^0.6, fast at first and then slowing; for example, 0.5 maps to about 0.66.
 */
package com.obtatec.calendar.view;

import android.view.animation.Interpolator;

class PowerInterpolator implements Interpolator {

    public PowerInterpolator() {
    }

    @Override
    public float getInterpolation(float t) {
        return (float) Math.pow(t, 0.6);
    }
}
