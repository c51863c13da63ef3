package com.example.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CallHistoryAdapter;
import com.example.model.CallLogData;
import com.example.model.ContactData;
import com.example.service.SimInfoLoader;
import com.example.util.AppPrefs;
import com.example.util.AppPrefs2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored call log, newest first. Each entry gets the SIM name, place and photo of the saved
 * contact with the same number, else what the number-series lookup gives.
 */
public class CallHistoryFragment extends Fragment {
    View rootView;
    ListView listView;
    TextView emptyText;
    public CallHistoryAdapter callHistoryAdapter;
    Gson gson = new Gson();
    Type callListType = new TypeToken<List<CallLogData>>() {
    }.getType();
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();

    /**
     * "CallHistoryDataRefresh" comes from CallHistoryService and GetContactHistoryDetailService
     * after they store the call log.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCalls();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        emptyText = (TextView) rootView.findViewById(R.id.tvNoData);
        callHistoryAdapter = new CallHistoryAdapter(getActivity(), listView);
        callHistoryAdapter.setFragment(this);
        listView.setAdapter(callHistoryAdapter);
        loadCalls();
        // Registered once the first load is done. It is unregistered in onDestroyView, so every
        // view registers exactly once.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("CallHistoryDataRefresh"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Must pair with the registration in onCreateView, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    /**
     * Rebuilds every row from the stored JSON on each call. The SIM name, place, state and country
     * are blanked first, so they come only from a matching contact or the caller database. Country
     * stays "Not Determine" when neither gives one.
     */
    public void loadCalls() {
        ArrayList<CallLogData> calls = new ArrayList<>();
        // An empty string means nothing has been stored yet, so the list stays empty instead of
        // being parsed.
        if (!AppPrefs.getCallHistoryJson(getActivity()).equals("")) {
            calls = gson.fromJson(AppPrefs.getCallHistoryJson(getActivity()), callListType);
        }
        ArrayList<ContactData> contacts = new ArrayList<>();
        if (!AppPrefs.getContacts(getActivity()).equals("")) {
            contacts = gson.fromJson(AppPrefs.getContacts(getActivity()), contactListType);
        }
        // One loader serves every entry. The listener can be null because readSimInfo never uses
        // it.
        SimInfoLoader simInfoLoader = new SimInfoLoader(getActivity(), null);
        for (final CallLogData call : calls) {
            if (call.getCountryCode() == null) {
                call.setCountryCode("");
            }
            call.setSimName("");
            call.setLocation("");
            call.setState("");
            call.setCountry("Not Determine");
            if (call.getPhotoId() == null) {
                call.setPhotoId("");
            }
            // An entry without a number keeps the blanked values and "Not Determine".
            if (call.getPhoneNumber() == null) {
                continue;
            }
            // ContactData equality matches the number, and the country code when the entry has one.
            ContactData key = new ContactData();
            key.setPhoneNumber(call.getPhoneNumber());
            key.setCountryCode(call.getCountryCode());
            int index = contacts.indexOf(key);
            if (index != -1) {
                ContactData contact = contacts.get(index);
                call.setSimName(contact.getSimName());
                call.setLocation(contact.getLocation());
                call.setState(contact.getState());
                call.setCountry(contact.getCountry());
                call.setPhotoId(contact.getPhotoId());
                continue;
            }
            // Numbers without a country code belong to the default country.
            String countryCode = call.getCountryCode().equals("")
                    ? AppPrefs2.getString(getActivity(), "param_valid_defaultcountry_code") : call.getCountryCode();
            // readSimInfo runs the callbacks before it returns, so the entry is filled in before
            // setCallList below.
            simInfoLoader.readSimInfo(call.getPhoneNumber(), countryCode, new SimInfoLoader.SimInfoCallback() {
                @Override
                public void onOperatorReceived(String operator) {
                    call.setSimName(operator);
                }

                @Override
                public void onStateReceived(String state) {
                    call.setState(state);
                }

                @Override
                public void onCountryReceived(String country) {
                    // An empty country keeps "Not Determine".
                    if (!country.equals("")) {
                        call.setCountry(country);
                    }
                }

                @Override
                public void onAddressReceived(String address) {
                    call.setLocation(address);
                }
            });
        }
        // Runs after the loop, when every callback has already set its fields.
        callHistoryAdapter.setCallList(calls);
        refreshCallHistoryList(calls);
    }

    /**
     * Shows the empty-state text when no row is left.
     */
    public void refreshCallHistoryList(ArrayList<CallLogData> calls) {
        emptyText.setVisibility(calls.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
