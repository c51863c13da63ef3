/*
 * Fills in names for numbers in the saved search history one number at a time, and copies the
 * names and photos it finds into the saved call history. onStartCommand loads both lists from
 * AppPrefs and starts at index 0. lookupContactAt skips entries already marked Success and sends
 * one request through LocationRequester for the next entry. The success or failure callback
 * records the outcome on that entry, saves the search history and moves currentIndex to the next
 * position, which onRequestFinished hands back to lookupContactAt. The service stops itself once
 * the index passes the end of the list.
 */
package com.example.service;

import cz.msebera.android.httpclient.Header;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.model.CallLogData;
import com.example.model.SearchCallHistory;
import com.example.util.AppPrefs;
import com.example.util.DateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GetContactHistoryDetailService extends Service {

    ArrayList<SearchCallHistory> contacts;
    ArrayList<CallLogData> callHistory;
    private Gson gson;
    Type contactType = new TypeToken<List<SearchCallHistory>>() {
    }.getType();
    Type historyType = new TypeToken<List<CallLogData>>() {
    }.getType();
    Context context;
    /**
     * Position of the entry being looked up; updateCurrentContact writes to this index, so it must
     * still point at the current entry when a callback records a result.
     */
    int currentIndex = 0;
    String logTag = "ContactHistoryService";
    /**
     * Created anew on each start command, with its listener bound to the lists loaded for that
     * run.
     */
    private LocationRequester apiClient;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; no binding interface is offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start resets the walk to the first entry; entries already marked Success are
        // skipped without a request, so a restart does not repeat them.
        currentIndex = 0;
        context = this;
        gson = new Gson();
        // An empty stored string means no call history was saved.
        if (!AppPrefs.getCallHistoryJson(context).equals("")) {
            callHistory = gson.fromJson(AppPrefs.getCallHistoryJson(context), historyType);
        } else {
            callHistory = new ArrayList<CallLogData>();
        }
        Log.d(logTag, "Start1");
        if (!AppPrefs.getSearchHistoryJson(context).equals("")) {
            try {
                // Search history is parsed first with DateTypeAdapter for its Date fields; if that
                // throws, it is parsed again with plain Gson.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
                contacts = gsonBuilder.create().fromJson(AppPrefs.getSearchHistoryJson(context), contactType);
            } catch (Exception e1) {
                contacts = gson.fromJson(AppPrefs.getSearchHistoryJson(context), contactType);
            }
        } else {
            contacts = new ArrayList<SearchCallHistory>();
        }
        Log.d(logTag, "Start2");
        apiClient = new LocationRequester();
        apiClient.setListener(new LocationRequester.LocationRequestListener() {
            @Override
            public void onRequestFinished(int index) {
                // Moves on to the next contact, or stops once all are done
                try {
                    // currentIndex is advanced to contactNumber + 1 by the success and failure
                    // callbacks, so this moves on only after one of them has run; past the last
                    // entry the service stops itself.
                    if (currentIndex > contacts.size() - 1) {
                        stopService(new Intent(context, GetContactHistoryDetailService.class));
                    } else {
                        lookupContactAt(currentIndex);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String phoneNumber, int contactNumber) {
                // Decoded with the platform default charset.
                String jStr = new String(responseBody);
                Log.d("Respond", "Success");
                String apiResponse = "Success";

                try {
                    JSONObject response = new JSONObject(jStr);

                    // Each getString throws if its key is missing, so a reply counts as a hit only
                    // when it has every one of these keys; a missing key drops into the catch that
                    // checks for an error reply.
                    response.getString("number");
                    String name = response.getString("name");
                    response.getString("gender");
                    response.getString("spamScore");
                    response.getString("spamType");
                    response.getString("address");
                    response.getString("email");
                    response.getString("facebook");
                    response.getString("twitter");
                    String image = response.getString("image");
                    response.getString("tags");
                    response.getString("lastSeen");
                    // The search entry is updated before currentIndex advances at the end of this
                    // callback, because updateCurrentContact writes to the entry at currentIndex.
                    updateCurrentContact(apiResponse, name);
                    updateHistoryEntries(name, image, countryCode, phoneNumber);
                } catch (Exception e) {
                    Log.d("Respond", "ExceptionError");
                    try {
                        JSONObject response = new JSONObject(jStr);
                        // A reply with error true marks the entry NotFound. A reply that is not
                        // JSON, or lacks error or errorMsg, marks it ApiNotRespond. A reply with
                        // error false leaves the entry unchanged.
                        boolean error = response.getBoolean("error");
                        response.getString("errorMsg");
                        if (error == true) {
                            updateCurrentContact("NotFound", "");
                        }
                    } catch (Exception e2) {
                        Log.d("ApiNotRespond", "ApiNotRespond");
                        updateCurrentContact("ApiNotRespond", "");
                    }
                }
                currentIndex = contactNumber + 1;
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int contactNumber) {
                Log.d("ApiNotRespond", "ApiNotRespond");
                // Failed requests are marked ApiNotRespond, so a later start tries them again;
                // only Success entries are skipped.
                updateCurrentContact("ApiNotRespond", "");
                currentIndex = contactNumber + 1;
            }
        });

        // With an empty search history, lookupContactAt stops the service at once.
        lookupContactAt(currentIndex);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Writes the found name into each call-history entry with the same number, and the same
     * country code when one is given, whose name is still empty. The photo is written only when
     * that entry has none and the image is not the text "null". The whole list is saved and a
     * CallHistoryDataRefresh broadcast is sent even when no entry changed.
     */
    private void updateHistoryEntries(String name, String image, String countryCode, String phoneNumber) {
        try {
            for (int i = 0; i < callHistory.size(); i++) {
                CallLogData entry = new CallLogData();
                entry.setPhoneNumber(callHistory.get(i).getPhoneNumber());
                entry.setCountryCode(callHistory.get(i).getCountryCode());
                try {
                    if (matchesEntry(entry, countryCode, phoneNumber)) {
                        CallLogData dataMatched = callHistory.get(i);
                        // Entries that already have a name are left as they are, photo included.
                        if (dataMatched.getName().equalsIgnoreCase("") && !name.equalsIgnoreCase("null")) {
                            dataMatched.setName(name);
                            dataMatched.setSearchBy("api");
                            if (dataMatched.getPhotoId().equalsIgnoreCase("") && !image.equalsIgnoreCase("null")) {
                                dataMatched.setPhotoId(image);
                            }
                            dataMatched.setApiResponse("Success");
                            callHistory.set(i, dataMatched);
                        }
                    }
                } catch (Exception e) {
                    // An exception on one entry, such as a null name or photo id, is logged, and
                    // the loop goes on with the next entry.
                    Log.d("GetContact", " GetContactHistoryDetailServiceError :- " + e.getMessage());
                }
            }
            String str = new Gson().toJson(callHistory);
            AppPrefs.setCallHistoryJson(context, str);
            Intent callLogRefresh = new Intent("CallHistoryDataRefresh");
            sendBroadcast(callLogRefresh);
        } catch (Exception e) {
        }
    }

    /**
     * An empty countryCode matches on the number alone. With countryCode "" and phoneNumber
     * "5550100", an entry 5550100 with code 44 matches; with countryCode "1" it would not.
     */
    private boolean matchesEntry(CallLogData entry, String countryCode, String phoneNumber) {
        if (entry == null) {
            return false;
        }
        if (!countryCode.equals("")) {
            if (phoneNumber.equals(entry.getPhoneNumber()) && countryCode.equals(entry.getCountryCode())) {
                return true;
            }
        } else {
            if (phoneNumber.equals(entry.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites apiResponse and name on the entry at currentIndex and saves the whole search
     * history, so NotFound and ApiNotRespond replace any name with an empty string; an index past
     * the end writes nothing.
     */
    public void updateCurrentContact(String apiResponse, String name) {
        try {
            if (currentIndex <= contacts.size() - 1) {
                SearchCallHistory contactMatched = contacts.get(currentIndex);
                contactMatched.setApiResponse(apiResponse);
                contactMatched.setName(name);
                contacts.set(currentIndex, contactMatched);
                String str = new Gson().toJson(contacts);
                AppPrefs.setSearchHistoryJson(context, str);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skips entries whose apiResponse is Success by recursing to the next index: for entries
     * [Success, Success, NotFound], a call with 0 recurses to 2 and requests entry 2. Past the
     * end, or with an empty list, the service stops itself. Exceptions such as a null apiResponse
     * are swallowed, and then no request is sent.
     */
    public void lookupContactAt(int contactNumber) {
        try {
            if (contacts.size() > 0) {
                if (contactNumber > contacts.size() - 1) {
                    stopService(new Intent(context, GetContactHistoryDetailService.class));
                } else {
                    SearchCallHistory c = contacts.get(contactNumber);
                    if (!c.getApiResponse().equalsIgnoreCase("Success")) {
                        // currentIndex is set before the request so that the callbacks record the
                        // result on this entry.
                        currentIndex = contactNumber;
                        apiClient.requestLocation(c.getCountryCode(), c.getPhoneNumber(), contactNumber);
                    } else {
                        contactNumber++;
                        lookupContactAt(contactNumber);
                    }
                    // In the skip branch this runs after the recursive call returns, with
                    // contactNumber already incremented.
                    Log.d("GetContactHistoryDetail", "Counter :- " + contactNumber + " " + c.getPhoneNumber() + " " + c.getName());
                }
            } else {
                stopService(new Intent(context, GetContactHistoryDetailService.class));
            }
        } catch (Exception e) {
        }
    }
}
