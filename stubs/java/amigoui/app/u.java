// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.app;

import amigoui.widget.AmigoDatePicker;

/**
 * The date-set callback of the date picker dialog t: the picked year, zero-based month and day.
 */
public interface u {
    void onDateSet(AmigoDatePicker view, int year, int monthOfYear, int dayOfMonth);
}
