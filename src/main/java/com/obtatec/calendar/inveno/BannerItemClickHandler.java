package com.obtatec.calendar.inveno;

import com.inveno.se.model.FlowNewsinfo;

/**
 * markRead runs even when openNews opened nothing, for example offline.
 */
class BannerItemClickHandler implements BannerClickCallback {
    final InvenoActivity activity;

    BannerItemClickHandler(InvenoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewsClick(FlowNewsinfo news) {
        activity.openNews(news);
        
        activity.newsManager.markRead(news.getId(), news.getType());
    }
    
}
