package com.torteren.mobilenumbertracker.calleridanddialer;

import static com.torteren.mobilenumbertracker.calleridanddialer.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.model.ContactData;
import com.example.service.ContactUploadService;
import com.example.util.AppPrefs;
import com.example.util.AppPrefs2;
import com.example.util.SettingsPrefs;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fourth tab (index 3, "Locations") lists each country as a header row followed by one row per
 * state. These tests read the rows through the adapter by position.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTabTest {
    /**
     * One country with one state gives two rows: the INDIA header and Delhi.
     */
    List<ContactData> india = Arrays.asList(contact("Ann", "9876543210", "India", "Delhi"),
            contact("Bob", "9876500000", "India", "Delhi"));
    /**
     * This gives four rows: INDIA (0), Delhi (1), NEPAL (2), Bagmati (3). The NEPAL header is
     * therefore at position 2.
     */
    List<ContactData> indiaAndNepal = Arrays.asList(contact("Ann", "9876543210", "India", "Delhi"),
            contact("Bob", "9876500000", "India", "Delhi"), contact("Cy", "9841000000", "Nepal", "Bagmati"));

    @Before
    public void setUp() {
        // The grouping task runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A non-empty sync state counts as a finished sync, so the tab shows groups right after
        // start. An empty value means no sync yet.
        AppPrefs.setSyncState(app(), "1");
    }

    private ListView locations(MainActivity activity) {
        return list(activity.locationFragment, R.id.locationList);
    }

    /**
     * Groups by country and state; a state's list shows each contact's place, and its recycled row
     * for a contact with no name or SIM name swipes to that contact alone. Two loads at once give
     * the groups once; a contact with no country sorts last into the group with country "", and
     * equal totals keep the countries' order.
     */
    @Test
    public void groupsByCountryAndStateAndOpensAStatesList() {
        // This contact shares Bob's number, so a swipe on its row must dial 9876500000.
        ContactData nameless = contact("", "9876500000", "India", "Delhi");
        nameless.setSimName(null);
        store(Arrays.asList(india.get(0), nameless), new ArrayList<>());
        MainActivity activity = startOnTab(3);
        ListView list = locations(activity);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("INDIA (2)", text(adapter.getView(0, null, list), R.id.header));
        // Header rows are disabled, so only state rows react to a click.
        assertFalse(adapter.isEnabled(0));

        adapter.getView(1, null, list).performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        ContactListActivity state = Robolectric.buildActivity(ContactListActivity.class, opened).setup().get();
        assertEquals("Delhi", state.getTitle().toString());
        ListView contacts = (ListView) state.findViewById(R.id.listView);
        assertEquals(2, contacts.getAdapter().getCount());
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Delhi, India", text(row, R.id.tvLocation));
        // Ann's row is passed back as the recycled view. The SIM label must be hidden, not left
        // showing Ann's "Airtel".
        row = contacts.getAdapter().getView(1, row, contacts);
        assertEquals(View.GONE, row.findViewById(R.id.tvSimName).getVisibility());
        swipeRight(row);
        assertEquals("tel:9876500000", shadowOf(app()).getNextStartedActivity().getDataString());
        // The swipe starts exactly one activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Two refreshes run before the looper idles. A count of 2 shows the groups were not added
        // twice.
        activity.locationFragment.refresh();
        activity.locationFragment.refresh();
        idle();
        assertEquals(2, locations(activity).getAdapter().getCount());

        // Expected layout: 0 header of the "" group (2 contacts), 1 Other, 2 Goa (null country,
        // last in that group), 3 INDIA (1), 4 Delhi, 5 NEPAL (1), 6 Bagmati. That is 7 rows, and
        // the equal totals keep India before Nepal.
        store(Arrays.asList(contact("Eve", "9000000002", "", "Other"), contact("Dee", "9000000001", null, "Goa"),
                india.get(0), contact("Cy", "9841000000", "Nepal", "Bagmati")), new ArrayList<>());
        activity.locationFragment.refresh();
        idle();
        // The adapter is read again in case the reload set a new one on the list.
        adapter = list.getAdapter();
        assertEquals(7, adapter.getCount());
        assertEquals("Other", text(adapter.getView(1, null, list), R.id.tvName));
        assertEquals("Goa", text(adapter.getView(2, null, list), R.id.tvName));
        assertEquals("INDIA (1)", text(adapter.getView(3, null, list), R.id.header));
        assertEquals("NEPAL (1)", text(adapter.getView(5, null, list), R.id.header));
    }

    /** The tab is open before the first sync; a later sync loads the groups once, not twice. */
    @Test
    public void laterSyncRefreshesTheGroups() {
        // No sync has happened yet, so the tab starts with nothing loaded until the broadcast
        // below.
        AppPrefs.setSyncState(app(), "");
        store(india, new ArrayList<>());
        MainActivity activity = startOnTab(3);
        // This broadcast marks the end of a sync. After it, the tab loads the stored contacts.
        app().sendBroadcast(new Intent("com.torteren.locationtracker.mobilenumbertracker"));
        idle();
        store(indiaAndNepal, new ArrayList<>());
        app().sendBroadcast(new Intent("com.torteren.locationtracker.mobilenumbertracker"));
        idle();

        ListView list = locations(activity);
        // Four rows means one header and one state for each of two countries. A second, duplicate
        // load would give more.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("NEPAL (1)", text(list.getAdapter().getView(2, null, list), R.id.header));
    }

    @Test
    public void settingsStoreNewDefaultCodeSyncAndReloadTheGroups() {
        store(india, new ArrayList<>());
        MainActivity activity = startOnTab(3);
        // A click on the location label opens the settings for a result.
        activity.locationFragment.getView().findViewById(R.id.tvLocation).performClick();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        // Start-up has already started the upload service. Clearing the list makes the check below
        // see only the start triggered by Save.
        shadowOf(app()).clearStartedServices();

        ((CountryCodePicker) settings.findViewById(R.id.spCountryPicker)).setCountryForPhoneCode(44);
        ((CheckBox) settings.findViewById(R.id.cbCallNotification)).setChecked(true);
        settings.findViewById(R.id.btnSave).performClick();
        assertEquals("44", AppPrefs2.getString(app(), "param_valid_defaultcountry_code"));
        assertEquals(1, SettingsPrefs.getInt(app(), "call_notification"));
        assertEquals(ContactUploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // New contacts are stored before the result is delivered, so Nepal appears only if the
        // result triggers a reload.
        store(indiaAndNepal, new ArrayList<>());
        shadowOf(activity).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        ListView list = locations(activity);
        assertEquals("NEPAL (1)", text(list.getAdapter().getView(2, null, list), R.id.header));
    }
}
