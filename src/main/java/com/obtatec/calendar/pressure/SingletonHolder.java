/*
 * Holds the single PressureSensorManager, created when this class is first initialized.
 */
package com.obtatec.calendar.pressure;

class SingletonHolder {
    static final PressureSensorManager instance = new PressureSensorManager(); 
    private SingletonHolder() {}
}
