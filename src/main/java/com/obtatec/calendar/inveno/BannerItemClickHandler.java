package com.obtatec.calendar.inveno;

import com.inveno.se.model.FlowNewsinfo;

/**
 * markRead runs even when openNews opened nothing, for example offline, but not for a page
 * without a news item.
 */
class BannerItemClickHandler implements BannerClickCallback {
    final InvenoActivity activity;

    BannerItemClickHandler(InvenoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewsClick(FlowNewsinfo news) {
        activity.openNews(news);
        
        if (news != null) {
            activity.newsManager.markRead(news.getId(), news.getType());
        }
    }
    
}
