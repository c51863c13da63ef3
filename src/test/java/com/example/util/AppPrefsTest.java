package com.example.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    /**
     * Readers get "" (or 0) before anything is stored, since callers test with equals(""), and
     * then each reads what its own writer stored.
     */
    @Test
    public void readersSeeWhatWritersStored() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", AppPrefs.getSyncState(app) + AppPrefs.getContacts(app) + AppPrefs.getCallHistoryJson(app)
                + AppPrefs.getSearchHistoryJson(app) + AppPrefs.getBlockedNumbers(app) + AppPrefs.getSignUpList(app)
                + AppPrefs2.getString(app, "param_valid_defaultcountry_code"));
        assertEquals(0, SettingsPrefs.getInt(app, "call_notification"));

        AppPrefs.setSyncState(app, "synced");
        AppPrefs.setContacts(app, "[contacts]");
        AppPrefs.setUnresolvedContacts(app, "[unresolved]");
        AppPrefs.setCallHistoryJson(app, "[calls]");
        AppPrefs.setSearchHistoryJson(app, "[searches]");
        AppPrefs.setBlockedNumbers(app, "[blocked]");
        AppPrefs2.setString(app, "param_valid_defaultcountry_code", "91");
        SettingsPrefs.setInt(app, "call_notification", 1);

        assertEquals("synced", AppPrefs.getSyncState(app));
        assertEquals("[contacts]", AppPrefs.getContacts(app));
        assertEquals("[calls]", AppPrefs.getCallHistoryJson(app));
        assertEquals("[searches]", AppPrefs.getSearchHistoryJson(app));
        assertEquals("[blocked]", AppPrefs.getBlockedNumbers(app));
        assertEquals("91", AppPrefs2.getString(app, "param_valid_defaultcountry_code"));
        assertEquals(1, SettingsPrefs.getInt(app, "call_notification"));
    }
}
