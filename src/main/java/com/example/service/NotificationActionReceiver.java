package com.example.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.util.AppPrefs2;

/**
 * Handles the missed-call notification's buttons: "com.call" calls the number in "num" back,
 * "com.message" opens a message to it. Either clears the notification.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra("num");
        if ("com.call".equals(intent.getAction())) {
            AppPrefs2.handleRightSwipe(context, number);
        } else if ("com.message".equals(intent.getAction())) {
            AppPrefs2.handleLeftSwipe(context, number);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(55);
    }
}
