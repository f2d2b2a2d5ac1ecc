/*
 * Reads and writes string values in the app's default SharedPreferences, and turns two dial-pad
 * settings, stored as strings, into booleans.
 */
package com.cyvenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings, kept in its default shared preferences.
 */
public class PreferencesWrapper {
	protected final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceStringValue(String key, String value) {
		// commit writes synchronously, so the value is on disk when the call returns; on the main
		// thread the caller waits for that write.
		prefs.edit().putString(key, value).commit();
	}

	/** Key-press tone on the dial pad (void_setting's "keyclick"). */
	public boolean getDialPressTone() {
		// A missing key counts as on, and any stored value other than "1", such as "0", counts as
		// off.
		return "1".equals(getPreferenceStringValue("keyclick", "1"));
	}

	/** Key-press vibration on the dial pad (void_setting's "keyvibrate"). */
	public boolean getDialPressVibrate() {
		return "1".equals(getPreferenceStringValue("keyvibrate", "1"));
	}

	public String getPreferenceStringValue(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
}
