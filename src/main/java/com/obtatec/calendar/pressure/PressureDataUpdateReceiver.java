/*
 * Receives a broadcast and starts a new thread running UpdateTask, so the pressure config is
 * parsed and stored off the receiver's thread.
 */
package com.obtatec.calendar.pressure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PressureDataUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "PressureDataUpdateReceiverDebug";
    
    private void startUpdate() {
        new Thread(new UpdateTask(this)).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "updatePressureData");
        startUpdate();
    }
}
