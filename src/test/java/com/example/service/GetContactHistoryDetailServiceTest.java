package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.example.model.CallLogData;
import com.example.model.SearchCallHistory;
import com.example.util.ApiConstants;
import com.example.util.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import stubserver.CallerIdServer;

@RunWith(RobolectricTestRunner.class)
public class GetContactHistoryDetailServiceTest {

    /**
     * A searched number the server knows is named, in the search history and in the call log
     * entry CallHistoryService stored for it; an entry already named is passed over.
     */
    @Test
    public void searchedNumberGetsTheServersName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchCallHistory named = new SearchCallHistory();
        named.setPhoneNumber("9000000001");
        named.setName("Asha");
        named.setApiResponse("Success");
        SearchCallHistory pending = new SearchCallHistory();
        pending.setPhoneNumber("9000000002");
        pending.setCountryCode("");
        pending.setApiResponse("Pending");
        // One entry already has a name and answer; the other is still pending, with an empty
        // country code, and is the only one the service should look up.
        AppPrefs.setSearchHistoryJson(app, new Gson().toJson(Arrays.asList(named, pending)));
        // Without READ_CALL_LOG, CallHistoryService cannot read the call log set up below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        RoboCursor log = new RoboCursor();
        log.setColumnNames(Arrays.asList(Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE, Calls.DURATION));
        // The log stores the number with the +91 prefix that the pending search entry lacks; the
        // assertions below still expect this entry to get the server's name.
        log.setResults(new Object[][]{{"1", "+919000000002", null, "3", "1700000000000", 0L}});
        shadowOf(app.getContentResolver()).setCursor(Calls.CONTENT_URI, log);
        Robolectric.buildService(CallHistoryService.class).create().startCommand(0, 1);
        // Waits at most 100 × 20 ms = 2 s for CallHistoryService to store the call history; an
        // empty string means nothing is stored yet.
        for (int i = 0; i < 100 && AppPrefs.getCallHistoryJson(app).equals(""); i++) {
            Thread.sleep(20);
        }

        // The stub server listens on the port of the lookup URL, so the service's requests reach
        // it.
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        try {
            Robolectric.buildService(GetContactHistoryDetailService.class).create().startCommand(0, 1);
            // Idling the main looper runs posted work; the loop ends once the service has stopped
            // itself, after at most 100 × 50 ms = 5 s.
            for (int i = 0; i < 100 && shadowOf(app).getNextStoppedService() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // Stopping in finally frees the port even when the wait throws.
            server.stop(0);
        }
        List<SearchCallHistory> searched = new Gson().fromJson(AppPrefs.getSearchHistoryJson(app),
                new TypeToken<List<SearchCallHistory>>() {
                }.getType());
        // The entry that was already named keeps its name.
        assertEquals("Asha", searched.get(0).getName());
        assertEquals("Success", searched.get(1).getApiResponse());
        assertEquals("Ravi Menon", searched.get(1).getName());
        List<CallLogData> calls = new Gson().fromJson(AppPrefs.getCallHistoryJson(app),
                new TypeToken<List<CallLogData>>() {
                }.getType());
        assertEquals("Ravi Menon", calls.get(0).getName());
        assertEquals("Success", calls.get(0).getApiResponse());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("CallHistoryDataRefresh", sent.get(sent.size() - 1).getAction());
    }
}
