/*
 * Stand-in for the news SDK's banner result (com.inveno.se.model.BannerNews): the banner stories.
 */
package com.inveno.se.model;

import java.util.List;

public class BannerNews {

    private final List<FlowNewsinfo> newsinfos;

    public BannerNews(List<FlowNewsinfo> newsinfos) {
        this.newsinfos = newsinfos;
    }

    public List<FlowNewsinfo> getNewsinfos() {
        return newsinfos;
    }
}
