package com.obtatec.calendar.horoscope;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the sign image, hidden while the chooser was open, as it starts flipping in.
 */
class HoroscopeShowListener extends AnimatorListenerAdapter {
    final GNHoroscopeActivity activity;

    HoroscopeShowListener(GNHoroscopeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // On start rather than at the end, so the new sign is visible throughout the flip.
        activity.signImage.setVisibility(View.VISIBLE);
    }
}
