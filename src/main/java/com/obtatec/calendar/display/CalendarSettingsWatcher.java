/*
 * Runs caller-supplied Runnables when the week-start or constellation preference changes, and when
 * the calendar day rolls over or the clock or time zone changes. Each setter stores its callback,
 * registers the listener it needs and returns this, so calls can be chained. MidnightRefresher and
 * TimeZoneRefresher read and write the package-private fields timeZoneId, mHandler,
 * midnightRunnable, timeZoneRunnable and mContext directly. release() undoes the registrations the
 * setters made.
 */
package com.obtatec.calendar.display;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.calendar.Utils;
import com.obtatec.calendar.setting.SettingsPrefs;

public class CalendarSettingsWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    Runnable timeZoneRunnable;
    Runnable midnightRunnable;
    String timeZoneId;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this watcher, so
     * posted callbacks run on that thread.
     */
    Handler mHandler = new Handler();
    private SharedPreferences appPrefs;
    private SharedPreferences settingsPrefs;
    private Runnable weekStartCallback;
    private Runnable constellationCallback;
    private Runnable midnightCallback;
    Context mContext;
    private BroadcastReceiver timeChangeReceiver;

    public CalendarSettingsWatcher(Activity context) {
        this.mContext = context;
    }

    /**
     * Posts the callback instead of running it inline, so it runs later on mHandler's thread; does
     * nothing if setMidnightCallback was never called.
     */
    final void postMidnightCallback() {
        if (midnightCallback != null) {
            mHandler.post(midnightCallback);
        }
    }

    public CalendarSettingsWatcher setWeekStartCallback(Runnable callback) {
        weekStartCallback = callback;
        settingsPrefs = SettingsPrefs.getSharedPreferences(mContext.getApplicationContext());
        settingsPrefs.registerOnSharedPreferenceChangeListener(this);
        return this;
    }

    public CalendarSettingsWatcher setConstellationCallback(Runnable callback) {
        constellationCallback = callback;
        // The constellation setting lives with the other settings (see HoroscopeCard).
        appPrefs = SettingsPrefs.getSharedPreferences(mContext.getApplicationContext());
        // Both setters get the same SettingsPrefs store, so release() unregisters through
        // whichever of the two fields is set.
        appPrefs.registerOnSharedPreferenceChangeListener(this);
        return this;
    }

    public CalendarSettingsWatcher setMidnightCallback(Runnable callback) {
        midnightCallback = callback;
        // Kept in a field so the refreshers can hand the same Runnable back to Utils.getTimeZone
        // when they re-read the zone.
        timeZoneRunnable = new TimeZoneRefresher(this);
        timeZoneId = Utils.getTimeZone(mContext.getApplicationContext(), timeZoneRunnable);
        midnightRunnable = new MidnightRefresher(this);
        Utils.setMidnightUpdater(mHandler, midnightRunnable, timeZoneId);
        // The receiver is registered only on the first call, so later calls still use the
        // midnightRunnable from that first call.
        if (null == timeChangeReceiver) {
            timeChangeReceiver = Utils.setTimeChangesReceiver(mContext.getApplicationContext(), midnightRunnable);
        }
        return this;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The key must match the stored preference key exactly; any other key, or a key whose
        // callback is unset, does nothing.
        if (weekStartCallback != null && "preferences_week_start_day".equals(key)) {
            weekStartCallback.run();
        } else if (constellationCallback != null && "preference_show_constellation".equals(key)) {
            constellationCallback.run();
        }
    }

    /**
     * Works after any subset of the setters; timeChangeReceiver is nulled, so a second call does
     * not clear the receiver again.
     */
    public void release() {
        if (settingsPrefs != null) {
            settingsPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (appPrefs != null) {
            appPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        Utils.resetMidnightUpdater(mHandler, midnightRunnable);
        if (null != timeChangeReceiver) {
            Utils.clearTimeChangesReceiver(mContext.getApplicationContext(), timeChangeReceiver);
            timeChangeReceiver = null;
        }
    }
}
