/*
 * Creates the shared LanguageManager when this class first loads.
 */
package com.obtatec.framework;

final class LanguageManagerHolder {
	static final LanguageManager manager = new LanguageManager();
	
	private LanguageManagerHolder(){}
}
