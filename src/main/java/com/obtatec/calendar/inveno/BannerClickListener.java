/*
 * Per-page click listener created by BannerPagerAdapter and holding that page's news item. A click
 * forwards the item to the adapter's callback as it is at click time, or does nothing if no
 * callback is set.
 */
package com.obtatec.calendar.inveno;

import android.view.View;

import com.inveno.se.model.FlowNewsinfo;

class BannerClickListener implements View.OnClickListener {

    final BannerPagerAdapter owner;
    final FlowNewsinfo news;
    
    BannerClickListener(BannerPagerAdapter adapter, FlowNewsinfo news) {
        owner = adapter;
        this.news = news;
    }

    @Override
    public void onClick(View v) {
        if (owner.clickListener != null) {
            owner.clickListener.onNewsClick(news);
        }
    }
    
}
