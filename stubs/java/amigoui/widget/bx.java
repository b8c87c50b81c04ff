// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

/**
 * AmigoNumberPicker's value-change listener: b(picker, oldValue, newValue).
 */
public interface bx {
    void b(AmigoNumberPicker picker, int oldVal, int newVal);
}
