/*
 * Reads and writes strings and booleans in the private preferences file "spUtils"; getInstance
 * returns a new wrapper on each call, all over the same file.
 */
package com.minetix.server.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences file.
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils() {
        sp = Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return new SPUtils();
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
