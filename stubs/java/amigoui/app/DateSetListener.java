// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.app;

/**
 * The date picker dialog's date-set callback under its readable name; the same type as u.
 */
public interface DateSetListener extends u {
}
