package com.torteren.mobilenumbertracker.calleridanddialer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.example.adapter.LocationContactAdapter;
import com.example.model.ContactData;

import java.util.ArrayList;

/**
 * The contacts of one state, opened from the locations tab with the extras "state" and "data".
 * The state goes to the adapter as the contact type, so the "Social Network" group reaches the
 * detail screen.
 */
public class ContactListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        String state = getIntent().getStringExtra("state");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(state);

        // The state is passed as the contact type before any contacts are set.
        LocationContactAdapter adapter = new LocationContactAdapter(this, state);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        // The cast checks only that the extra is an ArrayList. Its elements are taken to be
        // ContactData without a check.
        adapter.setContacts((ArrayList<ContactData>) getIntent().getSerializableExtra("data"));
    }
}
