/*
 * Reads the device call log on a background AsyncTask and turns each row into a CallLogData. Each
 * entry holds a call label, clock time, duration text, contact id, emails, and the number split
 * into country code and local part. The list is stored as JSON in AppPrefs, and a
 * "CallHistoryDataRefresh" broadcast then tells receivers to reload it. The context field is set
 * in onStartCommand before the task starts, and the task and getContactEmails query through it. On
 * Android 6 and later the task only starts when READ_CALL_LOG is granted.
 */
package com.example.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;

import com.example.model.CallLogData;
import com.example.util.ApiConstants;
import com.example.util.AppPrefs;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class CallHistoryService extends Service {
    /**
     * Set at each start command. The background task and getContactEmails read it, so they must
     * not run before onStartCommand.
     */
    Context context;
    public CallLogTask callLogTask;

    /**
     * Finds contacts rows matching the number through PhoneLookup and returns the _ID of the last
     * one read. Exceptions from the query are swallowed.
     */
    public static int lookupContactId(String number, Context context) {

        int phoneContactID = 0;
        try {

            Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Random randomGenerator = new Random();
            phoneContactID = randomGenerator.nextInt();
            Cursor cursor = context.getContentResolver().query(contactUri, new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    phoneContactID = cursor.getInt(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                }
            }
            cursor.close();


        } catch (Exception ex) {

        }
        return phoneContactID;
    }



    /**
     * Splits milliseconds into days, hours, minutes and seconds, skips zero days, hours and
     * minutes, and always ends with seconds. For example, 3,725,000 ms is 1 hour, 2 minutes and 5
     * seconds, giving "1 Hours 2 Min 5 Sec"; 0 gives "0 Sec".
     */
    public static String formatDuration(long duration) {
        // Zero is accepted; only a negative duration throws.
        if (duration < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long days = TimeUnit.MILLISECONDS.toDays(duration);
        // Each unit is subtracted before the next is taken, so leftover milliseconds under a
        // second are dropped.
        long millis = duration - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);

        if (days > 0) {
            sb.append(days);
            sb.append(" Days ");
        }

        if (hours > 0) {
            sb.append(hours);
            sb.append(" Hours ");
        }

        if (minutes > 0) {
            sb.append(minutes);
            sb.append(" Min ");
        }


        sb.append(seconds);
        sb.append(" Sec");

        return (sb.toString());
    }

    @Override
    public void onCreate() {

        super.onCreate();

    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {

        context = this;
        // Below Android 6 the permission is granted at install, so the task starts without a
        // check. Each start command creates and runs a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasCallLogPermission()) {
                callLogTask = new CallLogTask();
                callLogTask.execute();
            }
        } else {
            callLogTask = new CallLogTask();
            callLogTask.execute();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Loads the log off the main thread, then broadcasts from the main thread once done.
     */
    public class CallLogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... params) {

            return loadCallLog(params);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(final Void result) {

            onLoadFinished(result);
        }

        protected void reportProgress(Void ... values) {
            super.onProgressUpdate(values);
        }


        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
            // Sent after every completed run, including one where reading the log failed and
            // nothing was stored.
            sendBroadcast(new Intent("CallHistoryDataRefresh"));


        }

        /**
         * Reads every call log row, newest first, builds the list and stores it as JSON. Any
         * exception inside the row loop abandons the whole run, so nothing is stored for it.
         */
        protected Void loadCallLog(Void ... params) {

            ArrayList<CallLogData> callData = new ArrayList<CallLogData>();
            // Newest calls first, so the stored list keeps that order.
            String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            Cursor mCallCursor = null;
            try {


                mCallCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, strOrder);



                if (mCallCursor != null) {


                    int _id = mCallCursor.getColumnIndex(android.provider.CallLog.Calls._ID);
                    int mNumber = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
                    int mName = mCallCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                    int mType = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
                    int mDate = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
                    int mDuration = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);


                    for (int i = 0; i < mCallCursor.getCount(); i++) {
                        mCallCursor.moveToPosition(i);

                        String strid = mCallCursor.getString(_id);
                        String strName = mCallCursor.getString(mName);
                        String strNumber = mCallCursor.getString(mNumber);
                        String strType = mCallCursor.getString(mType);
                        String strDate = mCallCursor.getString(mDate);
                        // Call log durations are in seconds.
                        long duration = mCallCursor.getLong(mDuration);

                        // The DATE column holds epoch milliseconds, formatted here as a clock time
                        // such as "3:07 PM".
                        String currentTime = timeFormat.format(new Date(Long.parseLong(strDate)));
                        String callType = "";
                        // Types other than outgoing, incoming and missed keep an empty label.
                        switch (Integer.parseInt(strType)) {
                            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                                callType = "Outgoing";
                                break;

                            case android.provider.CallLog.Calls.INCOMING_TYPE:
                                callType = "Incoming";
                                break;

                            case android.provider.CallLog.Calls.MISSED_TYPE:
                                callType = "Missed";
                                break;
                        }

                        CallLogData callLogData = new CallLogData();


                        // No cached name marks the entry as not yet resolved. A cached name marks
                        // it as found in the contact book.
                        if (strName == null) {
                            callLogData.setName("");
                            callLogData.setApiResponse("ApiNotRespond");
                        } else {
                            callLogData.setName(strName);
                            callLogData.setSearchBy("contactbook");
                            callLogData.setApiResponse("Success");
                        }




                        callLogData.setCallType(strType);
                        callLogData.setId(strid);
                        callLogData.setCallDate(strDate);
                        callLogData.setPhotoId("");
                        callLogData.setType(1);
                        callLogData.setTime(currentTime);
                        // Contact id and emails are looked up only for a non-empty number.
                        if (strNumber.length() != 0) {
                            callLogData.setEmail(getContactEmails(Long.parseLong(String.valueOf(lookupContactId(strNumber, context)))));
                            callLogData.setContactId(String.valueOf(lookupContactId(strNumber, context)));
                        } else {
                            callLogData.setEmail("");
                            callLogData.setContactId("");
                        }
                        // The text label replaces the raw type code set earlier.
                        callLogData.setCallType(callType);
                        callLogData.setDuration(currentTime);
                        Integer mainCountryCode;
                        try {
                            // Only digits are kept, so "+91 98765-43210" becomes "919876543210".
                            strNumber = strNumber.replaceAll("[^0-9]", "");
                            if (strNumber.length() > 0) {
                                // Ten digits or fewer are taken as a local number with no country
                                // code, and one leading 0 is dropped; "0987654321", for example,
                                // becomes "987654321".
                                if (strNumber.length() <= 10) {
                                    if (strNumber.charAt(0) == '0') {
                                        callLogData.setPhoneNumber(strNumber.substring(1));
                                        callLogData.setCountryCode("");
                                    } else {
                                        callLogData.setPhoneNumber(strNumber);
                                        callLogData.setCountryCode("");
                                    }
                                } else {

                                    // The last ten digits are the local part and the rest is the
                                    // prefix. For example, "919876543210" gives "9876543210" and
                                    // "91".
                                    String localNumber = strNumber.substring(Math.max(0, strNumber.length() - 10));
                                    String countryPrefix = strNumber.substring(0, strNumber.length() - 10);
                                    // A prefix of "0", which comes from an eleven-digit number
                                    // starting with 0, keeps only the last ten digits and no
                                    // country code.
                                    if (!countryPrefix.equals("0")) {
                                        // Integer.valueOf drops leading zeros, so "0091" becomes
                                        // "91". A prefix too long for an int throws into the catch
                                        // and leaves number and country code unset.
                                        mainCountryCode = Integer.valueOf(countryPrefix);
                                        String strMainCountryCode = mainCountryCode.toString();
                                        // Move trailing digits of the prefix into the number until a known country code remains
                                        while (strMainCountryCode.length() > 0) {
                                            // Take prefix "915" as an example. If "915" is not in
                                            // COUNTRY_CODES, the "5" moves to the front of the
                                            // local part and "91" is tried next. If no shorter
                                            // prefix matches, the loop ends with an empty country
                                            // code and all digits in the number.
                                            if (Arrays.asList(ApiConstants.COUNTRY_CODES).contains(strMainCountryCode)) {
                                                callLogData.setPhoneNumber(localNumber);
                                                callLogData.setCountryCode(strMainCountryCode);
                                                break;
                                            } else {

                                                localNumber = strMainCountryCode.substring(Math.max(0, strMainCountryCode.length() - 1)) + "" + localNumber;
                                                strMainCountryCode = strMainCountryCode.substring(0, strMainCountryCode.length() - 1);
                                                callLogData.setCountryCode(strMainCountryCode);
                                                callLogData.setPhoneNumber(localNumber);
                                            }

                                        }
                                    } else {
                                        callLogData.setCountryCode("");
                                        callLogData.setPhoneNumber(localNumber);
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                        }

                        if (duration > 0) {


                            // Seconds are converted to milliseconds, so 125 gives "2 Min 5 Sec".
                            callLogData.setDuration(formatDuration(duration * 1000));
                        } else {
                            callLogData.setDuration("0 Sec");

                        }



                        // Entries whose digits-only number has 14 or more digits are left out of
                        // the stored list.
                        if (strNumber.length() < 14)
                            callData.add(callLogData);


                    }

                    // Stored only after every row has been read.
                    AppPrefs.setCallHistoryJson(context, new Gson().toJson(callData));


                }
            } catch (Exception ex) {


            } finally {
                // The cursor is closed on every path, whether the log was stored or not.
                if (mCallCursor != null) {
                    mCallCursor.close();
                }
            }

            return null;
        }


    }

    /**
     * Returns all email addresses of the contact joined with no separator, or "" when there are
     * none or the query fails.
     */
    public String getContactEmails(long contactID) {
        String emails = "";
        Cursor emailCursor = null;
        try {
            final String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.TYPE};

            // contactID is a long, so the WHERE clause is built from a number only.
            String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactID;

            emailCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    projection, where, null, null);

            if (emailCursor != null) {
                if (emailCursor.moveToFirst()) {
                    final int contactEmailColumnIndex = emailCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                    while (!emailCursor.isAfterLast()) {
                        final String email = emailCursor
                                .getString(contactEmailColumnIndex);
                        emails += email;
                        emailCursor.moveToNext();
                    }
                }
                emailCursor.close();
            }
        } catch (Exception ex) {


        }
        return emails;
    }

    /**
     * Checked against the application context; the task runs only when this returns true on
     * Android 6 and later.
     */
    public boolean hasCallLogPermission() {

        return ActivityCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }


}
