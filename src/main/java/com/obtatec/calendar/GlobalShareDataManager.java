package com.obtatec.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.obtatec.framework.component.AppContextHolder;

import java.io.File;

/**
 * App-wide switches for network use: whether requests may go out at all, and whether they go to
 * the test servers. Requests need the user's consent, stored under "network_request_enabled";
 * without it the app stays offline and uses its bundled data. A directory named "calendar" on
 * external storage points requests at the test servers.
 */
public class GlobalShareDataManager {
    private static final String PREFS_NAME = "global_share_data";
    private static final String KEY_REQUEST_ENABLED = "network_request_enabled";
    private static final String TEST_DIR_NAME = "calendar";

    private static final GlobalShareDataManager INSTANCE = new GlobalShareDataManager();

    private GlobalShareDataManager() {
    }

    public static GlobalShareDataManager getInstance() {
        return INSTANCE;
    }

    /** Whether the test-server switch, a "calendar" directory on external storage, is present. */
    public boolean isCalendarDirExists() {
        File dir = new File(Environment.getExternalStorageDirectory(), TEST_DIR_NAME);
        return dir.isDirectory();
    }

    public boolean isTestEnvironment() {
        return isCalendarDirExists();
    }

    /** Whether the user allowed the app to fetch data from its servers. */
    public boolean isRequestEnabled() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_REQUEST_ENABLED, false);
    }
}
