package com.example.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/**
 * Single settings kept in the "app_prefs2" preferences file, such as the default calling code
 * "param_valid_defaultcountry_code", and the actions of a long swipe on a list row.
 */
public class AppPrefs2 {
    private static final String FILE = "app_prefs2";

    /** Returns "" when the key is unset. */
    public static String getString(Context context, String key) {
        // An unset default code reaches callers as "". PhonecallReceiver then keeps it, and
        // readSimInfo resolves nothing with it.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A right swipe calls the number at once. As on the other call buttons, the call is placed only
     * when CALL_PHONE is already granted; otherwise nothing happens.
     */
    public static void handleRightSwipe(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        // Adapters and receivers may pass a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting ACTION_CALL without CALL_PHONE would throw SecurityException.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(intent);
        }
    }

    /** A left swipe opens a messaging app with the number. */
    public static void handleLeftSwipe(Context context, String number) {
        // fromParts encodes the number as the scheme-specific part, so characters such as '#' are
        // escaped.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
        // NotificationActionReceiver calls this with a receiver context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
