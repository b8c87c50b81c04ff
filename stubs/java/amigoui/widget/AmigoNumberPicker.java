// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * The vendor's number picker: the platform NumberPicker; a(bx) sets the value-change listener.
 */
public class AmigoNumberPicker extends NumberPicker {

    public AmigoNumberPicker(Context context) {
        super(context);
    }

    public void a(final bx listener) {
        if (listener == null) {
            setOnValueChangedListener(null);
            return;
        }
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.b(AmigoNumberPicker.this, oldVal, newVal);
            }
        });
    }
}
