/*
 * Loads the saved contacts, groups them by country and then by state, and shows the groups in a
 * list with one header per country. Each load is a GetContactList task: doInBackground parses the
 * contact JSON kept in AppPrefs, builds the groups and flattens the states into one list, and
 * onPostExecute gives that list to LocationGroupAdapter and wraps it in a SectionedListAdapter
 * with a header at the flattened index where each country starts. A load starts in init and
 * refresh when a sync state is stored, on a ContactSync local broadcast while none is stored, and
 * on an OK result from the settings screen. The fragment's sections list is shared by reference
 * with the task that fills it.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.adapter.LocationGroupAdapter;
import com.example.model.ContactData;
import com.example.model.LocationData;
import com.example.model.StateData;
import com.example.sectionedlistview.SectionedListAdapter;
import com.example.sectionedlistview.SectionedListAdapter.Section;
import com.example.util.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilenumbertracker.calleridanddialer.MainActivity;
import com.torteren.mobilenumbertracker.calleridanddialer.R;
import com.torteren.mobilenumbertracker.calleridanddialer.SettingActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationFragment extends Fragment{
    View rootView;
    LocationGroupAdapter groupAdapter;
    ProgressBar progressBar;
    TextView locationText;
    /**
     * Headers for the sectioned adapter. A task takes the list that is current when the task is
     * built, so assign a new list before building a task when a fresh set of headers is wanted.
     */
    private ArrayList<Section> sections;
    ListView listView;
    ArrayList<Integer> positions;
    ArrayList<String> labels;
    Gson gson = new Gson();
    public static String data3 = "call2loc/1";
    /**
     * Gson needs this TypeToken to keep the element type when it parses the stored JSON array into
     * a List of ContactData.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * Set in onAttach; used as the context for the AppPrefs reads and for the section adapter.
     */
    private MainActivity mainActivity;
    public GetContactList getContactList;
    private Context context;
    /**
     * Registered in onResume only while no sync state is stored. A ContactSync broadcast starts a
     * new load without resetting sections, so the new headers are added after any headers already
     * in the list.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("broad cast","ytrue");

            // An AsyncTask instance can run only once, so every load builds a new task before
            // execute is called.
            getContactList = new GetContactList();
            execute();

        }
    };

    /**
     * Starts the task held in getContactList, if there is one. From Honeycomb on, AsyncTask runs
     * tasks one at a time by default, so the thread pool executor lets this load run alongside
     * other tasks; older versions use plain execute.
     */
    public void execute() {
        if (getContactList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getContactList.execute();
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_location, container, false);

        // init looks up its views inside rootView, so rootView must be set before the call.
        init();

        return rootView;

    }

    public void init() {
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        listView = (ListView) rootView.findViewById(R.id.locationList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        locationText = (TextView) rootView.findViewById(R.id.tvLocation);
        // Built once for each view; each load replaces the adapter's items through setLocations.
        groupAdapter = new LocationGroupAdapter(getActivity());
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("is_from_location", true);
                // Request code 33 is the value onActivityResult checks before it reloads.
                startActivityForResult(intent, 33);

            }
        });
        // Gives the first load an empty header list.
        sections = new ArrayList<>();

        // Loads at once only when a sync state is stored. Otherwise the load waits for the
        // ContactSync broadcast that onResume listens for.
        if(!(AppPrefs.getSyncState(getActivity()).equals("")))
        {
           getContactList = new GetContactList();
            execute();
        }

    }

    /**
     * Reloads with a new sections list, under the same sync-state condition as init, without
     * touching the views.
     */
    public void refresh()
    {
        Log.e("refresh","true");

        sections = new ArrayList<>();

        if(!(AppPrefs.getSyncState(getActivity()).equals("")))
        {
            getContactList = new GetContactList();
            execute();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host menu must contain both items, because findItem's result is used without a null
        // check.
        menu.findItem(R.id.nav_search).setVisible(false);
        menu.findItem(R.id.nav_refresh).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Matches the settings launch in init. A cancelled result or a null intent leaves the list
        // as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            if (data != null) {
                   sections = new ArrayList<>();
                getContactList = new GetContactList();
                execute();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        if(AppPrefs.getSyncState(getActivity()).equals("")) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter("ContactSync"));
        }

    }

    @Override
    public void onPause() {

        if (syncReceiver != null)
        {
            // Listening stops while the fragment is paused, so broadcasts sent while it is in the
            // background start no load.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (syncReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context != null) {
            // The host activity must be MainActivity, or this cast throws.
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * Runs on every load. Each load keeps its own categories and contacts, and the sections list
     * that was current when it was created, so a load started while another runs cannot change
     * them. doInBackground still replaces the fragment's labels and positions fields.
     */
    public class GetContactList extends AsyncTask<Void, Void, Void> {
        ArrayList<LocationData> subcategories;
        ArrayList<ContactData> stateContacts;
        ArrayList<StateData> categories;
        ArrayList<ContactData> contacts;
        ArrayList<Section> sections = LocationFragment.this.sections;

        /**
         * Holds one entry per state, in country order and then in the order the states were
         * created within each country. The group adapter lists these entries, and the section
         * indexes count them.
         */
        ArrayList<LocationData> flatItems=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
            }catch (Exception e)
            {

            }


        }

        @Override
        protected Void doInBackground(Void... params) {

            categories = new ArrayList<>();
            labels = new ArrayList<>();
            positions = new ArrayList<>();

            ArrayList<ContactData> socialDatas=new ArrayList<ContactData>();

            // An empty stored string means no contacts, so parsing is skipped. If Gson returns
            // null, the null check below treats it the same as an empty list.
            if(!(AppPrefs.getContacts(mainActivity).equals("")))
            {
                contacts = gson.fromJson(AppPrefs.getContacts(mainActivity), contactListType);
            }else {
                contacts=new ArrayList<ContactData>();
            }



            // With no contacts, categories and flatItems stay empty, and onPostExecute shows a
            // list with no rows and no headers.
            if (contacts != null && contacts.size() > 0) {
                // Orders contacts by country, ignoring case; contacts with no country come last.
                Collections.sort(contacts, new Comparator() {
                    public int compareContacts(ContactData o1, ContactData o2) {
                        int i=(o1.getCountry()==null ? 1 : 0) - (o2.getCountry()==null ? 1 : 0);
                        try {
                        if(o1.getCountry()!=null && o2.getCountry()!=null) {
                            i = o1.getCountry().compareToIgnoreCase(o2.getCountry());
                        }}catch (Exception e)
                        {

                        }

                        return i;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareContacts((ContactData) o1, (ContactData) o2);
                    }
                });
                // Group contacts with full numbers by country and state; short numbers go to the social list
                for (int i = 0; i < contacts.size(); i++) {

                    if(contacts.get(i).getPhoneNumber()!=null){
                        // A number with 7 or more characters counts as full and goes into a
                        // country group; one with 6 or fewer goes to the branch below.
                        if(contacts.get(i).getPhoneNumber().length()>6){
                            StateData  category =new StateData();
                            // A contact with no country is grouped with those whose country is "".
                            category.setCountry(contacts.get(i).getCountry()==null ? "" : contacts.get(i).getCountry());
                            // contains uses StateData equality to find the country. The new
                            // category object is kept only when no existing entry matches.
                            if(!categories.contains(category)) {

                                // First contact of a new country: the country starts with one
                                // state that holds only this contact.
                                subcategories =new ArrayList<>();
                                stateContacts=new ArrayList<>();

                                stateContacts.add(contacts.get(i));
                                LocationData subcategory =new LocationData();
                                // The state name is trimmed, so names that differ only by
                                // surrounding spaces are looked up as the same name.
                                subcategory.setState(contacts.get(i).getState().trim());
                                subcategory.setContactDatas(stateContacts);
                                subcategories.add(subcategory);

                                category.setStateDatas(subcategories);

                                categories.add(category);

                            } else {
                                // indexOf uses the same equality as contains, so a is the existing
                                // country entry that receives this contact.
                                if(categories.indexOf(category) != -1) {
                                    int a=categories.indexOf(category);
                                    LocationData subcategory =new LocationData();
                                    subcategory.setState(contacts.get(i).getState().trim());
                                    // A state that this country does not have yet gets its own
                                    // list, starting with this contact.
                                    if(!(categories.get(a).getStateDatas().contains(subcategory)))
                                    {
                                        stateContacts=new ArrayList<>();
                                        stateContacts.add(contacts.get(i));
                                        subcategory.setContactDatas(stateContacts);

                                        // Adds to the states of the country found at a,
                                        // wherever its contacts stand in the sorted order.
                                        categories.get(a).getStateDatas().add(subcategory);
                                    }
                                    else{
                                        if (categories.get(a).getStateDatas().indexOf(subcategory) != -1) {
                                           int b=categories.get(a).getStateDatas().indexOf(subcategory);
                                            // An existing state: the contact is appended to that
                                            // state's list.
                                            categories.get(a).getStateDatas().get(b).getContactDatas().add(contacts.get(i));
                                        }
                                    }
                                }
                            }
                        }else{
                            // Short numbers with an empty country code are dropped and appear in
                            // no group.
                            if(!(contacts.get(i).getCountryCode().equalsIgnoreCase("")))
                            {
                                socialDatas.add(contacts.get(i));
                            }

                        }
                    }
                }



                // Social contacts go under a single country named "Social Network", which has a
                // state of the same name. The group is added after the real countries and before
                // the sort.
                for(int i=0;i<socialDatas.size();i++) {
                    StateData category = new StateData();
                    category.setCountry("Social Network");
                    if (!categories.contains(category)) {

                        subcategories = new ArrayList<>();
                        stateContacts = new ArrayList<>();

                        stateContacts.add(socialDatas.get(i));
                        LocationData subcategory = new LocationData();
                        subcategory.setState("Social Network");
                        subcategory.setContactDatas(stateContacts);
                        subcategories.add(subcategory);

                        category.setStateDatas(subcategories);

                        categories.add(category);

                    } else {
                        if (categories.indexOf(category) != -1) {
                            int a = categories.indexOf(category);
                            LocationData subcategory = new LocationData();
                            subcategory.setState("Social Network");
                            if (!(categories.get(a).getStateDatas().contains(subcategory))) {
                                stateContacts = new ArrayList<>();
                                stateContacts.add(socialDatas.get(i));
                                subcategory.setContactDatas(stateContacts);

                                subcategories.add(subcategory);
                                categories.get(a).setStateDatas(subcategories);
                            } else {
                                if (categories.get(a).getStateDatas().indexOf(subcategory) != -1) {
                                    int b = categories.get(a).getStateDatas().indexOf(subcategory);
                                    categories.get(a).getStateDatas().get(b).getContactDatas().add(socialDatas.get(i));
                                }
                            }
                        }
                    }

                }

                // Countries with more contacts first; the social group is never moved ahead
                Collections.sort(categories, new Comparator() {
                    // Sums each country's contacts over all its states. For example, states of 3
                    // and 4 contacts give a = 7; against a country with b = 5, b - a is -2, so the
                    // country with 7 sorts first.
                    public int compareCategories(StateData o1, StateData o2) {
                        int i=0;
                        int a=0;
                        for (LocationData data: o1.getStateDatas()) {
                            a=a+data.getContactDatas().size();
                        }

                        int b=0;
                        for (LocationData data: o2.getStateDatas()) {
                            b=b+data.getContactDatas().size();
                        }
                        // Larger totals come first and equal totals keep their order. The social
                        // group sorts after every other country.
                        if(!o1.getCountry().equalsIgnoreCase("Social Network")) {
                            if (o2.getCountry().equalsIgnoreCase("Social Network")) {
                                i = -1;
                            } else {
                                i = b - a;
                            }
                        } else if (!o2.getCountry().equalsIgnoreCase("Social Network")) {
                            i = 1;
                        }

                        return i;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareCategories((StateData) o1, (StateData) o2);
                    }
                });


                // Flattens the sorted countries into one row per state. Each country's states stay
                // next to each other, which the header indexes depend on.
                for (int i = 0; i < categories.size(); i++) {

                    for (int p = 0; p < categories.get(i).getStateDatas().size(); p++) {

                        flatItems.add(categories.get(i).getStateDatas().get(p));

                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread, so the views can be updated here.
            progressBar.setVisibility(View.GONE);
            groupAdapter.setLocations(flatItems);

            // a is the flattened index of the current country's first state row. For example, with
            // countries of 2 states and then 3 states, the headers go at 0 and 2.
            int a = 0;

            for (int i = 0; i < categories.size(); i++) {
                // b is this country's total contact count, shown in its header.
                int b=0;
                for (int p = 0; p < categories.get(i).getStateDatas().size(); p++) {
                    b=b+categories.get(i).getStateDatas().get(p).getContactDatas().size();
                    for (int q = 0; q < categories.get(i).getStateDatas().get(p).getContactDatas().size(); q++) {
                        // locationText is shown when a contact's state is "Not Determine" and that
                        // state's list holds more than 50 contacts. It is never hidden again in
                        // this method.
                        if(categories.get(i).getStateDatas().get(p).getContactDatas().get(q).getState().equalsIgnoreCase("Not Determine"))
                        {
                            if(categories.get(i).getStateDatas().get(p).getContactDatas().size()>50)
                            {
                                locationText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Header text is the country in upper case followed by its total. For example,
                // "Peru" with 12 contacts gives "PERU (12)".
                sections.add(new Section(a, categories.get(i).getCountry().toUpperCase()+" ("+b+")"));

                a = a + categories.get(i).getStateDatas().size();
            }

            // Each load builds a new SectionedListAdapter that wraps the shared groupAdapter and
            // draws its headers with list_item_header.
            SectionedListAdapter sectionAdapter = new SectionedListAdapter(mainActivity, groupAdapter, R.layout.list_item_header, R.id.header);
            // Passes every header in this task's sections list, including any that were added
            // before this run.
            sectionAdapter.setSections(sections.toArray(new Section[0]));
            listView.setAdapter(sectionAdapter);



        }
    }
}
