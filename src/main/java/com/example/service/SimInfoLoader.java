package com.example.service;

import android.content.Context;
import android.database.Cursor;

import com.example.util.ApiConstants;
import com.example.util.CallerDatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Finds out who a number is. requestVerification asks the server and hands its reply to the
 * listener; readSimInfo reads the operator and place from the local caller database.
 */
public class SimInfoLoader {

    /**
     * Gets the server's reply to requestVerification, then onVerificationFinished.
     */
    public interface VerificationListener {
        void onVerificationSuccess(int statusCode, Header[] headers, byte[] responseBody);

        void onVerificationFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

        void onVerificationFinished();
    }

    /**
     * Gets what the caller database knows of a number: the operator, the state, the country and
     * the line "state, country" (onAddressReceived). An unknown value is "".
     */
    public interface SimInfoCallback {
        void onOperatorReceived(String operator);

        void onStateReceived(String state);

        void onCountryReceived(String country);

        void onAddressReceived(String address);
    }

    private Context context;
    private VerificationListener listener;

    public SimInfoLoader(Context context, VerificationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Needs a non-null listener, since every reply is handed to it.
     */
    public void requestVerification(String number, String countryCode) {
        RequestParams params = new RequestParams();
        params.put("number", number);
        params.put("country_code", countryCode);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60 second timeout.
        client.setTimeout(60000);
        client.get(ApiConstants.CALLER_INFO_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onVerificationSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.onVerificationFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onFinish() {
                listener.onVerificationFinished();
            }
        });
    }

    /**
     * Column 0 null marks an unresolved row; columns 4, 2 and 5 hold the operator, the country and
     * the state. A non-numeric country code or no row gives "" for every value.
     */
    public void readSimInfo(String number, String countryCode, SimInfoCallback callback) {
        // Values stay "" unless a resolved row is found.
        String operator = "", country = "", state = "";
        CallerDatabase database = new CallerDatabase(context);
        try {
            database.open();
            // parseInt throws on "" or a non-numeric code. The catch below then leaves every value
            // "".
            Cursor cursor = database.queryByNumber(Integer.parseInt(countryCode), number);
            if (cursor != null) {
                // Only the first row is used.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    operator = valueOf(cursor.getString(4));
                    country = valueOf(cursor.getString(2));
                    state = valueOf(cursor.getString(5));
                }
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            // Closed even when the open or the query fails.
            database.close();
        }
        // Example: state "Texas" and country "USA" give "Texas, USA"; no state gives "USA"; no
        // country gives just the state.
        String address = state;
        if (!country.equals("")) {
            address = address.equals("") ? country : address + ", " + country;
        }
        // Every callback runs once on the calling thread, in this order, even when nothing was
        // found.
        callback.onOperatorReceived(operator);
        callback.onStateReceived(state);
        callback.onCountryReceived(country);
        callback.onAddressReceived(address);
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }
}
