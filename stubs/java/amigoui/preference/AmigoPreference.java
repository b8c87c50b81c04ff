// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The vendor's preference: a platform Preference, so preference XML inflates it; a(q) sets its
 * click listener.
 */
public class AmigoPreference extends Preference {

    public AmigoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(final q listener) {
        if (listener == null) {
            setOnPreferenceClickListener(null);
            return;
        }
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return listener.f(AmigoPreference.this);
            }
        });
    }
}
