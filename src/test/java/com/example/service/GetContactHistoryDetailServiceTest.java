package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.model.CallLogData;
import com.example.model.SearchCallHistory;
import com.example.util.ApiConstants;
import com.example.util.AppPrefs;
import com.example.util.SearchHistoryManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.CallerIdServer;

@RunWith(RobolectricTestRunner.class)
public class GetContactHistoryDetailServiceTest {

    /** A searched number the server knows is named, in the search history and in the call log. */
    @Test
    public void searchedNumberGetsTheServersName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SearchHistoryManager(app).saveHistory(new ArrayList<String>(Collections.singletonList("9000000002")));
        CallLogData call = new CallLogData();
        call.setPhoneNumber("9000000002");
        call.setCountryCode("91");
        call.setName("");
        call.setPhotoId("");
        AppPrefs.setCallHistoryJson(app, new Gson().toJson(Collections.singletonList(call)));

        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        try {
            Robolectric.buildService(GetContactHistoryDetailService.class).create().startCommand(0, 1);
            for (int i = 0; i < 100 && shadowOf(app).getNextStoppedService() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
        }
        List<SearchCallHistory> searched = new Gson().fromJson(AppPrefs.getSearchHistoryJson(app),
                new TypeToken<List<SearchCallHistory>>() {
                }.getType());
        assertEquals("Success", searched.get(0).getApiResponse());
        assertEquals("Ravi Menon", searched.get(0).getName());
        List<CallLogData> calls = new Gson().fromJson(AppPrefs.getCallHistoryJson(app),
                new TypeToken<List<CallLogData>>() {
                }.getType());
        assertEquals("Ravi Menon", calls.get(0).getName());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("CallHistoryDataRefresh", sent.get(sent.size() - 1).getAction());
    }
}
