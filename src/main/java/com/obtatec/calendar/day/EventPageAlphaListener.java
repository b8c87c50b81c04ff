/*
 * Applies each animated alpha to the day number, date range and lunar views of a GNDayEventPage;
 * the animator must produce Float values or the cast fails.
 */
package com.obtatec.calendar.day;

import android.animation.ValueAnimator;

  class EventPageAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final GNDayEventPage page;

    EventPageAlphaListener(GNDayEventPage gnDayEventPage) {
        page = gnDayEventPage;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
            final float alpha = (Float) animation.getAnimatedValue();
            page.dayNumberView.setAlpha(alpha);
            page.dateRangeView.setAlpha(alpha);
            page.lunarView.setAlpha(alpha);
    }
}
