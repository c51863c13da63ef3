package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored lists, kept as JSON strings in the "app_prefs" preferences file. Every getter
 * returns "" when nothing has been stored under its key.
 */
public class AppPrefs {
    private static final String FILE = "app_prefs";

    private static String get(Context context, String key) {
        // The "" default lets callers test with equals("") rather than for null.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // apply writes to disk in the background, but later get calls in the process see the new
        // value at once.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Non-empty once a contact sync has stored its lists. */
    public static String getSyncState(Context context) {
        return get(context, "sync_state");
    }

    public static void setSyncState(Context context, String value) {
        set(context, "sync_state", value);
    }

    /** The resolved address-book contacts, a JSON List of ContactData. */
    public static String getContacts(Context context) {
        return get(context, "contacts");
    }

    /**
     * Both fragments parse this as a List of ContactData, so the JSON shape must stay that way.
     */
    public static void setContacts(Context context, String json) {
        set(context, "contacts", json);
    }

    /** Contacts whose country code the caller database could not resolve, a JSON List of ContactData. */
    public static void setUnresolvedContacts(Context context, String json) {
        set(context, "unresolved_contacts", json);
    }

    /** The phone's call log, a JSON List of CallLogData. */
    public static String getCallHistoryJson(Context context) {
        return get(context, "call_history");
    }

    public static void setCallHistoryJson(Context context, String json) {
        set(context, "call_history", json);
    }

    /** Searched numbers, a JSON List of SearchCallHistory. */
    public static String getSearchHistoryJson(Context context) {
        return get(context, "search_history");
    }

    public static void setSearchHistoryJson(Context context, String json) {
        set(context, "search_history", json);
    }

    /** The block list, a JSON List of ContactData. */
    public static String getBlockedNumbers(Context context) {
        return get(context, "blocked_numbers");
    }

    public static void setBlockedNumbers(Context context, String json) {
        set(context, "blocked_numbers", json);
    }

    /** The signed-up users, a JSON List of SignUpData. Sign-up is not part of this app, so nothing writes it. */
    public static String getSignUpList(Context context) {
        return get(context, "signup_list");
    }
}
