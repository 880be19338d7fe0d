/*
 * Thin wrapper over one private SharedPreferences file. It reads booleans and strings with
 * defaults and writes each value in an edit of its own.
 */
package com.fentenix.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, in the file "fentenix_config".
 */
public class PreferencesHelper {

    private final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void put(String key, boolean value) {
        // commit writes to disk before returning, so each put blocks its thread for a file write.
        preferences.edit().putBoolean(key, value).commit();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
