// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.preference;

/**
 * Preference click listener: f(preference); true when the click was handled.
 */
public interface q {
    boolean f(AmigoPreference preference);
}
