/*
 * Contract that each statistics backend implements, so StatisticsManager can call init, the
 * lifecycle hooks, and labelled or unlabelled events without knowing which backend it holds.
 */
package com.obtatec.calendar.statistics;

import android.content.Context;

abstract class StatisticsDelegate {
    abstract void init();

    abstract void onResume(Context context);

    abstract void onPause(Context context);

    abstract void onEvent(Context context, String eventId);

    abstract void onEvent(Context context, String eventId, String label);
}
