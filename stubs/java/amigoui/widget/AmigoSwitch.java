// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The vendor's Switch: the platform one, so layouts can inflate it.
 */
public class AmigoSwitch extends Switch {

    public AmigoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
