/*
 * Stand-in for the news SDK's flow result (com.inveno.se.model.FlowNews): one page of stories.
 */
package com.inveno.se.model;

import java.util.List;

public class FlowNews {

    private final List<FlowNewsinfo> newsinfos;

    public FlowNews(List<FlowNewsinfo> newsinfos) {
        this.newsinfos = newsinfos;
    }

    public List<FlowNewsinfo> getNewsinfos() {
        return newsinfos;
    }
}
