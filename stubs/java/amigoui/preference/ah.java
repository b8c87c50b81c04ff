// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The vendor's preference manager: the app's default shared preferences are the platform's.
 */
public final class ah {

    private ah() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
