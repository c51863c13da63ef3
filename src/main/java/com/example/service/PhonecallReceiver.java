package com.example.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.example.util.AppPrefs2;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Date;

/**
 * Turns PHONE_STATE and NEW_OUTGOING_CALL broadcasts into call events. The last state and the
 * number are static because every broadcast gets a new receiver.
 * Ringing then idle is a missed call; ringing then off-hook is an answered call; off-hook without
 * ringing is an outgoing call; idle after off-hook is a finished call. Each event gets the number
 * split into national number and country code, as the saved contacts hold them.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

    /**
     * A new call always starts from idle.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // The outgoing number arrives before OFFHOOK and is read there.
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String stateName = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A missing or unknown state counts as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateName)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateName)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        }
        onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    private void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts of the same state produce no second event.
        if (state == lastState) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Kept because the answered, missed and finished events read savedNumber, not
                // their own extra.
                savedNumber = number;
                String[] ringing = splitNumber(context, number);
                onIncomingCall(context, ringing[0], ringing[1], new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                String[] offhook = splitNumber(context, savedNumber);
                // Off-hook straight after ringing is an answer; any other off-hook is an outgoing
                // call.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, offhook[0], offhook[1]);
                } else {
                    onOutgoingCall(context, offhook[0], offhook[1]);
                }
                break;
            default:
                String[] idle = splitNumber(context, savedNumber);
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, idle[0], idle[1]);
                } else {
                    onCallFinished(context, idle[0], idle[1]);
                }
                break;
        }
        // Updated after the event, which still needs the old state.
        lastState = state;
    }

    /**
     * Splits a number with libphonenumber, taking the default country code's region for numbers
     * without "+". A number that does not parse keeps its digits and the default code.
     */
    private String[] splitNumber(Context context, String number) {
        String defaultCode = AppPrefs2.getString(context, "param_valid_defaultcountry_code");
        if (number == null) {
            // No number yields a null national number together with the default code.
            return new String[]{null, defaultCode};
        }
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // A non-numeric default code gives region "ZZ", so only numbers written with "+"
            // parse. Example: "+1 650 253 0000" gives "6502530000" and "1".
            String region = phoneUtil.getRegionCodeForCountryCode(defaultCode.matches("[0-9]+") ? Integer.parseInt(defaultCode) : 0);
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(number, region);
            return new String[]{String.valueOf(parsed.getNationalNumber()), String.valueOf(parsed.getCountryCode())};
        } catch (Exception e) {
            // Example: "(555) 123" keeps "555123" with the default code.
            return new String[]{number.replaceAll("[^0-9]", ""), defaultCode};
        }
    }

    protected void onIncomingCall(Context ctx, String number, String countryCode, Date start) {
    }

    protected void onIncomingCallAnswered(Context ctx, String number, String countryCode) {
    }

    protected void onOutgoingCall(Context ctx, String number, String countryCode) {
    }

    protected void onMissedCall(Context ctx, String number, String countryCode) {
    }

    protected void onCallFinished(Context ctx, String number, String countryCode) {
    }

    /**
     * Whether the address book has an entry for the number.
     */
    public abstract boolean hasContactForNumber(Context ctx, String phoneNumber);
}
