package com.obtatec.calendar.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Moves the icon cycle on to the next event once a fade has finished.
 */
class NextCrossAnimListener extends AnimatorListenerAdapter {
    final EventAnimIcon owner;

    NextCrossAnimListener(EventAnimIcon owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also runs for a cancelled animator, which still reports its end.
        owner.advanceCrossAnim();
    }
}
