/*
 * Stand-in for the news SDK's configuration entry (com.inveno.se.NContext), which cannot be had.
 * It keeps the application context the app hands over; PiflowInfoManager serves the news.
 */
package com.inveno.se;

import android.content.Context;

public class NContext {

    private static final NContext INSTANCE = new NContext();

    private Context context;

    private NContext() {
    }

    public static NContext getInstance() {
        return INSTANCE;
    }

    public void initConfig(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }
}
