/*
 * Adds nothing to PreferencesWrapper; it reads and writes the same default shared preferences.
 */
package com.cyvenia.utils;

import android.content.Context;

/**
 * The same settings as PreferencesWrapper, for the screens that read them through this name.
 */
public class PreferencesProviderWrapper extends PreferencesWrapper {
	public PreferencesProviderWrapper(Context context) {
		super(context);
	}
}
