package com.obtatec.calendar.day;

import android.animation.ValueAnimator;

/**
 * Applies the animated alpha to both header views, and to the pager
 * while useShortAnimation is set.
 */
  class HeaderAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
     final GNDayActivity activity;

    HeaderAlphaUpdateListener(GNDayActivity gnDayActivity) {
        activity = gnDayActivity;
    }

    /**
     * The animator must produce Float values, or the cast throws. The pager follows the headers
     * only while useShortAnimation is set.
     */
    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        final float alpha = (Float) animator.getAnimatedValue();
        activity.headerView.setAlpha(alpha);
        activity.todayButton.setAlpha(alpha);
        if (activity.useShortAnimation) {
            activity.viewPager.setAlpha(alpha);
        }
    }
}
