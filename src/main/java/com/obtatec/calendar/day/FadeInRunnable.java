/*
 * Run when the fade animation ends: clears the short-animation flag and returns the activity's
 * pager to full opacity.
 */
package com.obtatec.calendar.day;

class FadeInRunnable implements Runnable {

    final FadeOutRunnable outer;

    FadeInRunnable(FadeOutRunnable fadeOutRunnable) {
        outer = fadeOutRunnable;
    }

    @Override
    public void run() {
        outer.activity.useShortAnimation = false;
        outer.activity.viewPager.setAlpha(1F);
    }
}
