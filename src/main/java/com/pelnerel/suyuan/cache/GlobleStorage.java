/*
 * Stores strings in the private preferences file "globle_storage", reached through
 * CoreApplication's instance, so calls work only once the application's onCreate has run.
 */
package com.pelnerel.suyuan.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnerel.suyuan.app.CoreApplication;

/**
 * Key-value storage of the app, kept in SharedPreferences.
 */
public class GlobleStorage {

    private static SharedPreferences preferences() {
        return CoreApplication.getInstance().getSharedPreferences("globle_storage", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return preferences().getString(key, def);
    }

    public static void saveString(String key, String value) {
        // apply saves in the background, but getString sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }
}
