package com.elnerio.android.lib.util;

import android.content.Context;

import java.util.UUID;

/**
 * The library's stored values (the symmetric key, the device id) in shared preferences.
 */
public final class PreferenceStore {
    public static final String PREFS_NAME = "com.elnerio.android.lib.prefs";

    public static String get(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String name, String key, String value) {
        // commit writes to disk before it returns.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * A random id made once and kept, for devices that give none.
     */
    public static String getStoredId(Context context) {
        String id = get(context, PREFS_NAME, "DEVICE_ID");
        // The first call creates and stores the id. Later calls return the same id for as long as
        // the stored value is kept.
        if (id == null) {
            id = UUID.randomUUID().toString();
            put(context, PREFS_NAME, "DEVICE_ID", id);
        }
        return id;
    }
}
