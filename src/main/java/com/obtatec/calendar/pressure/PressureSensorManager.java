/*
 * Keeps one shared handle to PressureDatabase, reached through getInstance and SingletonHolder.
 * updateFromConfig parses the raw config, and only when it has a non-empty version and at least
 * one entry it replaces the stored data. The replacement clears the store, stores the version and
 * saves all entries, in that order, under this instance's lock. The private helpers wrap store
 * calls and skip them when the store is null or their key or input is empty or null.
 */
package com.obtatec.calendar.pressure;

import android.text.TextUtils;
import android.util.Log;

import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.sensor.pressure.PressureDatabase;
import com.obtatec.sensor.pressure.PressureEntry;

import java.util.List;

public final class PressureSensorManager {
    private static final String TAG = "PressureSensorManagerDebug";
    private PressureDatabase store;

    /**
     * Package-private; SingletonHolder creates the instance.
     */
    PressureSensorManager() {
        store = PressureDatabase.getInstance(AppContextHolder.getInstance().getApplicationContext());
    }

    private void saveEntry(PressureEntry entry) {
        if (entry != null && store != null) {
            store.saveEntry(entry);
        }
    }
    private void saveEntryForKey(String key, PressureEntry entry) {
        if (!TextUtils.isEmpty(key) && entry != null && store != null) {
            store.saveEntryForKey(key, entry);
        }
    }
    private PressureEntry getEntry(String key) {
        PressureEntry entry = null;
        if (!TextUtils.isEmpty(key) && store != null) {
            entry = store.getEntry(key);
        }
        return entry;
    }
    private void storeVersion(String version) {
        if (!TextUtils.isEmpty(version) && store != null) {
           store.storeVersion(version);
        }
    }
    private void saveAll(List entries) {
        if (entries != null && store != null) {
            store.saveAll(entries);
        }
    }
    /**
     * SingletonHolder is initialized on first access, so the JVM's class initialization creates
     * the instance once, lazily.
     */
    public static PressureSensorManager getInstance() {
        return SingletonHolder.instance;
    }
    private String readVersion() {
        String version = null; 
        if (store != null) {
            version = store.readVersion();
        }
        return version;
    }
    private List loadAll() {
        List entries = null;
        if (store != null) {
            entries = store.loadAll();
        }
        return entries;
    }
    private void clearAll() {
        if (store != null) {
            store.clearAll();
        }
    }

    public void updateFromConfig() {
        PressureConfig config = PressureConfigParser.loadConfig();
        if (config != null) {
            List entries = config.getEntries();
            String version = config.getVersion();
            // For example, an empty version or an empty entry list leaves the stored data
            // unchanged.
            if (TextUtils.isEmpty(version) == false && entries != null && entries.isEmpty() == false) {
                // Holding the lock keeps two updates from interleaving their clear and save steps;
                // the version log below runs after the lock is released.
                synchronized(this) {
                    clearAll();
                    storeVersion(version);
                    saveAll(entries);
                }            
                Log.i(TAG, "getAppPressureDataVersion()=" + readVersion());
            }
        }
    }
}
