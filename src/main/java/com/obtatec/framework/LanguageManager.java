/*
 * Tracks the default locale's language and notifies registered listeners when a configuration
 * change brings a different language. The group passed to listeners comes from
 * Locale.getDefault(), not from the new configuration. It is CN_ZH for every language except
 * English.
 */
package com.obtatec.framework;

import android.content.res.Configuration;

import com.obtatec.framework.log.Logger;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LanguageManager {
	private static final String TAG = "LanguageManager";
	/**
	 * Copy-on-write list: a notification loop walks a snapshot, so listeners added or removed
	 * during a callback take effect on the next change.
	 */
	private CopyOnWriteArrayList<LanguageChangeListener> mCallbacks;
	private String currentLanguage;

	LanguageManager() {
		mCallbacks = new CopyOnWriteArrayList<LanguageChangeListener>();
		currentLanguage = Locale.getDefault().getLanguage();
	}

	public static LanguageManager getInstance() {
		return LanguageManagerHolder.manager;
	}

	/**
	 * Example: "zh" gives true, "en" gives false, and "fr" gives true because it is not English.
	 */
	private static boolean isChineseLanguage() {
		String language = Locale.getDefault().getLanguage();
		return language.equals(Locale.CHINESE.toString())
				|| !language.equals(Locale.ENGLISH.toString());
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Logger.print(TAG, "changeConfiguartion " + newConfig);
		// If the language matches the last one seen, for example when only the country changed, no
		// notification is sent.
		if (currentLanguage.equals(newConfig.locale.getLanguage())) {
			Logger.print(TAG, "Ignore reinit!!!");
			return;
		} else {
			currentLanguage = newConfig.locale.getLanguage();
			LanguageType language = isChineseLanguage() ? LanguageType.CN_ZH: LanguageType.EN_US;
			for (LanguageChangeListener onLanguageChange : mCallbacks) {
				onLanguageChange.onLanguageChanged(language);
			}
		}
	}

	public void addOnLanguageChangeListener(LanguageChangeListener onLanguageChange) {
		if (onLanguageChange == null) {
			throw new NullPointerException("onLanguageChange is null");
		}
		mCallbacks.add(onLanguageChange);
	}

	public void removeOnLanguageChangeListener(
			LanguageChangeListener onLanguageChange) {
		if (onLanguageChange == null) {
			throw new NullPointerException("onLanguageChange is null");
		}
		mCallbacks.remove(onLanguageChange);
	}

	public boolean isChinese() {
		return isChineseLanguage();
	}

	public boolean isNotChinese() {
		return !isChineseLanguage();
	}

	public enum LanguageType{
		  CN_ZH,EN_US;
	}

}
