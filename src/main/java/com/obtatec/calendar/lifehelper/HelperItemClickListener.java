/*
 * Routes a tap on a life-helper list item. A URL starting with "startact:" opens one of three
 * built-in screens, and any other non-empty URL goes to LifeHelperAcitivity.openItem for the web
 * page.
 */
package com.obtatec.calendar.lifehelper;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lifehelper.cards.LifeHelperItem;
import com.obtatec.calendar.statistics.StatisticsManager;

class HelperItemClickListener implements AdapterView.OnItemClickListener {
    final LifeHelperAcitivity activity;

    HelperItemClickListener(LifeHelperAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // The position indexes activity.items directly, so it relies on the adapter showing that
        // same list.
        LifeHelperItem item = (LifeHelperItem) activity.items.get(position);
        String url = item.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("startact:")) {
            // replace strips every occurrence of the prefix; for example, "startact:period"
            // becomes "period".
            String uri = url.replace("startact:", "");
            String statisticsEvent = item.getName();
            switch (uri) {
                case "almanac":
                    TimeUtils.startAlmanacActivity(activity, System.currentTimeMillis());
                    break;
                case "horoscope":
                    TimeUtils.startHoroscopeActivity(activity);
                    break;
                case "period":
                    TimeUtils.startPeriodActivity(activity);
                    break;
                default:
                    // Unknown targets open nothing, and clearing the event name skips the
                    // statistics call; known ones log the item name with the label
                    // source_life_helper.
                    statisticsEvent = null;
            }
            if (statisticsEvent != null) {
                StatisticsManager.onEventWithLabel(statisticsEvent,
                        "source_life_helper");
            }
        } else {
            activity.openItem(item);
        }
    }
}
