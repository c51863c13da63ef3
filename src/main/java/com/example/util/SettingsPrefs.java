package com.example.util;

import android.content.Context;

/**
 * Integer settings in the "settings_prefs" preferences file, such as "call_notification" (1 = show
 * a notification after a call from a known contact).
 */
public class SettingsPrefs {
    private static final String FILE = "settings_prefs";

    /** Returns 0 when the key is unset. */
    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        // apply writes in the background, but getInt sees the new value at once.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
