/*
 * Shows a popup for one phone number passed in the launching intent, and fills it from the contact
 * list saved as JSON in AppPrefs. setupViews reads the number and country code, looks the pair up
 * in that list, and shows the stored name and SIM name with either a photo or a letter tile. If
 * the number is unknown, or known but missing its SIM name or location, and the device reports a
 * connection, loadDetails fetches details and writes them into the same fields and views. A fully
 * known number instead posts a notification when the call_notification setting is 1. Rows on the
 * popup close it, dial, open a map, add a contact or share an invite.
 */
package com.example.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Intents;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.model.ContactData;
import com.example.util.AccessChecker;
import com.example.util.AppPrefs;
import com.example.util.SettingsPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DisplayCallDialogueActivity extends Activity {

    ImageView closeButton;
    ImageView profileImage;
    TextView nameText;
    TextView numberText;
    TextView simNameText;
    LinearLayout locationLayout;
    LinearLayout callLayout;
    LinearLayout addContactLayout;
    LinearLayout blockLayout;
    String phoneNumber;
    String countryCode;
    /**
     * Decoded from the saved contacts JSON; when it is null or empty, every lookup below is
     * skipped.
     */
    ArrayList<ContactData> contactList;
    AccessChecker connectionChecker;
    Gson gson = new Gson();
    /**
     * Gson needs this TypeToken to decode the JSON array into ContactData elements, because
     * List<ContactData> loses its element type at runtime.
     */
    Type listType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * These defaults stay in place when no saved contact matches; setupViews and the loadDetails
     * callbacks overwrite them, while latitude and longitude stay 0.0 in that case.
     */
    String callerName = "Unknown";
    String callerAddress = "Unknown";
    String simName = "not found";
    String imageUrl = "";
    Boolean connected = false;
    ImageView textDrawableImage;
    LinearLayout backgroundLayout;
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    /**
     * Built once in setupViews with round(), so each letter tile is a circle; every tile passes
     * the same key 0 to colorGenerator, so all tiles share one colour.
     */
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder drawableBuilder;
    LinearLayout inviteLayout;
    TextView inviteText;
    double latitude;
    double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, whose findViewById calls would otherwise find
        // no views.
        setContentView(R.layout.lout_popup_dialogue);
        setupViews();
    }

    public void setupViews() {
        // Used only for the connection checks that decide whether loadDetails runs.
        connectionChecker = new AccessChecker(getApplicationContext());
        drawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();
        // Requires the launching intent to carry extras; getExtras() returns null for an intent
        // without any, and this line would then throw.
        phoneNumber = getIntent().getExtras().getString("number");
        countryCode = getIntent().getExtras().getString("cc");
        closeButton = (ImageView) findViewById(R.id.ivClose);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        nameText = (TextView) findViewById(R.id.tvName);
        simNameText = (TextView) findViewById(R.id.tvSimName);
        numberText = (TextView) findViewById(R.id.tvNumber);
        locationLayout = (LinearLayout) findViewById(R.id.lout_location);
        callLayout = (LinearLayout) findViewById(R.id.lout_call);
        addContactLayout = (LinearLayout) findViewById(R.id.lout_add_contact);
        blockLayout = (LinearLayout) findViewById(R.id.lout_block);
        textDrawableImage = (ImageView) findViewById(R.id.ivTextDrawable);
        backgroundLayout = (LinearLayout) findViewById(R.id.loutBg);
        inviteLayout = (LinearLayout) findViewById(R.id.loutInviteFriend);
        inviteText = (TextView) findViewById(R.id.tvInvite);

        Log.e("cc", "" + countryCode);
        Log.e("number", "" + phoneNumber);

        numberText.setText(phoneNumber);
        // An empty stored string means no contacts were saved; anything else is parsed as a JSON
        // array of ContactData.
        if (!AppPrefs.getContacts(getApplicationContext()).equals("")) {
            contactList = gson.fromJson(AppPrefs.getContacts(getApplicationContext()), listType);
        } else {
            contactList = new ArrayList<ContactData>();
        }

        // With no saved contacts nothing is looked up: the popup shows only the number, no details
        // are fetched and no notification is posted.
        if (contactList != null && contactList.size() > 0) {
            ContactData c = new ContactData();
            c.setPhoneNumber(phoneNumber);
            c.setCountryCode(countryCode);

            // The probe holds only number and country code; contains and indexOf both use
            // ContactData equality, so pos is the index of the first matching entry.
            if (contactList.contains(c)) {
                if (contactList.indexOf(c) != -1) {
                    // A known number hides the add-contact row; the invite row stays visible only
                    // in this branch.
                    addContactLayout.setVisibility(View.GONE);
                    int pos = contactList.indexOf(c);
                    callerName = contactList.get(pos).getName();
                    callerAddress = contactList.get(pos).getLocation();
                    simName = contactList.get(pos).getSimName();
                    imageUrl = contactList.get(pos).getPhotoId();
                    latitude = contactList.get(pos).getLat();
                    longitude = contactList.get(pos).getLongi();
                    nameText.setText(callerName);
                    simNameText.setText(simName);


                    // A non-empty photo URL shows the profile image on the photo background, and
                    // Picasso loads the image asynchronously; otherwise the circular letter tile
                    // is shown on the dialogue background.
                    if (imageUrl != null && !imageUrl.equals("")) {
                        textDrawableImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(R.drawable.iv_callerid_back);
                        Picasso.with(getApplicationContext()).load(imageUrl).into(profileImage);
                    } else {
                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(0);
                        backgroundLayout.setBackgroundResource(R.drawable.drawable_dialogue);
                        // The letter tile uses the first character of the name, or "#" for an empty
                        // or missing name.
                        com.amulyakhare.textdrawable.TextDrawable drawable = drawableBuilder.build(callerName == null || callerName.equals("") ? "#" : String.valueOf(callerName.toUpperCase().charAt(0)), colorGenerator.getColor(0));
                        textDrawableImage.setImageDrawable(drawable);
                    }
                }

                // A match that lacks a SIM name or location triggers a details lookup when the
                // phone is online; a full match instead posts a notification if the setting is on.
                if (simName.equals("") || callerAddress.equals("")) {
                    connected = connectionChecker.isInternetAvailable();
                    if (connected) {
                        loadDetails(phoneNumber, countryCode);
                    }
                } else {
                    // The setting is read as an int, and any value other than 1 suppresses the
                    // notification.
                    if (SettingsPrefs.getInt(getApplicationContext(), "call_notification") == 1) {
                        showNotification(phoneNumber, callerName);
                    }
                }
            } else {
                // An unknown number hides the invite row but keeps add-contact visible, and it
                // fetches details whenever the device reports a connection.
                inviteLayout.setVisibility(View.GONE);
                connected = connectionChecker.isInternetAvailable();
                if (connected) {
                    loadDetails(phoneNumber, countryCode);
                }
            }
        }

        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // shareWithApp matches this package name as a substring against the available
                // share targets.
                shareWithApp("com.whatsapp");

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the system create-contact screen prefilled with this number.
                openContactEditor("", phoneNumber);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
                // %.2f rounds to two places, so 12.3456 and 77.6543 give geo:12.35,77.65, and an
                // unmatched number gives geo:0.00,0.00.
                String map = String.format(Locale.ENGLISH, "geo:%.2f,%.2f", latitude, longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                startActivity(mapIntent);
            }
        });


        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
                // ACTION_CALL needs the CALL_PHONE permission; without it the tap does nothing,
                // because the permission is not requested here.
                int hasAndroidPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE);
                if (hasAndroidPermission == PackageManager.PERMISSION_GRANTED) {
                    startActivity(phoneIntent);
                }
            }
        });
    }

    /**
     * SHOW_OR_CREATE_CONTACT with a tel: URI lets the contacts app look up the number, and
     * EXTRA_FORCE_CREATE skips its confirmation and goes straight to creating a contact.
     */
    private void openContactEditor(String mimeType, String number) {
        Intent intent = new Intent(Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
        intent.putExtra(Intents.EXTRA_FORCE_CREATE, true);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks the server who the number is (a name other than the text "null" is shown with its
     * letter tile) and reads the operator and place from the number-series data.
     */
    public void loadDetails(String number, String cc) {
        SimInfoLoader loader = new SimInfoLoader(getApplicationContext(), new SimInfoLoader.VerificationListener() {
            @Override
            public void onVerificationSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset. Only a status_code of
                    // "1" with an info.name is acted on, and any parse error is swallowed, so the
                    // popup keeps what it already shows.
                    JSONObject jsonObj = new JSONObject(new String(responseBody));
                    if (jsonObj.getString("status_code").equalsIgnoreCase("1")) {
                        String name = jsonObj.getJSONObject("info").getString("name");
                        if (!name.equalsIgnoreCase("null")) {
                            callerName = name;
                            nameText.setText(name);
                            // A server name always switches the popup to the letter tile and hides
                            // any photo that setupViews loaded.
                            profileImage.setVisibility(View.GONE);
                            textDrawableImage.setVisibility(View.VISIBLE);
                            textDrawableImage.setImageDrawable(drawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), colorGenerator.getColor(0)));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onVerificationFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onVerificationFinished() {
            }
        });
        // Both requests start here one after the other. Their callbacks update different fields
        // and views, so the order in which they arrive does not change the result.
        loader.requestVerification(number, cc);
        loader.readSimInfo(number, cc, new SimInfoLoader.SimInfoCallback() {
            @Override
            public void onOperatorReceived(String operator) {
                // An empty operator leaves the stored SIM name and its text unchanged.
                if (!operator.equals("")) {
                    simName = operator;
                    simNameText.setText(operator);
                }
            }

            @Override
            public void onStateReceived(String state) {
            }

            @Override
            public void onCountryReceived(String country) {
            }

            @Override
            public void onAddressReceived(String address) {
                // The address only updates the callerAddress field; no view shows it here.
                if (!address.equals("")) {
                    callerAddress = address;
                }
            }
        });
    }

    /**
     * Shares a download link through the first text/plain target whose package or activity name
     * contains appToLaunch. If none matches, the store page for appToLaunch opens instead, in the
     * store app or else on the web. If nothing handles text/plain at all, nothing happens.
     */
    private void shareWithApp(String appToLaunch) {
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        boolean found = false;
        String text = "Download " + getResources().getString(R.string.app_name) + " Application";

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(waIntent, 0);
        if (!activityList.isEmpty()) {
            for (final ResolveInfo app : activityList) {
                // Only the resolved names are lowercased, so appToLaunch must be given in
                // lowercase to match; because of the break, the first match wins.
                if ((app.activityInfo.packageName.toLowerCase().contains(appToLaunch)) || (app.activityInfo.name.toLowerCase().contains(appToLaunch))) {
                    waIntent.putExtra(Intent.EXTRA_SUBJECT, text);
                    waIntent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :\nhttp://play.google.com/store/apps/details?id=" + getPackageName());

                    // setPackage limits the chooser below to activities of the matched package.
                    waIntent.setPackage(app.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // App not installed: open its store page instead, in the store app or on the web
                final String urlComplete = "https://play.google.com/store/apps/details?id=" + appToLaunch;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appToLaunch));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlComplete)));
                }
                // Returning here keeps the share chooser from opening after the store page.
                return;
            }
            // createChooser shows a picker titled Select even when only one target remains.
            startActivity(Intent.createChooser(waIntent, "Select"));
        }
    }

    public void showNotification(String number, String name) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent has no target component; it carries only the "m_type" extra. The pending
        // intent is immutable, so no other app can fill in a target or extras.
        Intent intent = new Intent();
        intent.putExtra("m_type", "569");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls, updating
        // its extras rather than creating another.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.iv_location)
                        .setContentIntent(pIntent)
                        .setPriority(Notification.PRIORITY_MAX);

        Notification notification = mBuilder.build();
        // The custom layout is assigned after build(), so it replaces the standard content the
        // builder produced.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.iv_location_notification);
        contentView.setTextViewText(R.id.title, name);
        // The number goes into the view whose id comes from com.google.android.gms.R.id.text, so
        // custom_notification needs a view with that id for the number to appear.
        contentView.setTextViewText(com.google.android.gms.R.id.text, number);
        notification.contentView = contentView;
        // Lights, vibration and sound are OR-ed into defaults, so all three apply together.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // With the fixed id 0, each new notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(0, notification);
    }
}
