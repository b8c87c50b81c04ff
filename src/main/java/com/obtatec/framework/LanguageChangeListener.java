/*
 * Callback that receives the language group chosen after a locale change.
 */
package com.obtatec.framework;

public interface LanguageChangeListener {
    void onLanguageChanged(LanguageManager.LanguageType language);
}
