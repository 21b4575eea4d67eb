package com.elnerio.android.lib.util;

import android.content.Context;

import java.util.UUID;

/**
 * The library's stored values (the symmetric key, the device id) in shared preferences.
 */
public final class PreferenceStore {
    public static final String PREFS_NAME = "com.elnerio.android.lib.prefs";
    public static final String PREFERENCES_NAME = PREFS_NAME;
    public static final String STORE_NAME = PREFS_NAME;

    public static String get(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String name, String key) {
        return get(context, name, key);
    }

    /**
     * A random id made once and kept, for devices that give none.
     */
    public static String getStoredId(Context context) {
        String id = get(context, STORE_NAME, "DEVICE_ID");
        if (id == null) {
            id = UUID.randomUUID().toString();
            put(context, STORE_NAME, "DEVICE_ID", id);
        }
        return id;
    }
}
