/*
 * Holds the single InvenoNewsManager, created on first access to INSTANCE.
 */
package com.obtatec.calendar.inveno;

class InvenoManagerHolder {
    static final InvenoNewsManager INSTANCE = new InvenoNewsManager();

    private InvenoManagerHolder() {
    }
}
