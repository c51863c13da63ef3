package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.torteren.mobilenumbertracker.calleridanddialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The missed-call notification's buttons, sent as the broadcasts CallReceiver builds. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Posts a missed-call notification, presses the button and returns what it opened. */
    private Intent press(String action) {
        // The receiver must cancel id 55, or the assertion in this method fails.
        manager.notify(55, new NotificationCompat.Builder(app).setSmallIcon(R.drawable.iv_notification_misscalled).build());
        app.sendBroadcast(new Intent(action).putExtra("num", "9000000001").putExtra("name", "Asha Verma"));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(55));
        // Null when the button opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callBackCallsAndMessageOpensSmsBothClearingTheNotification() {
        // CALL_PHONE is granted first so that call-back can start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = press("com.call");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000001", call.getDataString());
        Intent message = press("com.message");
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        assertEquals("sms:9000000001", message.getDataString());
    }
}
