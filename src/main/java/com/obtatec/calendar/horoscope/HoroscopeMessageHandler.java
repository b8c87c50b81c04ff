package com.obtatec.calendar.horoscope;

import android.os.Handler;
import android.os.Message;

/**
 * Hands horoscope replies to their page: what 4 (a day) to today's or tomorrow's page by the
 * activity's tabMode, what 3 (the month) to the month page.
 */
class HoroscopeMessageHandler extends Handler {
    // 页面的视图还未建立时，稍后再交付;
    private static final long RETRY_DELAY = 100;
    final GNHoroscopeActivity activity;

    HoroscopeMessageHandler(GNHoroscopeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int position;
        if (msg.what == HoroscopeHelper.TYPE_DAY) {
            // Every tabMode other than 0 sends a day reply to page 1.
            position = activity.tabMode == 0 ? 0 : 1;
        } else if (msg.what == HoroscopeHelper.TYPE_MONTH) {
            position = 2;
        } else {
            return;
        }
        // The cast requires every page at these positions to be a HoroscopeFragment.
        HoroscopeFragment fragment = (HoroscopeFragment) activity.getFragment(position);
        if (fragment.getView() == null) {
            // Re-posts a copy because the Handler recycles msg after handleMessage returns. It
            // retries every 100 ms until the page's view exists.
            sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj), RETRY_DELAY);
            return;
        }
        fragment.showHoroscope(msg);
    }
}
