package com.torteren.mobilenumbertracker.calleridanddialer;

import static com.torteren.mobilenumbertracker.calleridanddialer.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.model.CallLogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTabTest {

    @Test
    public void listsCallWithSavedContactsSimNameAndRightSwipeCalls() {
        // The call's number matches Ann's saved contact, whose state and country make up the
        // location.
        store(Arrays.asList(contact("Ann", "9876543210", "India", "Delhi")),
                Arrays.asList(call("1", "Ann", "9876543210", "91")));
        MainActivity activity = startOnTab(1);
        ListView calls = list(activity.callHistoryFragment, R.id.listView);
        View row = calls.getAdapter().getView(0, null, calls);
        assertEquals("Airtel", text(row, R.id.tvSimName));
        assertEquals("Delhi, India", text(row, R.id.tvLocation));

        View center = row.findViewById(R.id.mainCenterLayout);
        // A tap opens the detail screen with the stored time as it is.
        center.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        center.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The time is passed through exactly as stored.
        assertEquals("10:00 AM", shadowOf(app()).getNextStartedActivity().getStringExtra("time"));
        // A quick swipe places the call and opens nothing else.
        swipeRight(row);
        Intent placed = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:9876543210", placed.getDataString());
        // Null here means the swipe opened no detail screen as well.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unknownNumberFromRefreshBroadcastBindsAsNotDetermine() {
        store(new ArrayList<>(), new ArrayList<>());
        MainActivity activity = startOnTab(1);
        // This data is stored after the tab has loaded, so only the refresh broadcast can make it
        // show.
        store(new ArrayList<>(), Arrays.asList(call("1", "", "5550100", "999")));
        app().sendBroadcast(new Intent("CallHistoryDataRefresh"));
        // Idling delivers the broadcast and the reload it triggers.
        idle();

        ListView calls = list(activity.callHistoryFragment, R.id.listView);
        View row = calls.getAdapter().getView(0, null, calls);
        // With an empty name, the number is shown instead.
        assertEquals("5550100", text(row, R.id.tvName));
        // Code 999 has no country, so the location is "Not Determine" and the SIM name is hidden.
        assertEquals("Not Determine", text(row, R.id.tvLocation));
        assertEquals(View.GONE, row.findViewById(R.id.tvSimName).getVisibility());
    }

    /** Each row's lookup spinner and search tag follow its own call, on a recycled row and after filtering. */
    @Test
    public void searchFiltersCallsAndContactsByName() {
        CallLogData ann = call("1", "Ann", "9876543210", "91");
        // Ann's lookup has not answered, so her row should show the spinner; Bob was found by the
        // lookup, so his row should show the search tag.
        ann.setApiResponse("ApiNotRespond");
        CallLogData bob = call("2", "Bob", "9876500000", "91");
        bob.setSearchBy("api");
        store(Arrays.asList(contact("Ann", "9876543210", "India", "Delhi"), contact("Bob", "9876500000", "India", "Delhi")),
                Arrays.asList(ann, bob));
        MainActivity activity = startOnTab(1);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.nav_search));
        ListView calls = list(activity.callHistoryFragment, R.id.listView);
        ListView contacts = list(activity.contactsFragment, R.id.listView);
        // Ann's row is bound into the view made for Bob's row; the spinner must follow Ann's
        // state, whatever Bob's binding left.
        View recycled = calls.getAdapter().getView(0, calls.getAdapter().getView(1, null, calls), calls);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.item_load_progressbar).getVisibility());

        // "bo" matches "Bob" regardless of case. One query filters both the call list and the
        // contact list.
        search.setQuery("bo", false);
        assertEquals(1, calls.getAdapter().getCount());
        // After filtering, row 0 is Bob, so his search tag shows.
        assertEquals(View.VISIBLE, calls.getAdapter().getView(0, null, calls).findViewById(R.id.searchByTag).getVisibility());
        assertEquals("Bob", text(contacts.getAdapter().getView(0, null, contacts), R.id.tvName));
        assertEquals(1, contacts.getAdapter().getCount());

        search.setQuery("zz", false);
        // A query that matches nothing shows the empty-state text in both tabs.
        assertEquals(View.VISIBLE, activity.callHistoryFragment.getView().findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.VISIBLE, activity.contactsFragment.getView().findViewById(R.id.tvNoData).getVisibility());
    }
}
