/*
 * Drives EventAnimIcon's center image from the animation's interpolated fraction. The image grows
 * from zero scale and full transparency to full size and full opacity in step.
 */
package com.obtatec.calendar.view;

import android.animation.ValueAnimator;

class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EventAnimIcon owner;

    ScaleUpdateListener(EventAnimIcon owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue = valueAnimator.getAnimatedFraction();
        owner.centerImage.setScaleX(animatedValue);
        owner.centerImage.setScaleY(animatedValue);
        owner.centerImage.setAlpha(animatedValue);
    }
}
