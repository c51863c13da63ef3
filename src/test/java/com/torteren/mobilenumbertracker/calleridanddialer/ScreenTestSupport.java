package com.torteren.mobilenumbertracker.calleridanddialer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.CallLogData;
import com.example.model.ContactData;
import com.example.util.AppPrefs;
import com.example.util.AppPrefs2;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Stored data and the start shared by the screen tests. */
class ScreenTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every contact gets code "91", SIM "Airtel" and contactId "1". The location is state + ", " +
     * country, so Delhi and India give "Delhi, India", and a null country gives "Goa, null".
     */
    static ContactData contact(String name, String number, String country, String state) {
        ContactData contact = new ContactData();
        contact.setName(name);
        contact.setPhoneNumber(number);
        contact.setCountryCode("91");
        contact.setCountry(country);
        contact.setState(state);
        contact.setLocation(state + ", " + country);
        contact.setSimName("Airtel");
        contact.setTime("");
        contact.setPhotoId("");
        contact.setContactId("1");
        return contact;
    }

    static CallLogData call(String id, String name, String number, String countryCode) {
        CallLogData call = new CallLogData();
        call.setId(id);
        call.setName(name);
        call.setPhoneNumber(number);
        call.setCountryCode(countryCode);
        call.setCallType("Incoming");
        call.setTime("10:00 AM");
        call.setDuration("5 Sec");
        call.setApiResponse("Success");
        call.setContactId("1");
        return call;
    }

    /**
     * Each call replaces both stored lists as JSON. Screens see the new data only when they next
     * load it.
     */
    static void store(List<ContactData> contacts, List<CallLogData> calls) {
        AppPrefs.setContacts(app(), new Gson().toJson(contacts));
        AppPrefs.setCallHistoryJson(app(), new Gson().toJson(calls));
    }

    /** Starts the app past its first start, with its permissions granted, on the given tab. */
    static MainActivity startOnTab(int tab) {
        // A stored default code is what the first start writes. Setting it here skips the welcome
        // path.
        AppPrefs2.setString(app(), "param_valid_defaultcountry_code", "91");
        // Permissions must be granted before setup so the activity finds them already held.
        shadowOf(app()).grantPermissions(MainActivity.permissions);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // Runs the work posted by the page switch, so the tab's first load has finished.
        idle();
        return activity;
    }

    static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags a list row 200 px to the right and lets go, quickly. */
    static void swipeRight(View row) {
        View center = row.findViewById(R.id.mainCenterLayout);
        // All events have time 0, so the whole 200 px drag takes no time, which makes it a quick
        // swipe.
        center.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        center.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 0, 0));
        center.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 0, 0));
    }
}
