package com.torteren.mobilenumbertracker.calleridanddialer;

import static com.torteren.mobilenumbertracker.calleridanddialer.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.example.model.ContactData;
import com.example.service.ContactUploadService;
import com.example.util.AppPrefs;
import com.example.util.AppPrefs2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartStoresSimCallingCodeAndLeadsFromWelcomeToFiveTabs() {
        // No default code is stored, so this is a first start: the code comes from the SIM country
        // ("in" gives "91") and the welcome layout shows.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("91", AppPrefs2.getString(activity, "param_valid_defaultcountry_code"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeLayout).getVisibility());
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.welcomeLayout).getVisibility());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Index 3 is the tab that LocationTabTest opens.
        assertEquals("Locations", tabs.getTabAt(3).getText().toString());
    }

    @Test
    public void startSyncsAndSyncEndReloadsContactsTab() {
        store(new ArrayList<>(), new ArrayList<>());
        MainActivity activity = startOnTab(2);
        // Starting with permissions granted starts the upload service.
        assertEquals(ContactUploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ListView contacts = list(activity.contactsFragment, R.id.listView);
        assertEquals(0, contacts.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.contactsFragment.getView().findViewById(R.id.tvNoData).getVisibility());

        // A one-element array lets the anonymous receiver record the call, since captured locals
        // must be effectively final.
        final boolean[] resent = {false};
        // The test expects the end-of-sync broadcast to be passed on locally as "ContactSync".
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resent[0] = true;
            }
        }, new IntentFilter("ContactSync"));
        store(Arrays.asList(contact("Ann", "9876543210", "India", "Delhi")), new ArrayList<>());
        app().sendBroadcast(new Intent("com.torteren.locationtracker.mobilenumbertracker"));
        idle();

        // The end of a sync leaves a non-empty sync state.
        assertNotEquals("", AppPrefs.getSyncState(app()));
        assertTrue(resent[0]);
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Ann", text(contacts.getAdapter().getView(0, null, contacts), R.id.tvName));

        // A row recycled for a contact with no name or SIM name hides the label, and a quick
        // swipe calls that contact and opens nothing else.
        ContactData nameless = contact("", "9123456789", "India", "Delhi");
        nameless.setSimName(null);
        store(Arrays.asList(contact("Ann", "9876543210", "India", "Delhi"), nameless), new ArrayList<>());
        // This reloads directly, without the sync broadcast.
        activity.contactsFragment.loadContacts();
        // Row 0's view is reused as the recycled view for row 1.
        View row = contacts.getAdapter().getView(1, contacts.getAdapter().getView(0, null, contacts), contacts);
        assertEquals(View.GONE, row.findViewById(R.id.tvSimName).getVisibility());
        swipeRight(row);
        assertEquals("tel:9123456789", shadowOf(app()).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
