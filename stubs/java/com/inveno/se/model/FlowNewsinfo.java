/*
 * Stand-in for the news SDK's story record (com.inveno.se.model.FlowNewsinfo): id, type, title,
 * source, time text, page URL and picture, as read from the stand-in's data file.
 */
package com.inveno.se.model;

import com.inveno.se.model.multimedia.Imgs;

public class FlowNewsinfo {

    private String id;
    private int type;
    private String title;
    private String openUrl;
    private String src;
    private String time;
    private Imgs imgs = new Imgs(null);

    public FlowNewsinfo() {
    }

    public FlowNewsinfo(String id, int type, String title, String openUrl, String src, String time,
                        Imgs imgs) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.openUrl = openUrl;
        this.src = src;
        this.time = time;
        this.imgs = imgs;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getSrc() {
        return src;
    }

    public String getTime() {
        return time;
    }

    public Imgs getImgs() {
        return imgs;
    }
}
