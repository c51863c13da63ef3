package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.ContactAdapter;
import com.example.model.ContactData;
import com.example.util.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts stored by the last contact sync; MainActivity reloads them after each sync.
 */
public class ContactsFragment extends Fragment {
    View rootView;
    ListView listView;
    TextView emptyText;
    public ContactAdapter contactAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        emptyText = (TextView) rootView.findViewById(R.id.tvNoData);
        contactAdapter = new ContactAdapter(getActivity());
        contactAdapter.setFragment(this);
        listView.setAdapter(contactAdapter);
        // Needs contactAdapter, so it must follow the adapter setup above.
        loadContacts();
        return rootView;
    }

    /**
     * Public so it can be rerun after a sync. An empty stored string shows the empty list and the
     * empty-state text.
     */
    public void loadContacts() {
        ArrayList<ContactData> contacts = new ArrayList<>();
        if (!AppPrefs.getContacts(getActivity()).equals("")) {
            contacts = new Gson().fromJson(AppPrefs.getContacts(getActivity()), new TypeToken<List<ContactData>>() {
            }.getType());
        }
        // The adapter gets the list before the empty-state text is updated from the same list.
        contactAdapter.setContacts(contacts);
        refreshContactList(contacts);
    }

    /**
     * Shows the empty-state text when no row is left.
     */
    public void refreshContactList(ArrayList<ContactData> contacts) {
        emptyText.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
