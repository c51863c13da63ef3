package com.torteren.mobilenumbertracker.calleridanddialer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.example.adapter.WelcomePagerAdapter;
import com.example.fragment.CallHistoryFragment;
import com.example.fragment.ContactsFragment;
import com.example.fragment.LocationFragment;
import com.example.fragment.MoreAppFragment;
import com.example.fragment.SearchFragment;
import com.example.util.AppPrefs;
import com.example.util.AppPrefs2;
import com.example.util.ContactSyncer;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The start: the first run stores the default country code and shows the welcome slides, then the
 * five tabs. It asks for the permissions the jobs use, starts a contact sync and hands the end of
 * each sync on to the tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * True while this screen is up; SearchActivity reads it and clears it once it has synced.
     */
    public static boolean isActive = false;

    /**
     * Only the ones not yet granted are requested, all in one dialog.
     */
    static String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * These three are fields because the sync receiver and the search box call into them directly.
     * They are the same instances the pager shows.
     */
    CallHistoryFragment callHistoryFragment = new CallHistoryFragment();
    ContactsFragment contactsFragment = new ContactsFragment();
    LocationFragment locationFragment = new LocationFragment();
    /**
     * Tab order must match R.array.main_tabs, because getPageTitle indexes those titles by
     * position. The array needs at least five entries.
     */
    Fragment[] fragments = {new SearchFragment(), callHistoryFragment, contactsFragment, locationFragment, new MoreAppFragment()};

    /**
     * ContactUploadService sends this after storing the contacts. On the first sync the location
     * tab waits for the "ContactSync" local broadcast; on later ones it is refreshed here.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty sync state means no sync has finished before. Setting it to "1" right after
            // makes only the first one count as first.
            boolean firstSync = AppPrefs.getSyncState(context).equals("");
            AppPrefs.setSyncState(context, "1");
            if (firstSync) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ContactSync"));
            }
            // The fragments are not attached while the welcome slides show or before the pager has
            // created them.
            if (contactsFragment.isAdded()) {
                contactsFragment.loadContacts();
            }
            // On the first sync the location tab refreshes itself on "ContactSync", so it is not
            // refreshed here as well.
            if (!firstSync && locationFragment.isAdded()) {
                locationFragment.refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isActive = true;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Registered here and unregistered in onDestroy, so syncs are still heard while the screen
        // is in the background. The action must match the one ContactUploadService sends.
        registerReceiver(syncReceiver, new IntentFilter("com.torteren.locationtracker.mobilenumbertracker"));

        // No stored default code means this is the first start.
        if (AppPrefs2.getString(this, "param_valid_defaultcountry_code").equals("")) {
            // The code is stored before the slides show, so a restart during the welcome goes
            // straight to the tabs.
            AppPrefs2.setString(this, "param_valid_defaultcountry_code", getDefaultCountryCode());
            showWelcome();
        } else {
            showTabs();
        }

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The result handler ignores request code 1 and checks READ_CONTACTS again.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
        // If READ_CONTACTS is already granted, the sync starts now. Otherwise it starts after the
        // dialog's answer. Each call starts a full sync.
        syncIfAllowed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        syncIfAllowed();
    }

    /**
     * The contact sync reads the address book, so it runs only once that is allowed.
     */
    private void syncIfAllowed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            new ContactSyncer(this).sync();
        }
    }

    /**
     * The calling code of the SIM's country, or of the locale's country when the SIM gives none.
     */
    private String getDefaultCountryCode() {
        String region = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // The SIM's ISO code is upper-cased for libphonenumber, e.g. "in" → "IN" → 91. An unknown
        // or empty region gives 0.
        int code = phoneUtil.getCountryCodeForRegion(region == null ? "" : region.toUpperCase(Locale.US));
        if (code == 0) {
            // If the locale has no known country either, the code stays 0 and "0" is stored.
            code = phoneUtil.getCountryCodeForRegion(Locale.getDefault().getCountry());
        }
        return String.valueOf(code);
    }

    private void showWelcome() {
        findViewById(R.id.welcomeLayout).setVisibility(View.VISIBLE);
        ((ViewPager) findViewById(R.id.welcomePager)).setAdapter(new WelcomePagerAdapter(this));
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabs();
            }
        });
    }

    private void showTabs() {
        findViewById(R.id.welcomeLayout).setVisibility(View.GONE);
        final String[] titles = getResources().getStringArray(R.array.main_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.nav_search));
        // The query filters the call history and the contacts by name.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling. Filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The adapters are null until their fragments have built them.
                if (callHistoryFragment.callHistoryAdapter != null) {
                    callHistoryFragment.callHistoryAdapter.filterCalls(query);
                }
                if (contactsFragment.contactAdapter != null) {
                    contactsFragment.contactAdapter.filterContacts(query);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_refresh) {
            new ContactSyncer(this).sync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(syncReceiver);
        isActive = false;
        super.onDestroy();
    }
}
