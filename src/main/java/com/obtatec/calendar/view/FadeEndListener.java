package com.obtatec.calendar.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * At the end of a fade the next icon, kept in the left image, becomes the centre icon; then the
 * given listener goes on. A fade cancelled by reset() stops here.
 */
class FadeEndListener extends AnimatorListenerAdapter {
    final EventAnimIcon owner;
    final AnimatorListenerAdapter next;

    FadeEndListener(EventAnimIcon owner, AnimatorListenerAdapter next) {
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animator still calls onAnimationEnd; with animating false the icon swap and
        // the chained listener are both skipped.
        if (!owner.animating) {
            return;
        }
        owner.centerImage.setImageDrawable(owner.leftImage.getDrawable());
        owner.resetView(owner.topImage);
        owner.resetView(owner.centerImage);
        // The fade left the centre at alpha 0; it must be opaque again now that it holds the next
        // icon.
        owner.centerImage.setAlpha(1f);
        if (next != null) {
            next.onAnimationEnd(animation);
        }
    }
}
