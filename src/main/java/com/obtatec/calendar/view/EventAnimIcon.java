/*
 * Small overlay that cycles through the icons of day cards whose isShownAt(now) is false.
 * updateEvents or setPosition fill pendingEvents and start a cycle: the cross animator grows the
 * first icon and fades it in on the center image. Its end runs advanceCrossAnim, which stops, pins
 * a single icon, or loads the next icon into the top and left images and starts the fade animator.
 * The animating flag is shared state: it blocks a new cycle in updateEvents and gates whether
 * either animator starts. reset clears it and cancels everything.
 */
package com.obtatec.calendar.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.format.Time;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;

public class EventAnimIcon extends FrameLayout {
    /**
     * Cross animator duration in milliseconds.
     */
    public final static int DEFAULT_DURATION = 500;

    /**
     * Half the child size in pixels. Children are 2·r square and the view is 4·r by 2·r; for
     * example, r = 20 gives 40×40 icons in an 80×40 view.
     */
    int mRadius = 0;
    ImageView topImage;
    ImageView centerImage;
    ImageView leftImage;
    boolean animating;
    private static final String TAG = "GNEventAnimIcon";
    private ValueAnimator crossAnimator;
    private ValueAnimator fadeAnimator;
    /**
     * Raw list of DayCard, rebuilt on every updateEvents; index 0 is the icon a cycle opens with.
     */
    private ArrayList pendingEvents = new ArrayList();
    /**
     * Index of the next card to load into the top and left images. It runs from 1 up to
     * pendingEvents.size(), where the value equal to the size stands for card 0 again.
     */
    private int nextIndex;
    ValueAnimator moveAnimator;

    public EventAnimIcon(FrameLayout parent) {
        super(parent.getContext());
        Logger.d(TAG, "GNEventAnimIcon:" + parent);
        mRadius = getResources().getDimensionPixelOffset(R.dimen.event_anim_icon_radius);
        topImage = new ImageView(mContext);
        centerImage = new ImageView(mContext);
        leftImage = new ImageView(mContext);
        // The add order sets the drawing order: leftImage is lowest and topImage is drawn on top.
        addView(leftImage);
        addView(centerImage);
        addView(topImage);
        leftImage.setAlpha(0f);
        centerImage.setAlpha(0f);
        topImage.setAlpha(0f);
        // Children start at x = r, which centers the 2·r wide icons in the 4·r wide view.
        leftImage.setX(mRadius);
        centerImage.setX(mRadius);
        topImage.setX(mRadius);
        parent.addView(this);
        measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
    }

    private void startFadeAnimation(AnimatorListenerAdapter animEndListener) {
        resetView(topImage);
        resetView(centerImage);
        resetView(leftImage);
        centerImage.setAlpha(1f);
        // The animator and its listeners are built on the first call only and reused afterwards,
        // so only the first animEndListener passed in is ever attached. It waits 500 ms, then runs
        // for 400 ms.
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.setDuration(400);
            fadeAnimator.setInterpolator(new AccelerateInterpolator());
            fadeAnimator.addUpdateListener(new FadeUpdateListener(this));
            fadeAnimator.addListener(new FadeEndListener(this, animEndListener));
            fadeAnimator.setStartDelay(500);
        }
        // Not started once reset has cleared animating, so a cycle that was stopped in the
        // meantime stays stopped.
        if (animating) {
            fadeAnimator.start();
        }
    }

    final void resetView(View view) {
        view.setX(mRadius);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(0);
    }

    private void collectPendingEvents(ArrayList days) {
        Time now = TimeUtils.getCurrentTime();
        int size = days.size();
        for (int i = 0; i < size; i++) {
            DayCard card = (DayCard) days.get(i);
            // A card is kept only when isShownAt(now) returns false. Every entry must be a
            // DayCard, or the cast throws.
            if (!card.isShownAt(now)) {
                pendingEvents.add(card);
            }
        }
    }

    private void startAnimation() {
        animating = true;
        playFirstEvent();
    }

    private void playFirstEvent() {
        DayCard start = pendingEvents.isEmpty() ? null : (DayCard) pendingEvents.get(0);
        // With nothing pending, the view is cleared instead of animated.
        if (start == null) {
            reset();
        } else {
            centerImage.setImageDrawable(start.getIcon());
            // Card 0 is already on screen, so loading continues from card 1.
            nextIndex = 1;
            if (crossAnimator == null) {
                crossAnimator = ValueAnimator.ofFloat(0, 1);
                crossAnimator.setDuration(DEFAULT_DURATION);
                crossAnimator.setInterpolator(new AccelerateInterpolator());
                crossAnimator.addUpdateListener(new ScaleUpdateListener(this));
                crossAnimator.addListener(new CrossAnimEndListener(this));
            }
            if (animating) {
                crossAnimator.start();
            }
        }
    }

    final void advanceCrossAnim() {
        Logger.d(TAG, "startCrossAnim next:" + nextIndex + "eventsize:" + pendingEvents.size());
        // With no events the cycle stops. With one, it is shown statically and the cycle ends.
        // Otherwise the next icon is loaded and faded, and the cycle ends after the last one. An
        // ended cycle lets updateEvents start the next.
        if (pendingEvents.size() == 0) {
            reset();
        } else if (pendingEvents.size() == 1) {
            animating = false;
            resetView(topImage);
            resetView(centerImage);
            resetView(leftImage);
            DayCard card = (DayCard) pendingEvents.get(0);
            centerImage.setImageDrawable(card.getIcon());
            centerImage.setAlpha(1f);
        } else if (prepareNextImages()) {
            startFadeAnimation(new NextCrossAnimListener(this));
        } else {
            animating = false;
        }
    }

    // Loads the next event's icon, wrapping around to the first one after the last.
    private boolean prepareNextImages() {
        // With 3 cards, nextIndex 1 and 2 load cards 1 and 2, and 3 equals the size and loads card
        // 0. At 4 it returns false, and advanceCrossAnim then ends the cycle.
        if (nextIndex <= pendingEvents.size()) {
            DayCard card;
            if (nextIndex == pendingEvents.size()) {
                card = (DayCard) pendingEvents.get(0);
            } else {
                card = (DayCard) pendingEvents.get(nextIndex);
            }
            topImage.setImageDrawable(card.getIcon());
            leftImage.setImageDrawable(card.getIcon());
            nextIndex++;
            return true;
        } else {
            return false;
        }
    }

    public void updateEvents(ArrayList cards, float x, float y) {
        Logger.d(TAG, "updateIcon:" + cards.size());
        pendingEvents.clear();
        collectPendingEvents(cards);
        // The view is 4·r wide, so x - 2·r puts its horizontal center at x; y is its top edge.
        setX(x - mRadius * 2);
        setY(y);
        // A running cycle is not restarted. It reads the new list on its next step with nextIndex
        // unchanged, so a shorter list can end it early.
        if (!animating) {
            startAnimation();
        }
    }

    public void setPosition(float x, float y) {
        // Unlike updateEvents, this always restarts the cycle from card 0 of the current list.
        reset();
        startAnimation();
        setX(x - mRadius * 2);
        setY(y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mRadius * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mRadius * 2, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(mRadius * 4, mRadius * 2);
    }

    public void reset() {
        // animating is cleared before cancelling. A cancelled running animator still gets its end
        // callback, and with animating cleared, startFadeAnimation will not start the fade again.
        animating = false;
        if (crossAnimator != null) {
            crossAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        resetView(topImage);
        resetView(centerImage);
        resetView(leftImage);
    }
}
