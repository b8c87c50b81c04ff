// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.app;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The vendor's alert dialog: the platform AlertDialog, built by r.
 */
public class q extends AlertDialog {

    public q(Context context) {
        super(context);
    }
}
