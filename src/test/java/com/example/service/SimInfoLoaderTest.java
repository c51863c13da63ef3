package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.util.ApiConstants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import cz.msebera.android.httpclient.Header;
import stubserver.CallerIdServer;

@RunWith(RobolectricTestRunner.class)
public class SimInfoLoaderTest {

    @Test
    public void searchedNumberIsAnsweredByTheServer() throws Exception {
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        final String[] reply = new String[2];
        try {
            new SimInfoLoader(RuntimeEnvironment.getApplication(), new SimInfoLoader.VerificationListener() {
                @Override
                public void onVerificationSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    reply[0] = new String(responseBody);
                }

                @Override
                public void onVerificationFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    reply[0] = "failed: " + error;
                }

                @Override
                public void onVerificationFinished() {
                    reply[1] = "finished";
                }
            }).requestVerification("9000000002", "91");
            for (int i = 0; i < 100 && reply[1] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
        }
        assertEquals("finished", reply[1]);
        JSONObject json = new JSONObject(reply[0]);
        assertEquals("1", json.getString("status_code"));
        assertEquals("Ravi Menon", json.getJSONObject("info").getString("name"));
    }
}
