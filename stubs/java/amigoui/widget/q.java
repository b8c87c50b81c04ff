// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

/**
 * AmigoDatePicker's date-change listener: a(picker, year, zero-based month, day of month).
 */
public interface q {
    void a(AmigoDatePicker view, int year, int monthOfYear, int dayOfMonth);
}
