/*
 * Looks up a typed phone number for the chosen country code and shows either a summary card or a
 * no-data message, with past searches listed below the search bar. Pressing the keyboard's search
 * action calls searchNumber. That method saves the number to history, puts its first extras into
 * detailIntent and starts two requests through simInfoLoader. The verification reply reaches the
 * listener built in init. There the JSON is parsed into the name, image, spam and social fields,
 * and the progress bar, result card and no-data text are switched. Those fields and detailIntent
 * are shared state: tapping the card copies the latest values into detailIntent and opens
 * UserDetailActivity. onCreate must call init before initHistory, because initHistory needs
 * searchHistory and mContext.
 */
package com.torteren.mobilenumbertracker.calleridanddialer;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.example.adapter.SearchHistoryAdapter;
import com.example.service.SimInfoLoader;
import com.example.util.AccessChecker;
import com.example.util.AdLoadListener;
import com.example.util.AppPrefs2;
import com.example.util.ContactSyncer;
import com.example.util.SearchHistoryManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {


    private ProgressBar progressBar;
    private RelativeLayout searchResultLayout;
    private TextView noDataText;

    private ImageView ivProfile, ivProfileDrawable;
    private TextView tvName, tvMobileno, tvSimName, tvLocation;
    private CountryCodePicker ccp;
    private Intent detailIntent;

    /**
     * These fields start as the literal text "null", the same text the checks below compare
     * against. Before any successful lookup, an image of "null" therefore counts as no image.
     */
    String email = "null";
    String facebook = "null";
    String twitter = "null";
    String image = "null";

    /**
     * Set again on every search from accessChecker. It decides whether requests are sent or the
     * connection message is shown.
     */
    private boolean hasInternet;

    private AccessChecker accessChecker;

    /**
     * Starts empty and is replaced by the "name" value of each successful reply. The letter tile,
     * the hiding of the card and the detail extras all read it.
     */
    private String name = "";

    private TextDrawable.IBuilder letterTileProvider;

    private ColorGenerator colorResolver = ColorGenerator.MATERIAL;
    Context mContext;
    public EditText search_edit;

    SimInfoLoader simInfoLoader;
    private InterstitialAd mInterstitialAd;
    /**
     * Filled from the reply's info object and only read when the card is tapped, where they become
     * extras of detailIntent.
     */
    String gender,score,type,address,tags,lastSeen;
    private SearchHistoryManager searchHistory;
    private RecyclerView historyRecyclerView;
    private RelativeLayout searchHistoryLayout;
    private ImageView clearBtn;
    String number;

    /**
     * Builds a vertical list of saved searches. When getHistory returns null, no adapter is
     * attached and the list stays empty.
     */
    private void initHistory() {
        this.historyRecyclerView= (RecyclerView) findViewById(R.id.search_history_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        this.historyRecyclerView.setLayoutManager(layoutManager);
        List<String> list = this.searchHistory.getHistory();
        if (list != null) {
            SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter(list, mContext);
            this.historyRecyclerView.setAdapter(searchHistoryAdapter);
        }
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        init();
        initHistory();

    }
    /**
     * Looks up every view, so it must run after setContentView. It builds the single detailIntent
     * that every later search and tap reuses.
     */
    private void init() {
        mContext=this;
        this.accessChecker = new AccessChecker(mContext);
        this.letterTileProvider = TextDrawable.builder().round();
        this.searchHistory = new SearchHistoryManager(mContext);
        this.detailIntent = new Intent(mContext, UserDetailActivity.class);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        this.searchResultLayout = (RelativeLayout) findViewById(R.id.apiSearchResult);
        this.searchHistoryLayout = (RelativeLayout) findViewById(R.id.searchHistory);
        this.noDataText = (TextView) findViewById(R.id.tv_nodatafound);
        this.ivProfile = (ImageView) findViewById(R.id.ivProfile);
        this.ivProfileDrawable = (ImageView) findViewById(R.id.ivProfileDrawable);
        this.tvName = (TextView) findViewById(R.id.tv_name);
        this.tvMobileno = (TextView) findViewById(R.id.mobilenumber);
        this.tvSimName = (TextView) findViewById(R.id.simname);
        this.tvLocation = (TextView) findViewById(R.id.location);
        ccp = (CountryCodePicker) findViewById(R.id.spCountryPicker);
        // The stored default country code must be a decimal string such as "91". Integer.parseInt
        // throws NumberFormatException for anything else, and onCreate fails.
        ccp.setCountryForPhoneCode(Integer.parseInt(AppPrefs2.getString(SearchActivity.this, "param_valid_defaultcountry_code")));

        ImageView left_action = (ImageView) findViewById(R.id.left_action);
        left_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        clearBtn = (ImageView) findViewById(R.id.clear_btn);
        clearBtn.setVisibility(View.GONE);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nextInt(5) returns 0 to 4, so roughly one clear in five (chance == 1) asks for
                // an interstitial ad first.
                Random random =new Random();
                int chance=random.nextInt(5);
                if(chance==1){
                    showInterstitialAd();
                }
                // Returns the screen to its idle state: empty text, no result, no spinner, and the
                // history list visible again.
                search_edit.setText("");
                clearBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                searchHistoryLayout.setVisibility(View.VISIBLE);
            }
        });


        search_edit = (EditText) findViewById(R.id.search_bar_text);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only while the field holds at least one character;
                // clearing the text hides it again through this callback.
                if (charSequence.length() != 0)
                    clearBtn.setVisibility(View.VISIBLE);
                else
                    clearBtn.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the IME search action is handled. Every other action returns false, so the
                // system's default handling still runs. Empty text shows a toast, but the event
                // still counts as handled.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(textView.getText())) {
                        searchNumber(textView.getText());
                        // An ad load is requested on every non-empty search, after the lookup has
                        // been started.
                        showInterstitialAd();
                    } else {
                        Toast.makeText(mContext, "Please enter number", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Callbacks for the lookup started in searchNumber. They run after the request completes,
        // so they read and write the shared fields and views out of step with user input.
        simInfoLoader = new SimInfoLoader(this, new SimInfoLoader.VerificationListener() {
            @Override
            public void onVerificationFinished() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onVerificationSuccess(int i, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes with the platform default charset.
                String json = new String(responseBody);
                noDataText.setVisibility(View.GONE);

                // MainActivity.isActive is a static flag. When it is set, a contact sync is
                // scheduled 3000 ms after this reply and the flag is cleared inside the runnable.
                // Later replies then schedule no further sync while the flag stays false.
                if (MainActivity.isActive) {

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ContactSyncer contactSyncer = new ContactSyncer(SearchActivity.this);
                            contactSyncer.sync();
                            MainActivity.isActive = false;
                        }
                    }, 3000);

                }

                try {


                    JSONObject obj = new JSONObject(json);

                    // Only a status_code of "1" is treated as a found number. getString throws
                    // JSONException for a missing key, and the outer catch then shows the no-data
                    // text.
                    if (obj.getString("status_code").equalsIgnoreCase("1")) {

                        JSONObject jsonObject = obj.getJSONObject("info");
                        number = jsonObject.getString("number");
                        name = jsonObject.getString("name");
                         gender = jsonObject.getString("gender");
                         score = jsonObject.getString("spamScore");
                         type= jsonObject.getString("spamType");
                         address = jsonObject.getString("address");
                         email = jsonObject.getString("email");
                         facebook = jsonObject.getString("facebook");
                         twitter= jsonObject.getString("twitter");
                         image= jsonObject.getString("image");
                         tags= jsonObject.getString("tags");
                         lastSeen= jsonObject.getString("lastSeen");

                        // The card is shown first and hidden again when the name is empty or the
                        // text "null". The other parsed fields are still stored in that case.
                        searchResultLayout.setVisibility(View.VISIBLE);
                        if (name.equalsIgnoreCase("") || name.equalsIgnoreCase("null")) {
                            noDataText.setVisibility(View.VISIBLE);
                            searchResultLayout.setVisibility(View.GONE);
                        }

                        tvName.setText(name);


                        // No image ("null" or "") shows the letter tile; any other goes to Picasso.
                        if (image.equalsIgnoreCase("null") || image.equalsIgnoreCase("")) {
                            ivProfile.setVisibility(View.GONE);
                            ivProfileDrawable.setVisibility(View.VISIBLE);
                            // The tile shows the name's first character in upper case, for example
                            // "alice" gives "A". Its colour comes from the name, so the same name
                            // always gets the same colour. An empty name makes charAt(0) throw;
                            // the outer catch then shows the no-data text.
                            TextDrawable avatar = letterTileProvider.build(String.valueOf(name.toUpperCase().charAt(0)), colorResolver.getColor(name));
                            ivProfileDrawable.setImageDrawable(avatar);
                        } else {

                            // Picasso loads the picture asynchronously and shows contacts_s until
                            // it arrives.
                            Picasso.with(mContext)
                                    .load(image)
                                    .placeholder(R.drawable.contacts_s)
                                    .into(ivProfile);
                            ivProfile.setVisibility(View.VISIBLE);
                            ivProfileDrawable.setVisibility(View.GONE);
                        }
                        // This block sets the avatar again based on the image value. The catch
                        // covers charAt(0) on an empty name by showing the default picture.
                        try {
                            if (!name.equalsIgnoreCase("null") || !name.equalsIgnoreCase("")) {
                                if(!image.equalsIgnoreCase("null")&&!image.equalsIgnoreCase("")) {
                                    Picasso.with(mContext).load(image).into(ivProfile);
                                    ivProfile.setVisibility(View.VISIBLE);
                                    ivProfileDrawable.setVisibility(View.GONE);
                                }else{
                                    ivProfile.setVisibility(View.GONE);
                                    ivProfileDrawable.setVisibility(View.VISIBLE);
                                    TextDrawable avatar = letterTileProvider.build(String.valueOf(name.toUpperCase().charAt(0)), colorResolver.getColor(name));
                                    ivProfileDrawable.setImageDrawable(avatar);
                                }




                            }
                        } catch (Exception e) {
                            ivProfileDrawable.setImageResource(R.drawable.contacts_s);
                        }

                    } else {
                        // Any other status code hides the spinner and card and shows the no-data
                        // text.
                        progressBar.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);

                    }
                } catch (Exception ex) {
                    searchResultLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }



            @Override
            public void onVerificationFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request ends in the same no-data state as an unknown number.
                progressBar.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        });
        // Defaults that exist before any search. The SIM info callbacks overwrite them after each
        // lookup.
        detailIntent.putExtra("country","Not Determine");
        detailIntent.putExtra("simname", "");
        // Each tap copies the latest parsed fields into the shared detailIntent. Because the same
        // intent object is reused across searches, an extra keeps its value from an earlier search
        // until it is overwritten.
        searchResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!name.equalsIgnoreCase("") || !name.equalsIgnoreCase("null")) {
                    detailIntent.putExtra("name", name);
                    detailIntent.putExtra("gender", gender);
                    detailIntent.putExtra("spamScore", score);
                    detailIntent.putExtra("spamType", type);
                    detailIntent.putExtra("address", address);
                    detailIntent.putExtra("email", email);
                    detailIntent.putExtra("facebook", facebook);
                    detailIntent.putExtra("twitter", twitter);
                    detailIntent.putExtra("image", image);
                    detailIntent.putExtra("tags", tags);
                    detailIntent.putExtra("lastSeen", lastSeen);
                    // lat, longi and time are always sent as empty strings. The country code comes
                    // from the picker at the moment of the tap.
                    detailIntent.putExtra("lat", "");
                    detailIntent.putExtra("code", ccp.getSelectedCountryCode().toString());
                    detailIntent.putExtra("longi", "");
                    // photo receives the image URL, or "" when the image is the text "null".
                    if (!image.equalsIgnoreCase("null")) {
                        detailIntent.putExtra("photo", "" + image);
                    } else {
                        detailIntent.putExtra("photo", "");
                    }
                    detailIntent.putExtra("time", "");
                    startActivity(detailIntent);
                }
            }
        });


    }

    // Falls back to a random id when the number is not found in the contacts.
    public static int getContactId(String phoneNumber, Context ctx) {
        String encodedNumber = Uri.encode(phoneNumber);
        int phoneContactID = new Random().nextInt();
        Cursor contactLookupCursor = ctx.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        if (contactLookupCursor != null) {
            while (contactLookupCursor.moveToNext()) {
                phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            contactLookupCursor.close();
        }

        return phoneContactID;
    }

    /**
     * Hides the keyboard, records the search and resets the views to the loading state. When a
     * connection is available, it starts the verification and SIM info requests; their results
     * arrive in the verification listener and in the SimInfoCallback passed here.
     */
    public void searchNumber(CharSequence searchText) {

        try {
            // Failures while hiding the keyboard are ignored so that the search still proceeds.
            if (this.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
        tvMobileno.setText(searchText.toString());
        // The cursor goes to the trimmed length, which is never longer than the text itself.
        search_edit.setSelection(searchText.toString().trim().length());
        ArrayList<String> list = new ArrayList<String>();
        // History receives the trimmed number as a one-element list.
        list.add(searchText.toString().trim());
        if (!TextUtils.isEmpty(searchText))
            searchHistory.saveHistory(list);
        searchHistoryLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        // Without a connection, no request is sent and the no-data view shows a connection message
        // instead.
        hasInternet = accessChecker.isInternetAvailable();
        if (hasInternet) {

            try {

                // Cleared for each search; the address callback below stores this number's place.
                detailIntent.putExtra("location", "");
                detailIntent.putExtra("number", searchText.toString().trim());
                detailIntent.putExtra("phonenum", "" + searchText.toString().trim());
                detailIntent.putExtra("contactId", "" + getContactId(searchText.toString().trim(), mContext));
                // Both requests send the untrimmed text and the picker's current country code. The
                // verification reply goes to the listener from init, the SIM info to the callback
                // below.
                simInfoLoader.requestVerification(searchText.toString(), ccp.getSelectedCountryCode().toString());
                simInfoLoader.readSimInfo(searchText.toString(), ccp.getSelectedCountryCode().toString(), new SimInfoLoader.SimInfoCallback() {

                    @Override
                    public void onStateReceived(String state) {
                        // An empty state is stored as "", so detailIntent never keeps the previous
                        // search's state.
                        if (!state.equalsIgnoreCase("")) {
                            detailIntent.putExtra("state", state);
                        } else {
                            detailIntent.putExtra("state", "");
                        }
                    }

                    @Override
                    public void onOperatorReceived(String operator) {
                        // A non-empty operator is shown under the number and passed on as simname.
                        // An empty one hides that label.
                        if (!operator.equalsIgnoreCase("")) {
                            tvSimName.setText(operator);
                            tvSimName.setVisibility(View.VISIBLE);
                            detailIntent.putExtra("simname", operator);
                        } else {
                            tvSimName.setVisibility(View.GONE);
                            detailIntent.putExtra("simname", "");
                        }
                    }

                    @Override
                    public void onCountryReceived(String country) {
                        // The literal "Not Determine" stands for an empty country.
                        if (!country.equalsIgnoreCase(""))
                            detailIntent.putExtra("country", country);
                        else
                            detailIntent.putExtra("country", "Not Determine");
                    }

                    @Override
                    public void onAddressReceived(String address) {
                        // The address is both shown on the card and passed as location. An empty
                        // address clears both.
                        if (!address.equalsIgnoreCase("")) {
                            tvLocation.setText(address);
                            detailIntent.putExtra("location", address);
                        } else {
                            tvLocation.setText("");
                            detailIntent.putExtra("location", "");
                        }
                    }
                });
            } catch (Exception e) {

                // An exception while starting the requests leaves the screen in the no-data state.
                searchHistoryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

            }


        } else {

            progressBar.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("Please check your internet connection.");
        }

    }

    /**
     * Creates a new interstitial on each call and loads it with a fresh request. It is shown only
     * from onAdLoaded, so nothing appears if loading fails.
     */
    public void showInterstitialAd() {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdLoadListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the activity pauses; failures are ignored.
        try {
            if (this.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
    }
}
