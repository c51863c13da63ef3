package com.example.util;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.example.model.ContactData;
import com.example.service.CallHistoryService;
import com.example.service.ContactUploadService;
import com.example.service.GetContactHistoryDetailService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncerTest {

    /**
     * A sync starts the three services; the upload run resolves the address book through the
     * caller database into the contact list, and keeps a number it cannot place apart.
     */
    @Test
    public void syncStoresResolvedAndUnresolvedContacts() {
        Application app = RuntimeEnvironment.getApplication();
        // No country has the calling code 999, so a number given the default code stays unresolved.
        AppPrefs2.setString(app, "param_valid_defaultcountry_code", "999");
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI));
        // Asha and Ben carry their own codes, +91 and +1; Chen has none and gets the default 999.
        phones.setResults(new Object[][]{
                {"1", "11", "Asha", "+91 98100 12345", null},
                {"2", "12", "Ben", "+1 212-555-0142", null},
                {"3", "13", "Chen", "5550199", null}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, phones);

        new ContactSyncer(app).sync();

        ShadowApplication started = shadowOf(app);
        // The services are only recorded as started, in this order: upload, call history, lookup.
        // The checks below depend on that order.
        Intent upload = started.getNextStartedService();
        assertEquals(ContactUploadService.class.getName(), upload.getComponent().getClassName());
        assertEquals(CallHistoryService.class.getName(), started.getNextStartedService().getComponent().getClassName());
        assertEquals(GetContactHistoryDetailService.class.getName(), started.getNextStartedService().getComponent().getClassName());
        // Runs the upload service by hand, with the recorded intent.
        Robolectric.buildIntentService(ContactUploadService.class, upload).create().handleIntent();
        // The flag is cleared once the run ends, so a later sync can run again.
        assertFalse(ContactUploadService.syncRunning);

        List<ContactData> contacts = new Gson().fromJson(AppPrefs.getContacts(app), new TypeToken<List<ContactData>>() {
        }.getType());
        // Only the two resolved numbers are stored; Chen is kept apart.
        assertEquals(2, contacts.size());
        ContactData asha = contacts.get(0);
        // "+91 98100 12345" is stored without its code and spaces.
        assertEquals("9810012345", asha.getPhoneNumber());
        assertEquals("India", asha.getCountry());
        assertEquals("Airtel", asha.getSimName());
        assertEquals("Delhi", asha.getState());
        ContactData ben = contacts.get(1);
        assertEquals("United States", ben.getCountry());
        assertEquals("New York", ben.getState());

        // Unresolved numbers are kept in their own key, "unresolved_contacts", in the "app_prefs"
        // preferences.
        String unresolved = app.getSharedPreferences("app_prefs", 0).getString("unresolved_contacts", "");
        List<ContactData> unknown = new Gson().fromJson(unresolved, new TypeToken<List<ContactData>>() {
        }.getType());
        assertEquals(1, unknown.size());
        assertEquals("Chen", unknown.get(0).getName());

        // A second sync after a rename stores only the new name.
        RoboCursor renamed = new RoboCursor();
        renamed.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI));
        renamed.setResults(new Object[][]{{"1", "11", "Asha Rao", "+91 98100 12345", null}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, renamed);
        new ContactSyncer(app).sync();
        // Reuses the first recorded intent for the second upload run.
        Robolectric.buildIntentService(ContactUploadService.class, upload).create().handleIntent();
        contacts = new Gson().fromJson(AppPrefs.getContacts(app), new TypeToken<List<ContactData>>() {
        }.getType());
        // The stored list is replaced, not merged, so Ben, now gone from the address book, is
        // dropped too.
        assertEquals(1, contacts.size());
        assertEquals("Asha Rao", contacts.get(0).getName());
    }
}
