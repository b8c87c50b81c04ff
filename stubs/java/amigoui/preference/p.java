// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.preference;

/**
 * Preference change listener: a(preference, newValue); true keeps the change.
 */
public interface p {
    boolean a(AmigoPreference preference, Object newValue);
}
