package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.model.ContactData;
import com.example.util.AppPrefs;
import com.example.util.SettingsPrefs;
import com.google.gson.Gson;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The after-call card for a saved contact, opened as CallEndDialogService opens it. */
@RunWith(RobolectricTestRunner.class)
public class AfterCallCardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DisplayCallDialogueActivity open() {
        ContactData contact = new ContactData();
        contact.setName("Asha Verma");
        contact.setPhoneNumber("9000000001");
        contact.setCountryCode("91");
        contact.setLocation("Pune");
        contact.setSimName("Airtel");
        contact.setPhotoId("");
        AppPrefs.setContacts(app, new Gson().toJson(Collections.singletonList(contact)));
        Intent ended = new Intent(app, CallEndDialogService.class).putExtra("number", "9000000001").putExtra("cc", "91");
        Robolectric.buildService(CallEndDialogService.class, ended).create().startCommand(0, 1);
        return Robolectric.buildActivity(DisplayCallDialogueActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void showsTheSavedNameAndPostsNoNotificationWhenTheSettingIsOff() {
        DisplayCallDialogueActivity card = open();
        assertEquals("Asha Verma", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        assertNull(posted());
    }

    @Test
    public void postsTheNameAndNumberWhenTheSettingIsOn() {
        SettingsPrefs.setInt(app, "call_notification", 1);
        open();
        FrameLayout parent = new FrameLayout(app);
        parent.addView(posted().contentView.apply(app, parent));
        assertEquals("Asha Verma", ((TextView) parent.findViewById(R.id.title)).getText().toString());
        assertEquals("9000000001", ((TextView) parent.findViewById(com.google.android.gms.R.id.text)).getText().toString());
    }
}
