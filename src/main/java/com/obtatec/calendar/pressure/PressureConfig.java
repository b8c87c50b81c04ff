/*
 * Plain holder for a parsed config: a version string and a list of entries, both null until set.
 */
package com.obtatec.calendar.pressure;

import java.util.List;

class PressureConfig {
    private List entries = null;
    private String version = null;

    void setVersion(String version) {
        this.version = version;
    }
    String getVersion() {
        return version;
    }

    void setEntries(List entries) {
        this.entries = entries;
    }
    List getEntries() {
        return entries;
    }
}
