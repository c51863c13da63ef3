package com.example.service;

import com.example.util.ApiConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Asks the server's plain lookup for the details of one number. The listener gets the reply with
 * the index the request was made for, then onRequestFinished.
 */
public class LocationRequester {

    /**
     * The index handed back to every callback is the contactNumber the request was made with.
     */
    public interface LocationRequestListener {
        void onRequestFinished(int index);

        void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String phoneNumber, int contactNumber);

        void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int contactNumber);
    }

    private LocationRequestListener listener;

    public void setListener(LocationRequestListener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before the reply arrives, because the callbacks call it without a
     * null check.
     */
    public void requestLocation(final String countryCode, final String phoneNumber, final int contactNumber) {
        RequestParams params = new RequestParams();
        params.put("country_code", countryCode);
        params.put("phone", phoneNumber);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60 second timeout.
        client.setTimeout(60000);
        client.get(ApiConstants.LOOKUP_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onRequestSuccess(statusCode, headers, responseBody, countryCode, phoneNumber, contactNumber);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.onRequestFailure(statusCode, headers, responseBody, error, contactNumber);
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure, so per-index cleanup belongs here.
                listener.onRequestFinished(contactNumber);
            }
        });
    }
}
