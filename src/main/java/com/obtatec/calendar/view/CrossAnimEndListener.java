/*
 * Bridges the end of EventAnimIcon's cross animator to its advanceCrossAnim step. It also fires
 * when a running animator is cancelled.
 */
package com.obtatec.calendar.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CrossAnimEndListener extends AnimatorListenerAdapter {
    final EventAnimIcon owner;

    CrossAnimEndListener(EventAnimIcon owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.advanceCrossAnim();
    }
}
