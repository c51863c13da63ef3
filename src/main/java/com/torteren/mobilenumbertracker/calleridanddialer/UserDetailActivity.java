/*
 * Shows the details of one phone number passed in through intent extras, such as name, number, SIM
 * name, location and photo, and offers call, SMS, WhatsApp, save or edit contact, block, call
 * history and email actions. onCreate posts loadUserDetails, which reads the extras and looks up
 * the views. updateUi then fills them from the contacts provider, the stored block list and the
 * location fields, and wires the click handlers. A second path handles the map: updateUi sets
 * locationQuery, loadMap requests the map, and onMapReady geocodes that query on a worker thread
 * before placing a marker. State is shared through instance fields: latitude and longitude are
 * overwritten by geocoding, and photoBitmap is filled by a background download for the
 * save-contact action.
 */
package com.torteren.mobilenumbertracker.calleridanddialer;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.example.model.ContactData;
import com.example.service.LocationFinder;
import com.example.util.AccessChecker;
import com.example.util.AdLoadListener;
import com.example.util.AppPrefs;
import com.example.util.ContactSyncer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements OnMapReadyCallback so that loadMap can pass the activity itself to getMapAsync;
 * onMapReady then runs once the map is ready.
 */
public class UserDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Values copied from the launching intent's extras in loadUserDetails. contactType starts as
     * "" but becomes null when the ContactType extra is absent.
     */
    String phoneNumber, contactName, state, photoUrl, countryCode, country, contactId, contactType = "", location, simName, time;
    /**
     * Coordinates from the lat and longi extras, 0 when absent. geocodeLocation overwrites both,
     * and onMapReady centres the map on whatever they hold then.
     */
    double latitude, longitude;

    TextView nameText;
    TextView mobileNumberText;
    TextView emailText;
    TextView locationText;
    TextView simNameText;
    ImageView textDrawableImage;
    ImageView profileImage;
    TextView whatsappMessageText;
    TextView whatsappAudioCallText;
    TextView whatsappVideoCallText;
    TextView blockText;
    ImageView blockImage;
    ImageView whatsappCallImage;

    LinearLayout whatsAppLayout;
    LinearLayout callLayout;
    LinearLayout smsLayout;
    LinearLayout editLayout;
    LinearLayout saveContactLayout;
    LinearLayout blockLayout;

    RelativeLayout callRowLayout;
    RelativeLayout callHistoryLayout;
    RelativeLayout emailLayout;
    RelativeLayout locationLayout;
    RelativeLayout whatsappMessageLayout;
    RelativeLayout whatsappAudioCallLayout;
    RelativeLayout whatsappVideoCallLayout;

    /**
     * Round letter-avatar builder, created in loadUserDetails before updateUi uses it.
     */
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder textDrawableBuilder;
    /**
     * getRandomColor is called on every avatar build, so the avatar colour can differ each time
     * updateUi runs.
     */
    private com.amulyakhare.textdrawable.util.ColorGenerator textDrawableColor = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    AccessChecker connectionChecker;
    /**
     * Internet availability, sampled once in onCreate. It decides whether the map is requested and
     * whether locationQuery is prepared for geocoding.
     */
    Boolean mapEnabled = false;
    /**
     * Place name to geocode. It is set by updateUi and cleared by onMapReady before geocoding, so
     * the second onMapReady pass goes straight to the marker.
     */
    String locationQuery = "";

    /**
     * Runtime generic type for Gson, so the stored JSON is read back as a list of ContactData
     * objects rather than as raw maps.
     */
    Type blockedListType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * Block list as last read from AppPrefs. toggleBlock re-reads it before each change and writes
     * the whole list back as JSON.
     */
    ArrayList<ContactData> blockedList;
    /**
     * Written by the download thread started in updateUi and read on the main thread by
     * addToContacts; volatile makes the write visible across the two threads.
     */
    private volatile Bitmap photoBitmap = null;
    LatLng latLng;
    android.support.v7.widget.Toolbar toolbar;
    /**
     * Most recent interstitial; each call to loadInterstitialAd or showInterstitialAdRandomly that
     * builds an ad replaces it.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        connectionChecker = new AccessChecker(this);
        mapEnabled = connectionChecker.isInternetAvailable();

        // Both branches post loadUserDetails to the main thread's queue, so view lookup and
        // binding run after onCreate has returned. Only the delay differs: 100 ms when the
        // internet is reachable and 50 ms otherwise.
        if (mapEnabled) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    loadUserDetails();
                }
            }, 100);

        } else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    loadUserDetails();
                }
            }, 50);

        }


    }

    /**
     * Returns the _ID of the contact whose phone number matches, found through PhoneLookup. The
     * result starts as a random int, so a null or empty cursor hands that random value to the
     * caller rather than a marker value. With several matching rows, the loop leaves the id of the
     * last one.
     */
    public static int getContactIdByNumber(String number, Context ctx) {
        int id = new Random().nextInt();

        // define the columns I want the query to return
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        Cursor cursor = ctx.getContentResolver().query(contactUri, projection, null,
                null, null);

        // if the cursor returned is valid, get the contact id
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        return id;
    }

    /**
     * Asks PackageManager for the package's info. Only NameNotFoundException turns the result
     * false, so any other outcome reports the package as installed.
     */
    public static boolean isPackageInstalled(Context mContext, String packagename) {
        boolean found = true;
        try {
            mContext.getPackageManager().getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Normalises a number to international digits without the plus sign, using the SIM's country
     * as the default region. For example, with a US SIM, "(650) 253-0000" is stripped to
     * "6502530000", formatted in E.164 as "+16502530000" and returned as "16502530000". A number
     * that fails to parse yields null after the stack trace is printed.
     */
    public static String formatNumber(Context c, String phone) {
        String formattedNumber = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Keeps only digits and plus signs, so spaces, brackets, dashes and letters are dropped
        // before parsing.
        String numberStr = phone.replaceAll("[^0-9+]", "");
        try {
            PhoneNumber phoneNumber = phoneUtil.parse(numberStr, ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase());
            formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            // Removes the leading plus that E.164 formatting adds.
            formattedNumber = formattedNumber.replaceAll("[^0-9]", "");
        } catch (NumberParseException e1) {
            e1.printStackTrace();
        }

        return formattedNumber;
    }

    /**
     * Reads the intent extras into fields, sets up the toolbar, looks up each view and then hands
     * over to updateUi, which depends on all of them being set.
     */
    public void loadUserDetails() {

        textDrawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();
        try {
            // getStringExtra gives null for a missing key rather than throwing, so contactType can
            // end up null. Its later uses in updateUi sit inside try blocks, where a null just
            // skips the social-network branches.
            contactType = getIntent().getStringExtra("ContactType");
        } catch (Exception e) {
            contactType = "";
        }

        phoneNumber = getIntent().getStringExtra("phonenum");
        contactName = getIntent().getStringExtra("name");
        simName = getIntent().getStringExtra("simname");
        state = getIntent().getStringExtra("state");
        location = getIntent().getStringExtra("location");
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("longi", 0);
        countryCode = getIntent().getStringExtra("code");
        contactId = getIntent().getStringExtra("contactId");
        country = getIntent().getStringExtra("country");
        time = getIntent().getStringExtra("time");
        // The photo extra must be present, because it is trimmed here with no null check. updateUi
        // also calls equals on contactName and simName, and in some branches on location, country
        // and time, so those extras are expected to be non-null as well.
        photoUrl = getIntent().getStringExtra("photo").trim();
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (contactName.equals("")) {
            getSupportActionBar().setTitle("");
        } else {
            getSupportActionBar().setTitle("");
        }

        // The back arrow reports RESULT_OK to the caller and closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        nameText = (TextView) findViewById(R.id.tvName);
        mobileNumberText = (TextView) findViewById(R.id.tvMobileno);
        locationText = (TextView) findViewById(R.id.tvlocation);
        emailText = (TextView) findViewById(R.id.tvEmail);
        simNameText = (TextView) findViewById(R.id.tvSimname);
        whatsappMessageText = (TextView) findViewById(R.id.tvWhatssappMessage);
        whatsappAudioCallText = (TextView) findViewById(R.id.tvWhatssappMessage_audio_call);
        whatsappVideoCallText = (TextView) findViewById(R.id.tvWhatssappMessage_video_call);
        blockText = (TextView) findViewById(R.id.tvBlock);
        textDrawableImage = (ImageView) findViewById(R.id.ivTextDrawable);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        blockImage = (ImageView) findViewById(R.id.ivBlock);
        callLayout = (LinearLayout) findViewById(R.id.layout_call);
        smsLayout = (LinearLayout) findViewById(R.id.layout_sms);
        editLayout = (LinearLayout) findViewById(R.id.layout_edit);
        saveContactLayout = (LinearLayout) findViewById(R.id.layout_save_contact);
        blockLayout = (LinearLayout) findViewById(R.id.layout_block);
        callRowLayout = (RelativeLayout) findViewById(R.id.lout_call);
        callHistoryLayout = (RelativeLayout) findViewById(R.id.lout_call_history);
        emailLayout = (RelativeLayout) findViewById(R.id.lout_email);
        locationLayout = (RelativeLayout) findViewById(R.id.lout_location);
        whatsAppLayout = (LinearLayout) findViewById(R.id.main_whatsApp_layout);
        whatsappMessageLayout = (RelativeLayout) findViewById(R.id.lout_whatssapp_message);
        whatsappAudioCallLayout = (RelativeLayout) findViewById(R.id.lout_whatssapp_message_audio_call);
        whatsappVideoCallLayout = (RelativeLayout) findViewById(R.id.lout_whatssapp_message_video_call);
        whatsappCallImage = (ImageView) findViewById(R.id.lout_whatssapp_call);


        updateUi();
    }

    /**
     * Returns true when the contacts provider has at least one entry matching the number. A null
     * number, an empty cursor or any exception from the query gives false, and the finally block
     * closes the cursor on both return paths.
     */
    private boolean hasContact(String number) {
        try {
            if (number == null)
                return false;
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};

            Cursor cur = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Fills the views from the fields and the contacts provider, sets the click handlers, then
     * either requests the map or hides it. Finally it rolls for an ad or a delayed contact sync.
     * It expects loadUserDetails to have set the fields and views first.
     */
    public void updateUi() {

        if (TextUtils.isEmpty(contactName)) {
            nameText.setText("Unknown");
        } else {
            nameText.setText(contactName);
        }

        // With countryCode "91" and phoneNumber "9876543210", this shows "(+91) 9876543210".
        // Social-network entries replace it with the bare number after a space.
        mobileNumberText.setText("(+" + countryCode + ") " + phoneNumber);
        try {
            // A null contactType throws here, and the empty catch skips the branch, so a missing
            // type is treated as an ordinary number.
            if (contactType.equalsIgnoreCase("Social Network")) {
                mobileNumberText.setText(" " + phoneNumber);
            }
        } catch (Exception e) {

        }

        if (simName.equals("")) {
            simNameText.setVisibility(View.GONE);
        } else {
            simNameText.setVisibility(View.VISIBLE);
            simNameText.setText(simName);
        }

        whatsappMessageText.setText("Message (+" + countryCode + ") " + phoneNumber);
        whatsappAudioCallText.setText("Voice call  (+" + countryCode + ") " + phoneNumber);
        whatsappVideoCallText.setText("Video call  (+" + countryCode + ") " + phoneNumber);

        try {
            // Social-network entries hide the WhatsApp block and the map fragment's view. If that
            // fragment or its view is absent, the exception skips the remaining label changes.
            if (contactType.equalsIgnoreCase("Social Network")) {
                whatsAppLayout.setVisibility(View.GONE);
                getSupportFragmentManager().findFragmentById(R.id.map).getView().setVisibility(View.GONE);
                whatsappMessageText.setText("Message " + phoneNumber);
                whatsappAudioCallText.setText("Voice call  " + phoneNumber);
                whatsappVideoCallText.setText("Video call  " + phoneNumber);
            }
        } catch (Exception e) {

        }


        String emailAddress = "";
        try {
            // Runs two provider lookups: first the contact id by number, then that contact's email
            // rows. Any exception leaves the address empty and the email row hidden. Several
            // addresses arrive joined by ", ".
            emailAddress = getEmailAddress(getContactIdByNumber(phoneNumber, getApplicationContext()));
        } catch (Exception e) {

        }
        if (!emailAddress.equals("")) {
            emailLayout.setVisibility(View.VISIBLE);
            emailText.setText(emailAddress);
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        // The message and voice rows show only when WhatsApp is installed. The video row's
        // visibility is left as the layout sets it.
        if (isPackageInstalled(getApplicationContext(), "com.whatsapp")) {
            whatsappMessageLayout.setVisibility(View.VISIBLE);
            whatsappAudioCallLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappMessageLayout.setVisibility(View.GONE);
            whatsappAudioCallLayout.setVisibility(View.GONE);
        }

        // A photo URL shows the network image. Otherwise a round letter avatar is shown instead:
        // "#" for an empty name, or the upper-cased first letter, so "maria" gives "M".
        if (photoUrl != null && !photoUrl.equals("")) {
            textDrawableImage.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(photoUrl).into((profileImage));

            // Also fetches the bitmap so "save contact" can attach it, on a thread of its own since
            // the loader refuses synchronous loads on the main thread. Until it arrives, or after a
            // failure, photoBitmap is null and the contact is saved without a photo.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        photoBitmap = Picasso.with(getApplicationContext()).load(photoUrl).get();
                    } catch (Exception e) {
                        photoBitmap = null;
                    }
                }
            }).start();
        } else {
            profileImage.setVisibility(View.GONE);
            textDrawableImage.setVisibility(View.VISIBLE);
            if (contactName.equals("")) {
                com.amulyakhare.textdrawable.TextDrawable drawable;
                drawable = textDrawableBuilder.build("#", textDrawableColor.getRandomColor());
                textDrawableImage.setImageDrawable(drawable);

            } else {
                com.amulyakhare.textdrawable.TextDrawable drawable;
                drawable = textDrawableBuilder.build(String.valueOf(contactName.toUpperCase().charAt(0)), textDrawableColor.getRandomColor());
                textDrawableImage.setImageDrawable(drawable);

            }
        }


        // Saved numbers get the edit action and unknown numbers get the save action; exactly one
        // of the two is visible.
        if (hasContact(phoneNumber)) {
            editLayout.setVisibility(View.VISIBLE);
            saveContactLayout.setVisibility(View.GONE);
        } else {
            saveContactLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        }

        // The block list is stored as a JSON array of ContactData. The probe holds only the number
        // and country code, so whether contains finds it depends on how ContactData.equals
        // compares entries. When nothing is stored yet, the block icon and label keep their layout
        // defaults.
        if (!AppPrefs.getBlockedNumbers(getApplicationContext()).equals("")) {
            blockedList = new Gson().fromJson(AppPrefs.getBlockedNumbers(getApplicationContext()), blockedListType);
            ContactData number = new ContactData();
            number.setPhoneNumber(phoneNumber);
            number.setCountryCode(countryCode);
            if (blockedList.contains(number)) {
                blockImage.setBackgroundResource(R.drawable.iv_block);
                blockText.setText("UNBLOCK");
            } else {
                blockImage.setBackgroundResource(R.drawable.iv_block_user_dialogue);
                blockText.setText("BLOCK");
            }
        }

        // With the map on, locationQuery chooses what onMapReady geocodes. An empty location
        // geocodes the state, or "Not Determine" when the country is unknown, and a location with
        // zero coordinates does the same. A location with real coordinates leaves the query empty,
        // so the map uses the intent's lat and longi directly.
        if (mapEnabled) {

            if (location.equals("")) {

                if (country.equals("Not Determine")) {
                    locationText.setText(country);
                    locationQuery = country;
                } else {
                    locationText.setText(state + ", " + country);
                    locationQuery = state;
                }
            } else if (latitude == 0 && longitude == 0) {
                if (country.equals("Not Determine")) {
                    locationQuery = country;
                } else {
                    locationQuery = state;
                }
                // A null state or country hides the label. A null query set above is skipped by
                // the null check in onMapReady.
                if (state != null && country != null) {
                    if (country.equals("Not Determine")) {
                        locationText.setText(country);
                    } else {
                        locationText.setText(state + ", " + country);
                    }

                } else {
                    locationText.setVisibility(View.GONE);
                }

            } else {
                locationText.setText(location);
            }
        } else {

            // Without internet only the label is set, and no geocoding query is prepared.
            if (location.equals("")) {
                if (country.equals("Not Determine")) {
                    locationText.setText(country);
                } else {
                    locationText.setText(state + ", " + country);
                }
            } else {
                locationText.setText(location);
            }
        }

        // Dials directly with ACTION_CALL, which needs CALL_PHONE. Without that permission the tap
        // only rolls for an ad and nothing is dialled. The call row below behaves the same way.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));

                int selfPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CALL_PHONE);
                if (selfPermissionGranted == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }

            }
        });
        callRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));

                int selfPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CALL_PHONE);
                if (selfPermissionGranted == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAdRandomly();
                sendSms(phoneNumber);
            }
        });

        // addToContacts attaches photoBitmap only if the background download has finished by the
        // time of the tap.
        saveContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();

                addToContacts(contactName, phoneNumber);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();

                // The check is repeated at tap time, so a contact removed in the meantime makes
                // the tap do nothing. When it passes, findContactId runs the same PhoneLookup and
                // returns a non-null id for Long.parseLong.
                if (hasContact(phoneNumber)) {
                    String id = findContactId(phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
                    intent.setData(uri);
                    // Request code 66 is what onActivityResult matches to react to the edit.
                    startActivityForResult(intent, 66);
                }

            }
        });

        whatsappMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();

                openWhatsAppMessage();
            }
        });
        whatsappAudioCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();

                startWhatsAppVoiceCall();
            }
        });
        whatsappVideoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();
            }
        });

        // toggleBlock also rolls for an ad itself, so a tap here rolls twice.
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAdRandomly();

                toggleBlock();
            }
        });

        callHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialAdRandomly();

                // The number goes out as the "num" extra; the "" prefix turns a null number into
                // the string "null".
                Intent intent = new Intent(UserDetailActivity.this, SpecificCallHistoryActivity.class);
                intent.putExtra("num", "" + phoneNumber);
                startActivity(intent);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAdRandomly();
                sendEmail();
            }
        });

        // loadMap goes ahead only with a location permission. Offline, the map fragment's view is
        // hidden instead, and the catch covers a missing fragment.
        if (mapEnabled) {

            loadMap();

        } else {

            try {
                getSupportFragmentManager().findFragmentById(R.id.map).getView().setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }

        // nextInt(3) returns 0, 1 or 2. A 1, one chance in three, loads an interstitial that shows
        // as soon as it loads. Otherwise a second roll gives a further one in three, so a contact
        // sync runs one second later with overall odds of 2 in 9.
        Random random = new Random();
        int value = random.nextInt(3);
        Log.e("call_hystory_main", "" + value);
        if (value == 1) {

            loadInterstitialAd();

        } else {

            int value1 = random.nextInt(3);

            if (value1 == 1) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ContactSyncer contactSyncer = new ContactSyncer(UserDetailActivity.this);
                        contactSyncer.sync();
                    }
                }, 1000);
            }
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result for request 66 counts, so the toast and the refresh run whether the editor
        // saved or was cancelled. The LocationFinder service is started with a refreshData extra.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 66) {

            Toast.makeText(this, "Contact changed", Toast.LENGTH_SHORT).show();

            Intent in = new Intent(this, LocationFinder.class);
            in.putExtra("refreshData", "refreshContactList");
            startService(in);

        }

    }

    public void sendEmail() {

        // The address is looked up again rather than read from the label. Several addresses arrive
        // as one comma-joined string, which Uri.encode escapes before it goes into the mailto URI.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(getEmailAddress(getContactIdByNumber(phoneNumber, getApplicationContext())))));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // If no activity accepts the chooser, the ActivityNotFoundException is caught and a
            // toast is shown instead.
            startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Re-reads the stored list, checks it with a probe holding the number and country code, and
     * asks for confirmation before unblocking or blocking. Only the Yes handlers change state:
     * they update the icon and label, edit blockedList, and write the whole list back to AppPrefs
     * as JSON.
     */
    public void toggleBlock() {

        showInterstitialAdRandomly();

        if (!AppPrefs.getBlockedNumbers(getApplicationContext()).equals("")) {
            blockedList = new Gson().fromJson(AppPrefs.getBlockedNumbers(getApplicationContext()), blockedListType);
        } else {
            // An empty preference starts a fresh list, so the first block creates the JSON array.
            blockedList = new ArrayList();
        }
        final ContactData block = new ContactData();
        block.setPhoneNumber(phoneNumber);
        block.setCountryCode(countryCode);

        if (blockedList.contains(block)) {


            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to Unblock this number?");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int p) {

                            blockImage.setBackgroundResource(R.drawable.iv_block_user_dialogue);
                            blockText.setText("BLOCK");
                            ContactData block = new ContactData();
                            block.setPhoneNumber(phoneNumber);
                            block.setCountryCode(countryCode);

                            // indexOf finds the first entry equal to the probe, so each unblock
                            // removes only one matching entry.
                            int toRemove = -1;
                            if (blockedList.contains(block)) {

                                if (blockedList.indexOf(block) != -1) {
                                    toRemove = blockedList.indexOf(block);
                                    blockedList.remove(toRemove);
                                }
                            }
                            Gson gson = new Gson();
                            String json = gson.toJson(blockedList);
                            AppPrefs.setBlockedNumbers(getApplicationContext(), json);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int p) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // AlertDialog creates its buttons during show(), so getButton is called after show to
            // recolour them.
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        } else {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to block this number?");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int p) {

                            blockImage.setBackgroundResource(R.drawable.iv_block);
                            blockText.setText("UNBLOCK");
                            // A blocked entry stores the name, photo URL, SIM name and state along
                            // with the number and country code.
                            ContactData block = new ContactData();
                            block.setPhoneNumber(phoneNumber);
                            block.setName(contactName);
                            block.setPhotoId(photoUrl);
                            block.setCountryCode(countryCode);
                            block.setSimName(simName);
                            block.setState(state);
                            blockedList.add(block);
                            Gson gson = new Gson();
                            String json = gson.toJson(blockedList);
                            AppPrefs.setBlockedNumbers(getApplicationContext(), json);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int p) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        }
    }

    /**
     * Opens a WhatsApp chat only when the contact has both a WhatsApp voice-call data row and a
     * WhatsApp profile data row. The target is an smsto: URI with formatNumber's digits, such as
     * "smsto:16502530000", and the intent is limited to the WhatsApp package.
     */
    private void openWhatsAppMessage() {

        String data_id = getWhatsAppDataId(findContactId(phoneNumber));
        if (data_id != null) {
            String to = formatNumber(this, phoneNumber);
            String contactId = findContactId(phoneNumber);
            String dataId = getDataId(getApplicationContext(), contactId, WHATSAPP_MESSAGE_PROFILE);
            if (dataId != null) {

                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
                i.setPackage("com.whatsapp");
                startActivity(i);

            } else {

                Toast.makeText(UserDetailActivity.this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
            }

        } else {

            Toast.makeText(UserDetailActivity.this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a WhatsApp voice call by viewing the contact's WhatsApp voice-call data row with that
     * row's mimetype, limited to the WhatsApp package. If there is no such row, a toast is shown.
     */
    public void startWhatsAppVoiceCall() {
        String data_id = getWhatsAppDataId(findContactId(phoneNumber));
        if (data_id != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + data_id), "vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else {

            Toast.makeText(UserDetailActivity.this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the data-row id of the contact's WhatsApp voice-call entry, querying Data by mimetype,
     * account type and contact id. With several rows, the loop leaves the last row's _ID. A null
     * contact id becomes the string "null" in the arguments. Any exception, such as a null cursor,
     * returns whatever data_id held, which is null if no row was read.
     */
    private String getWhatsAppDataId(String contact_id) {
        String data_id = null;
        String cid = null;
        String product = null;

        try {
            Cursor whatsapp_cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                            ContactsContract.Data._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, "data3"},
                    "mimetype =? and account_type=? and contact_id=?",
                    new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.voip.call", "com.whatsapp", contact_id + ""}, null);
            int count = whatsapp_cur.getCount();
            if (count > 0) {

                while (whatsapp_cur.moveToNext()) {
                    cid = whatsapp_cur.getString(whatsapp_cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    data_id = whatsapp_cur.getString(whatsapp_cur.getColumnIndex(ContactsContract.Data._ID));
                    product = whatsapp_cur.getString(whatsapp_cur.getColumnIndex("data3"));

                    Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            // query the CONTENT_URI for contacts provider

                            // the names of the columns we are interested in
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME},

                            // the columns to match for the query
                            ContactsContract.Contacts._ID + " =?",

                            // the value to match for the selection column
                            new String[]{cid}, null);

                    while (cur.moveToNext()) {
                    }
                    cur.close();
                }
                whatsapp_cur.close();
            } else {
                data_id = null;
            }

        } catch (Exception e) {
        }

        return data_id;
    }

    /**
     * Returns the contact _ID of the first PhoneLookup match as a string, or null for an empty
     * number or no match. The cursor is closed on both branches.
     */
    private String findContactId(String number) {
        String contactId = null;

        if (!TextUtils.isEmpty(number)) {

            // define the columns I want the query to return
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID};

            // encode the phone number and build the filter URI
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            // query time
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return contactId;
    }

    /**
     * Mimetype of WhatsApp profile rows in the contacts Data table; openWhatsAppMessage passes it
     * to getDataId.
     */
    String WHATSAPP_MESSAGE_PROFILE = "vnd.android.cursor.item/vnd.com.whatsapp.profile";

    /**
     * Returns the _ID of the first Data row with the given mimetype for the contact, or null when
     * the mimetype is empty or nothing matches.
     */
    public String getDataId(Context context, String contactId, String mimetype) {
        String dataId = null;
        if (!TextUtils.isEmpty(mimetype)) {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data._ID},
                    ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "= ?",
                    new String[]{mimetype, contactId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dataId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return dataId;
    }

    /**
     * Geocodes a place name and, as a side effect, stores the first result in the latitude and
     * longitude fields, which onMapReady then reads. Up to five results are requested, but only
     * the first is used. An empty result list throws at get(0) and, like a network failure, is
     * caught, leaving the fields unchanged and returning null.
     */
    public LatLng geocodeLocation(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;

        LatLng p1 = null;
        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);


            if (address != null) {
                Address location = address.get(0);
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.e("latlong", "" + latitude + "-----------" + longitude);
                p1 = new LatLng(location.getLatitude(), location.getLongitude());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return p1;

    }

    /**
     * Requests the map only when fine or coarse location is granted, which setMyLocationEnabled in
     * onMapReady needs. Without either permission, the map fragment stays visible but is never set
     * up.
     */
    public void loadMap() {

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            try {

                mapFragment.getMapAsync(this);

            } catch (Exception e) {

            }

        }
    }

    /**
     * Searches by name only. The number parameter is not used, and the name is URL-encoded.
     */
    public void searchWeb(String name, String number) {

        showInterstitialAdRandomly();

        String url = "https://www.google.com/search?q=";
        // For example, the name "Ann Lee" becomes the query "Ann%20Lee".
        Uri uri = Uri.parse(url + Uri.encode(name));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));


    }

    /**
     * Compresses the bitmap to JPEG at quality 70 for the contact-photo extra.
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        return outputStream.toByteArray();
    }

    private void addToContacts(String name, String number) {

        // The "data15" extra carries the photo bytes to the contacts app. EXTRA_FORCE_CREATE skips the
        // lookup for an existing contact.
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // Reads whatever the download thread has stored in photoBitmap by the time of the tap.
        if (photoBitmap != null) {
            intent.putExtra("data15", bitmapToBytes(photoBitmap));
        }
        startActivity(intent);
    }

    public void copyNameToClipboard(String data) {

        showInterstitialAdRandomly();

        // Below Honeycomb the older text-only clipboard is used. Only the newer branch shows a
        // toast in this method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(data);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", data);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), data + " copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    public void copyNumberToClipboard(String data) {

        showInterstitialAdRandomly();

        // Same clipboard split as copyNameToClipboard, but here the toast is shown on both API
        // levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(data);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", data);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getApplicationContext(), data + " copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    public void shareContact(String data, String name) {

        showInterstitialAdRandomly();

        // Shares plain text of the name and the screen's phoneNumber field on two lines, through a
        // chooser.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
        share.putExtra(Intent.EXTRA_TEXT, name + "\n" + phoneNumber);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    public void sendSms(String number) {
        // Uri.fromParts encodes the number as the scheme-specific part of an sms: URI, so the
        // messaging app receives it unaltered.
        Intent messaging = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
        startActivity(messaging);
    }

    public String getEmailAddress(long id) {
        String email = "";
        try {
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA1, ContactsContract.CommonDataKinds.Email.DATA2};
            Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.Data.CONTACT_ID + "=" + id, null, null);
            Log.e("cursour count", "" + emailCur.getCount());
            if (emailCur.moveToFirst()) {
                int emailColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);

                while (!emailCur.isAfterLast()) {
                    // The separator is added only once the string is non-empty, so the first
                    // address has no leading comma.
                    email = email + (email.equals("") ? "" : ", ") + emailCur.getString(emailColumn);
                    emailCur.moveToNext();
                }
            }
            emailCur.close();
            try {
                Log.e("email", "" + email);
            } catch (Exception e) {

            }

        } catch (Exception e) {

        }
        return email;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userdetail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Each menu action takes the number or name from the fields. The method always ends by
        // returning the superclass result.
        if (id == R.id.menu_share) {

            shareContact(phoneNumber, contactName);

        } else if (id == R.id.menu_copy_number) {
            copyNumberToClipboard(phoneNumber);

        } else if (id == R.id.menu_copy_name) {

            copyNameToClipboard(contactName);

        } else if (id == R.id.menu_search_web) {

            searchWeb(contactName, phoneNumber);

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new interstitial, starts loading it and shows it from onAdLoaded as soon as it
     * arrives. A failed load is passed to AdLoadListener, and nothing is shown.
     */
    public void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdUnitId("" + getResources().getString(R.string.intersial_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdLoadListener(this.getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });
    }

    /**
     * Rolls nextInt(3) and loads a new interstitial unless the roll is 1, so about two calls in
     * three lead to an ad that shows as soon as it loads. Each such call replaces the
     * interstitialAd field, and the listener checks whichever ad the field holds when the load
     * finishes.
     */
    public void showInterstitialAdRandomly() {

        Random random = new Random();
        int value = random.nextInt(3);
        Log.e("call_hystory_main", "" + value);
        if (value != 1) {

            interstitialAd = new InterstitialAd(this.getApplicationContext());
            interstitialAd.setAdUnitId("" + getResources().getString(R.string.intersial_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdLoadListener(this.getApplicationContext()) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                }
            });

        }
    }

    /**
     * Runs twice when there is a place to geocode. The first call clears locationQuery, starts the
     * lookup and returns. The second call, posted back to the UI thread, finds the query empty and
     * draws the map. If geocoding fails, the coordinates keep their earlier values, which are 0,0
     * when the intent had none.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // Geocoding does network I/O, so it runs on a thread of its own. The map is then set up on
        // the UI thread, with latitude and longitude up to date before the camera moves.
        if (locationQuery != null && !locationQuery.equals("")) {
            final String query = locationQuery;
            // Cleared before the thread starts, so the re-entrant call skips this branch instead
            // of geocoding again.
            locationQuery = "";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    geocodeLocation(getApplicationContext(), query);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onMapReady(googleMap);
                        }
                    });
                }
            }).start();
            return;
        }

        // Needs a location permission, which loadMap checked before requesting the map.
        googleMap.setMyLocationEnabled(true);
        latLng = (new LatLng(latitude, longitude));
        // Zoom level 6 frames a wide area around the point.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 6));
        MarkerOptions marker = new MarkerOptions();
        // The marker title is the time extra when it is non-empty, otherwise the location text.
        if (!time.equals("")) {
            marker.position(latLng).title("" + time);
        } else {
            marker.position(latLng).title("" + location);
        }
        googleMap.addMarker(marker);
    }
}
