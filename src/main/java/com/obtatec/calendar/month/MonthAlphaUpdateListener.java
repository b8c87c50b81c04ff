/*
 * Applies the animator's current float as the alpha of a page's month title and events container;
 * GNMonthEventPage's fade animator drives it between 1 and 0.
 */
package com.obtatec.calendar.month;

import android.animation.ValueAnimator;

class MonthAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final GNMonthEventPage page;

    MonthAlphaUpdateListener(GNMonthEventPage page) {
        this.page = page;
    }

    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
        float alpha = (Float) updatedAnimation.getAnimatedValue();
        page.monthTitle.setAlpha(alpha);
        page.eventsContainer.setAlpha(alpha);
    }
}
