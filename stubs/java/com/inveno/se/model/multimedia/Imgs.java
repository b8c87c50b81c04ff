/*
 * Stand-in for the news SDK's picture record (com.inveno.se.model.multimedia.Imgs): the picture
 * URL, to which the app appends "&width=..&height=..".
 */
package com.inveno.se.model.multimedia;

public class Imgs {

    private final String url;

    public Imgs(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
