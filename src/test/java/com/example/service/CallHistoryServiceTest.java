package com.example.service;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.example.model.CallLogData;
import com.example.util.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryServiceTest {

    /**
     * With leave to read the call log, the log is stored newest first, each number split into a
     * known calling code and the rest (a leading trunk "0" dropped), the store is announced to the
     * call-history tab and the log's cursor is closed.
     */
    @Test
    public void storesTheCallLogAndAnnouncesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission the service does not read the log.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        RoboCursor log = new RoboCursor();
        log.setColumnNames(Arrays.asList(Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE, Calls.DURATION));
        // Type "3" is Calls.MISSED_TYPE, so it reads back as "Missed". The 75 s duration becomes
        // "1 Min 15 Sec". "0987654321" has no calling code and loses its trunk "0".
        log.setResults(new Object[][]{
                {"2", "+91 98765-43210", "Ann", "3", "1700000600000", 0L},
                {"1", "0987654321", null, "1", "1700000000000", 75L}});
        shadowOf(app.getContentResolver()).setCursor(Calls.CONTENT_URI, log);

        Robolectric.buildService(CallHistoryService.class).create().startCommand(0, 1);
        // The service works in the background. The loop idles the main looper until the broadcast
        // goes out, for at most 100 × 20 ms, about 2 s.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<CallLogData> calls = new Gson().fromJson(AppPrefs.getCallHistoryJson(app), new TypeToken<List<CallLogData>>() {
        }.getType());
        assertEquals("Ann", calls.get(0).getName());
        assertEquals("91", calls.get(0).getCountryCode());
        assertEquals("9876543210", calls.get(0).getPhoneNumber());
        assertEquals("Missed", calls.get(0).getCallType());
        assertEquals("987654321", calls.get(1).getPhoneNumber());
        assertEquals("", calls.get(1).getCountryCode());
        assertEquals("1 Min 15 Sec", calls.get(1).getDuration());
        assertEquals("CallHistoryDataRefresh", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The service must close the log's cursor when done.
        assertTrue(log.isClosed());
    }
}
