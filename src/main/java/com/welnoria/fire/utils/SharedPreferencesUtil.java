/*
 * Static getters and setters for ints and strings in the private preferences file named by
 * FILE_NAME. Each call looks the file up again through the given context.
 */
package com.welnoria.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the app, kept in one private preferences file so that it survives a restart.
 */
public final class SharedPreferencesUtil {

    private static final String FILE_NAME = "welnoria";

    private SharedPreferencesUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setDataSharedPrefences(Context context, String key, String value) {
        // commit() writes to disk before it returns; its success flag is dropped.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setDataSharedPrefences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getSharedPrefencesData(Context context, String key, int defValue) {
        // If a key was stored through the String setter, getInt throws ClassCastException, so each
        // key must keep one type.
        return prefs(context).getInt(key, defValue);
    }

    public static String getSharedPrefencesData(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
