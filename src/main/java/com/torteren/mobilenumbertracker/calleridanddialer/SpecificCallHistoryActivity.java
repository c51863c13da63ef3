package com.torteren.mobilenumbertracker.calleridanddialer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.example.adapter.CallHistoryAdapter2;
import com.example.model.CallLogData;
import com.example.util.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored call-log entries of the number in the extra "num", with or without its country code.
 */
public class SpecificCallHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_call_history);
        String number = getIntent().getStringExtra("num");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(number);

        // This keeps only digits, e.g. "+91 98765-43210" → "919876543210". A missing extra becomes
        // "null", which leaves "".
        String digits = ("" + number).replaceAll("[^0-9]", "");
        ArrayList<CallLogData> calls = new ArrayList<>();
        if (!AppPrefs.getCallHistoryJson(this).equals("")) {
            List<CallLogData> all = new Gson().fromJson(AppPrefs.getCallHistoryJson(this), new TypeToken<List<CallLogData>>() {
            }.getType());
            for (CallLogData call : all) {
                // Matches a log entry stored either without its calling code ("9876543210") or
                // with it ("91" + "9876543210").
                if (digits.equals(call.getPhoneNumber()) || digits.equals(call.getCountryCode() + call.getPhoneNumber())) {
                    calls.add(call);
                }
            }
        }
        CallHistoryAdapter2 adapter = new CallHistoryAdapter2(this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        adapter.setCalls(calls);
    }
}
