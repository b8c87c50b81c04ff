/*
 * Sets the short-animation flag and starts an animator from the activity whose end action is a
 * FadeInRunnable, which clears the flag again.
 */
package com.obtatec.calendar.day;

import android.animation.ValueAnimator;

class FadeOutRunnable implements Runnable {
    final GNDayActivity activity;

    FadeOutRunnable(GNDayActivity gnDayActivity) {
        activity = gnDayActivity;
    }

    @Override
    public void run() {
        activity.useShortAnimation = true;
        final ValueAnimator animator = activity.obtainAnimator(new FadeInRunnable(this));
        animator.start();
    }
}
