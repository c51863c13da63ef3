package com.torteren.mobilenumbertracker.calleridanddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserDetailBlockTest {

    /** Opens the screen with the extras the contact adapters send, past its delayed setup. */
    private UserDetailActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("phonenum", "9876543210").putExtra("name", "Ann").putExtra("simname", "Airtel")
                .putExtra("lat", 0d).putExtra("code", "91").putExtra("longi", 0d).putExtra("location", "Delhi, India")
                .putExtra("country", "India").putExtra("state", "Delhi").putExtra("contactId", "1")
                .putExtra("photo", "").putExtra("time", "");
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, i).setup().get();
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
        assertEquals("[]", AppPrefs.getBlockedNumbers(RuntimeEnvironment.getApplication()));
    }
}
