package com.example.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.example.util.AppPrefs2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The call-state machine: which event each sequence of broadcasts gives, with the number split
 * into country code and national number.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonecallReceiverTest {

    /** Records the events; also used to bring the shared last state back to idle. */
    static class Recorder extends PhonecallReceiver {
        /**
         * Events in the order the callbacks fired.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        protected void onIncomingCall(Context ctx, String number, String countryCode, Date start) {
            events.add("incoming " + countryCode + " " + number);
        }

        @Override
        protected void onIncomingCallAnswered(Context ctx, String number, String countryCode) {
            events.add("answered " + countryCode + " " + number);
        }

        @Override
        protected void onOutgoingCall(Context ctx, String number, String countryCode) {
            events.add("outgoing " + countryCode + " " + number);
        }

        @Override
        protected void onMissedCall(Context ctx, String number, String countryCode) {
            events.add("missed " + countryCode + " " + number);
        }

        @Override
        protected void onCallFinished(Context ctx, String number, String countryCode) {
            events.add("finished " + countryCode + " " + number);
        }

        @Override
        public boolean hasContactForNumber(Context ctx, String phoneNumber) {
            // No number is a saved contact, so no event depends on the address book.
            return false;
        }
    }

    /**
     * The number extra may be null, as real idle and off-hook broadcasts send it.
     */
    static Intent state(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** Sets the default country code and ends any call a failed test left open. */
    static void resetCallState(Context context) {
        // A number without a + prefix, such as 09000000002, is given this code.
        AppPrefs2.setString(context, "param_valid_defaultcountry_code", "91");
        // The last call state outlives receiver instances, so a fresh Recorder sending idle closes
        // any call that is still open.
        new Recorder().onReceive(context, state(TelephonyManager.EXTRA_STATE_IDLE, null));
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Runs before every test, so each sequence starts from idle.
        resetCallState(context);
    }

    @Test
    public void ringingThenIdleIsAMissedCall() {
        recorder.onReceive(context, state(TelephonyManager.EXTRA_STATE_RINGING, "+919000000001"));
        // Idle straight after ringing, with no off-hook, gives a missed call and no finished
        // event.
        recorder.onReceive(context, state(TelephonyManager.EXTRA_STATE_IDLE, null));
        assertEquals(Arrays.asList("incoming 91 9000000001", "missed 91 9000000001"), recorder.events);
    }

    @Test
    public void ringingThenOffhookIsAnAnsweredCall() {
        // The leading 0 is dropped and the default code 91 is applied.
        recorder.onReceive(context, state(TelephonyManager.EXTRA_STATE_RINGING, "09000000002"));
        recorder.onReceive(context, state(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        recorder.onReceive(context, state(TelephonyManager.EXTRA_STATE_IDLE, null));
        assertEquals(Arrays.asList("incoming 91 9000000002", "answered 91 9000000002",
                "finished 91 9000000002"), recorder.events);
    }

    @Test
    public void offhookWithoutRingingIsAnOutgoingCall() {
        // The outgoing number comes only from this broadcast; the off-hook that follows has none.
        // Spaces are removed and +39 is split off.
        recorder.onReceive(context, new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "+39 300 000 0001"));
        recorder.onReceive(context, state(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        recorder.onReceive(context, state(TelephonyManager.EXTRA_STATE_IDLE, null));
        assertEquals(Arrays.asList("outgoing 39 3000000001", "finished 39 3000000001"), recorder.events);
    }
}
