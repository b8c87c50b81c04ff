/*
 * Carries one day's event list and callbacks through EventLoader's queue. When processed, it hands
 * that list to helpers that add extra card types for the day, then posts the success callback to
 * the loader's handler. When skipped, it posts only the cancel callback, and only if one was
 * given.
 */
package com.obtatec.calendar.day;

import android.text.format.Time;

import com.android.calendar.EventLoader;
import com.android.calendar.EventLoader.LoadRequest;
import com.obtatec.calendar.almanac.AlmanacCard;
import com.obtatec.calendar.citylimit.LimitDayEvent;
import com.obtatec.calendar.day.card.PartnerCard;
import com.obtatec.calendar.horoscope.HoroscopeCard;
import com.obtatec.calendar.inveno.InvenoCard;

import java.util.ArrayList;

class DayLoadRequest implements LoadRequest {

    public Time time;
    public ArrayList events;
    public Runnable successCallback;
    public Runnable cancelCallback;

    public DayLoadRequest(ArrayList events, Time time, Runnable successCallback, Runnable cancelCallback) {
        this.time = time;
        this.events = events;
        this.successCallback = successCallback;
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void processRequest(EventLoader loader) {
        // Each helper receives the same list and day, and the helpers run in this fixed order; the
        // success callback is posted only after all five return.
        LimitDayEvent.addDayEvents(loader.mContext, events, time);
        AlmanacCard.addEvents(loader.mContext, events, time);
        HoroscopeCard.addCard(loader.mContext, events, time);
        InvenoCard.addCardIfAvailable(loader.mContext, events, time);
        PartnerCard.addCard(loader.mContext, events, time);
        loader.mHandler.post(successCallback);

    }

    @Override
    public void skipRequest(EventLoader loader) {
        if (cancelCallback != null)
            loader
                    .mHandler.post(cancelCallback);
    }
}
