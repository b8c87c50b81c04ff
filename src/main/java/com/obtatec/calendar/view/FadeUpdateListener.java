package com.obtatec.calendar.view;

import android.animation.ValueAnimator;

/**
 * Crosses from the current icon to the next: the centre icon fades out while sliding one radius
 * to the left, and the top icon, which holds the next one, fades in over it.
 */
class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EventAnimIcon owner;

    FadeUpdateListener(EventAnimIcon owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        owner.centerImage.setAlpha(1 - value);
        // With value 0.25 and mRadius 40: centre alpha 0.75 at x 30, top alpha 0.25.
        owner.centerImage.setX(owner.mRadius * (1 - value));
        owner.topImage.setAlpha(value);
    }
}
