// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The vendor's TextView: the platform one, so layouts can inflate it.
 */
public class AmigoTextView extends TextView {

    public AmigoTextView(Context context) {
        super(context);
    }

    public AmigoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
