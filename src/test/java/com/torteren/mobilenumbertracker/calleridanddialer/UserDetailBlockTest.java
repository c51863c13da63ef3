package com.torteren.mobilenumbertracker.calleridanddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.example.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UserDetailBlockTest {

    /** Opens the screen with the extras the contact adapters send, past its delayed setup. */
    private UserDetailActivity open() {
        // These are the same extras the contact adapters send. lat and longi are 0, so the map
        // position must come from the state lookup.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("phonenum", "9876543210").putExtra("name", "Ann").putExtra("simname", "Airtel")
                .putExtra("lat", 0d).putExtra("code", "91").putExtra("longi", 0d).putExtra("location", "Delhi, India")
                .putExtra("country", "India").putExtra("state", "Delhi").putExtra("contactId", "1")
                .putExtra("photo", "").putExtra("time", "");
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, i).setup().get();
        // 200 ms on the shadow clock runs the screen's delayed setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /** Taps the block control and confirms the dialog; returns the control's label. */
    private String tapBlockAndConfirm(UserDetailActivity activity) {
        activity.findViewById(R.id.layout_block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.tvBlock)).getText().toString();
    }

    /** The screen lists the contact's e-mail addresses apart; blocking is kept across screens. */
    @Test
    public void blockingStoresTheNumberAndUnblockingRemovesIt() {
        RoboCursor emails = new RoboCursor();
        emails.setColumnNames(Arrays.asList(Email.DATA1, Email.DATA2));
        // Two e-mail rows (types 1 and 2) are expected to be shown joined by ", ".
        emails.setResults(new Object[][]{{"asha@home.example", 1}, {"asha@work.example", 2}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Email.CONTENT_URI, emails);
        UserDetailActivity first = open();
        assertEquals("asha@home.example, asha@work.example", ((TextView) first.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("UNBLOCK", tapBlockAndConfirm(first));
        assertTrue(AppPrefs.getBlockedNumbers(RuntimeEnvironment.getApplication()).contains("9876543210"));

        // A screen opened later reads the stored list and offers to unblock.
        UserDetailActivity again = open();
        assertEquals("UNBLOCK", ((TextView) again.findViewById(R.id.tvBlock)).getText().toString());
        assertEquals("BLOCK", tapBlockAndConfirm(again));
        // Unblocking the only blocked number leaves the stored list as the text "[]".
        assertEquals("[]", AppPrefs.getBlockedNumbers(RuntimeEnvironment.getApplication()));
    }

    /** Finds every place at once, noting the thread that asked. */
    @Implements(Geocoder.class)
    public static class PlaceFinder {
        /**
         * Static because the shadow instance is created by Robolectric. It is written on the
         * lookup thread and read by the test.
         */
        static Thread caller;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            caller = Thread.currentThread();
            Address place = new Address(Locale.ENGLISH);
            place.setLatitude(28.6);
            place.setLongitude(77.2);
            return Collections.singletonList(place);
        }
    }

    /** The map centres on the contact's state, which is looked up away from the main thread. */
    @Test
    @Config(shadows = PlaceFinder.class)
    public void mapCentresOnTheStateLookedUpAwayFromTheMainThread() throws Exception {
        // Fine location is granted so the screen goes on to place the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UserDetailActivity activity = open();
        // Waits at most 100 × 20 ms for the background lookup to post its result.
        for (int i = 0; i < 100 && activity.latLng == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(28.6, activity.latLng.latitude, 0.01);
        // Compares thread identity: the lookup must not have run on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), PlaceFinder.caller);
    }
}
