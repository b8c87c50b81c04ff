// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The vendor's progress dialog: the platform ProgressDialog.
 */
public class x extends ProgressDialog {

    public x(Context context) {
        super(context);
    }
}
