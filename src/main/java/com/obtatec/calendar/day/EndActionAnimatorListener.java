/*
 * Runs an optional Runnable when an animation ends; with a null runnable the end does nothing, and
 * the stored activity is not used by the callback.
 */
package com.obtatec.calendar.day;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

  class EndActionAnimatorListener extends AnimatorListenerAdapter {
    final Runnable endRunnable;
    final GNDayActivity activity;

    EndActionAnimatorListener(GNDayActivity gnDayActivity, Runnable runnable) {
        activity = gnDayActivity;
        endRunnable = runnable;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        if (null != endRunnable) {
            endRunnable.run();
        }
    }
}
