/*
 * Runnable that applies the raw pressure config to the store on whichever thread runs it.
 */
package com.obtatec.calendar.pressure;

class UpdateTask implements Runnable {
    final PressureDataUpdateReceiver receiver; 

    UpdateTask(PressureDataUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        PressureSensorManager.getInstance().updateFromConfig();
    }
}
