/*
 * Checks connectivity once when the view is created. When online, init shows the grid and a
 * progress bar and calls getApps, which posts a fixed group id to the app-list URL.
 * AppListResponseHandler parses the reply with Gson and passes the apps to AppListAdapter, and
 * onFinish hides the progress bar. Going online later does not reload, because the check is made
 * only in init.
 */
package com.example.fragment;

import cz.msebera.android.httpclient.Header;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.example.adapter.AppListAdapter;
import com.example.model.AppListResponse;
import com.example.util.AccessChecker;
import com.example.util.ApiConstants;
import com.google.gson.Gson;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

/**
 * Shows a grid of apps fetched from the server, but only when the phone is online.
 * Otherwise an empty-state text is shown in its place.
 */
public class MoreAppFragment extends Fragment {

    View rootView;
    GridView appGrid;
    ProgressBar progressBar;
    AppListResponse appList;
    AppListAdapter appAdapter;
    AccessChecker connectionChecker;
    TextView emptyText;
    Boolean connected = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_app, container, false);

        init();

        return rootView;

    }

    public void init() {
        setHasOptionsMenu(true);
        appGrid = (GridView) rootView.findViewById(R.id.locationList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        emptyText = (TextView) rootView.findViewById(R.id.tvNoData);
        appAdapter = new AppListAdapter(getActivity());
        // The adapter is attached before any data arrives; setApps fills it later when the reply
        // succeeds.
        appGrid.setAdapter(appAdapter);

        connectionChecker = new AccessChecker(getActivity());

        // Stored once here and not checked again, so only a new view picks up a change in
        // connectivity.
        connected = connectionChecker.isInternetAvailable();

        if (connected) {
            appGrid.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            getApps();

        } else {

            appGrid.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);

            emptyText.setVisibility(View.VISIBLE);

        }

    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.nav_refresh).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    public class AppListResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // Covers the case where the request starts after init has already changed the progress
            // bar's visibility.
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onFinish() {
            // Runs after success or failure, so the progress bar is hidden either way.
            progressBar.setVisibility(View.GONE);
            super.onFinish();
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] response) {
            // A fragment left before the reply came has no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            // Decodes the bytes with the platform default charset.
            String json = new String(response);
            Log.e("get app  list list", "" + json);
            try {
                appList = new Gson().fromJson(json, AppListResponse.class);

                // A statusCode of 1 means success. Any other value is shown as text.
                if (appList.statusCode == 1) {

                    appAdapter.setApps(appList.apps);


                } else {

                    // A non-success status is shown only as its number in a toast, and the grid
                    // stays as it was.
                    Toast.makeText(getActivity(), "" + appList.statusCode, Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                // Also catches an empty reply, where Gson returns null and reading statusCode
                // throws.
                Toast.makeText(getActivity(), "No app found.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] error_response, Throwable e) {
            // A network failure shows no message; the grid stays empty.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void getApps() {

        RequestParams params = new RequestParams();
        params.put("group_id", "2");
        Log.e("params", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 60000 ms, which is 60 seconds.
        client.setTimeout(60000);
        client.post(ApiConstants.MORE_APPS_URL, params, new AppListResponseHandler());
    }
}
