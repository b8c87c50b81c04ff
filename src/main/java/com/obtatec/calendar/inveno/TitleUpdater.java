package com.obtatec.calendar.inveno;

import android.text.TextUtils;

import com.obtatec.calendar.day.DayCard;

import java.lang.ref.WeakReference;

/**
 * Retitles the last card given to setCard, if that card is still alive and a banner title is
 * cached. The weak reference lets the card be collected while a load is pending.
 */
class TitleUpdater implements Runnable {

    public WeakReference cardRef;

    public void setCard(DayCard card) {
        this.cardRef = new WeakReference(card);
    }

    @Override
    public void run() {
        // Read once, so the card cannot be collected between the check and its use.
        DayCard card = cardRef != null ? (DayCard) cardRef.get() : null;
        if (card != null) {
            String title = InvenoCard.getBannerTitle();

            if (!TextUtils.isEmpty(title)) {

                card.setTitle(title);

                card.bindHolder();

            }
        }
    }

}
