// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The vendor's ProgressBar: the platform one, so layouts can inflate it.
 */
public class AmigoProgressBar extends ProgressBar {

    public AmigoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
