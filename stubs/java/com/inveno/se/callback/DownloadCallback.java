/*
 * Stand-in for the news SDK's result callback (com.inveno.se.callback.DownloadCallback).
 * PiflowInfoManager calls it on the main thread: onSuccess with a FlowNews or BannerNews,
 * onFailure with a message.
 */
package com.inveno.se.callback;

public abstract class DownloadCallback {

    public abstract void onSuccess(Object result);

    public abstract void onFailure(String errMsg);
}
