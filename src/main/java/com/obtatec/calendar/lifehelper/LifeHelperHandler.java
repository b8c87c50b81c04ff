/*
 * Delivers loaded life-helper data to the activity: a message whose obj is a List and whose what
 * is MSG_LOAD_LIST is passed to showItems, and anything else is dropped.
 */
package com.obtatec.calendar.lifehelper;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class LifeHelperHandler extends Handler {
    final LifeHelperAcitivity activity;

    LifeHelperHandler(LifeHelperAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Object dataObj = msg.obj;
        if (dataObj == null || !(dataObj instanceof List)) return;
        // 1 is the list-loaded message requested by LifeHelperAcitivity
        if (LifeHelperAcitivity.MSG_LOAD_LIST == msg.what) {
            activity.showItems((List) dataObj);
        }
    }
}
