/*
 * Shows a call card as a system overlay on each start command. It reads the number and country
 * code from the intent, inflates and binds the card, attaches it through WindowManager, then fills
 * it from saved contacts or a remote lookup. A number found in the saved contacts JSON gets its
 * saved name, photo, operator and location. An unknown number, when online, starts SimInfoLoader
 * requests whose callbacks rewrite the same views later. The card, its layout params and the view
 * fields are shared by onStartCommand, the touch listener and those callbacks. Closing the card,
 * or swiping it far sideways, stops the service, and onDestroy detaches it.
 */
package com.example.service;

import cz.msebera.android.httpclient.Header;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.model.ContactData;
import com.example.util.AccessChecker;
import com.example.util.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BeforeCallStartDialog extends Service {

    /**
     * Root of the overlay card. It is non-null only while attached and is set to null after
     * removal, so a later start or onDestroy does not remove it twice.
     */
    private ViewGroup dialogView;


    ImageView textDrawableImage, profileImage;

    TextView nameView, numberView, lastCallView, simNameView, locationView;
    ImageView closeButton;
    private RelativeLayout backgroundLayout;
    private String number;
    private String countryCode;
    private Context context;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    /**
     * Shared with the drag listener, which moves the card by changing x and y and pushing these
     * params back to WindowManager.
     */
    private WindowManager.LayoutParams layoutParams;
    private boolean connected;
    private AccessChecker connectionChecker;
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder textDrawableBuilder;
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    /**
     * Moment the card was shown; its clock time becomes the "Last call" text.
     */
    private Date cardTime;
    /**
     * Saved contacts parsed from AppPrefs on each load and searched for the current number.
     */
    private ArrayList<ContactData> savedContacts;
    Gson gson = new Gson();
    /**
     * Gson needs this TypeToken to rebuild a generic List<ContactData> from JSON, because a plain
     * class literal loses the element type.
     */
    Type listType = new TypeToken<List<ContactData>>() {
    }.getType();
    SimInfoLoader simInfoLoader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        context = BeforeCallStartDialog.this;
        connectionChecker = new AccessChecker(context);
        // The listener is built before the card exists, yet its callbacks touch nameView,
        // profileImage and the other views. They therefore rely on requestVerification being
        // called only from loadContactInfo, which runs after bindViews.
        simInfoLoader = new SimInfoLoader(context, new SimInfoLoader.VerificationListener() {
            @Override
            public void onVerificationSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                Log.d("Responce", "Truecalled Api Responce :- " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status_code");
                    // Only status "1" carries an info object. Any other status shows the bare
                    // number with a letter avatar, and a missing key throws into the catch below.
                    if (status.equalsIgnoreCase("1")) {
                        JSONObject dataObject = jsonObj.getJSONObject("info");
                        // Every field is read so that an incomplete response is rejected
                        dataObject.getString("number");
                        String name = dataObject.getString("name");

                        dataObject.getString("gender");

                        dataObject.getString("spamScore");
                        dataObject.getString("spamType");
                        dataObject.getString("address");
                        dataObject.getString("email");
                        dataObject.getString("facebook");
                        dataObject.getString("twitter");
                        String photoId = dataObject.getString("image");
                        dataObject.getString("tags");

                        dataObject.getString("lastSeen");

                        // The API can send the text "null" as a name, and that case shows the
                        // number instead.
                        if (name.equalsIgnoreCase("null") == false) {
                            nameView.setText(name);
                        } else nameView.setText(number);


                        // The API sends "null" for a missing photo as well.
                        if (photoId == null || photoId.equals("") || photoId.equalsIgnoreCase("null")) {
                            profileImage.setVisibility(View.GONE);
                            textDrawableImage.setVisibility(View.VISIBLE);

                            // Letter avatar from the first character of the text shown as the
                            // name. An empty text throws here, and the catch below swallows it,
                            // leaving the views as they were.
                            com.amulyakhare.textdrawable.TextDrawable drawable = textDrawableBuilder.build(String.valueOf(nameView.getText().toString().toUpperCase().charAt(0)), colorGenerator.getColor(0));

                            textDrawableImage.setImageDrawable(drawable);
                        } else {

                            textDrawableImage.setVisibility(View.GONE);
                            profileImage.setVisibility(View.VISIBLE);
                            // Picasso downloads the image URL in the background and sets it on
                            // profileImage when ready.
                            Picasso.with(context).load(photoId).into(profileImage);
                        }
                    } else {
                        nameView.setText(number);

                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);
                        // Setting 0 first drops the current background before the dialog drawable
                        // is applied.
                        backgroundLayout.setBackgroundResource(0);
                        backgroundLayout.setBackgroundResource(R.drawable.drawable_dialogue);


                        // The avatar letter is the number's first character, for example "+" for
                        // "+15551234" or "9" for "9876543210". An empty number throws into the
                        // catch.
                        com.amulyakhare.textdrawable.TextDrawable drawable = textDrawableBuilder.build(String.valueOf(number.toUpperCase().charAt(0)), colorGenerator.getColor(0));

                        textDrawableImage.setImageDrawable(drawable);

                    }
                } catch (Exception je) {

                }


            }

            @Override
            public void onVerificationFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onVerificationFinished() {
            }
        });


        // A repeated start command detaches the previous card first, so only one overlay is
        // attached at a time; errors here are ignored.
        try {
            if (windowManager != null && dialogView != null) {
                windowManager.removeView(dialogView);
                dialogView = null;
            }
            context.stopService(new Intent(context, CallEndDialogService.class));

        } catch (Exception e) {
        }





        // Reads the extras "number" and "cc". A null intent or missing extras throw into the catch
        // and leave both fields with their earlier values, which are null on the first start.
        try {
            number = intent.getExtras().getString("number");
            countryCode = intent.getExtras().getString("cc");


        } catch (Exception e) {

        }
        // Builds round letter avatars here, so the builder exists before loadContactInfo or any
        // lookup callback uses it.
        textDrawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The overlay type (TYPE_APPLICATION_OVERLAY from Android 8, TYPE_PHONE before) needs the
        // overlay permission. FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
        // FLAG_LAYOUT_NO_LIMITS lets the card be dragged past the screen edges.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        // With CENTER gravity, x and y are offsets from the screen centre, so x of 0 means
        // horizontally centred; the drag listener snaps back to that.
        layoutParams.gravity = Gravity.CENTER;

        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed because WindowManager becomes the parent when the view is added.
        dialogView = (ViewGroup) inflater.inflate(R.layout.lout_ringing_dialogue, null);
        // Must run before any setText call below, since the view fields are null until then.
        bindViews();

        makeDraggable(dialogView);

        numberView.setText(number);

        cardTime = new Date();
        // Formats in the default locale; a card opened at 15:07, for example, reads "Last call -
        // 3:07 PM".
        DateFormat dateFormat = new SimpleDateFormat("h:mm a");
        String date = dateFormat.format(cardTime);
        lastCallView.setText("Last call - " + date);

        // Not wrapped in a try. If WindowManager refuses the view, the error propagates out of
        // onStartCommand and the lookup below never runs.
        windowManager.addView(dialogView, layoutParams);

        try {
            // Errors from parsing saved contacts or from starting lookups are dropped, leaving the
            // card with the number only.
            loadContactInfo();
        } catch (Exception e) {
        }


        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stopping the service hands removal of the card to onDestroy.
                if (windowManager != null && dialogView != null) {
                    context.stopService(new Intent(context, BeforeCallStartDialog.class));
                }
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Moves the card with the finger and dismisses it on a wide horizontal release. Positions use
     * raw screen coordinates because the view itself moves under the finger.
     */
    private void makeDraggable(final ViewGroup dialogView) {
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            private int startParamX;
            private int startParamY;
            private float startRawX;
            private float startRawY;
            public float touchX;


            // Horizontal offset in pixels past which a release dismisses the card.
            int swipeThreshold = 400;


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Records the card's offset and the finger's screen position. Returning true
                    // keeps the MOVE and UP events coming to this listener.
                    case MotionEvent.ACTION_DOWN:
                        startParamX = layoutParams.x;
                        startParamY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchX = event.getX();

                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The new offset is the start offset plus the finger's travel. For
                        // example, start x 0, finger down at raw x 100 and now at 350 gives x 250.
                        layoutParams.x = startParamX + (int) (event.getRawX() - startRawX);
                        layoutParams.y = startParamY + (int) (event.getRawY() - startRawY);
                        // Fade the dialog out the further it is swiped sideways
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            if (layoutParams.x < swipeThreshold || layoutParams.x > -swipeThreshold) {

                                // Each later step overrides the earlier ones, so the highest
                                // threshold passed wins. For example, x 250 passes every step up
                                // to 240 and ends at alpha 0.4, and anything past 320 stays at
                                // 0.2.
                                if (layoutParams.x > 40 || layoutParams.x < -40) {
                                    dialogView.setAlpha(0.9f);

                                }
                                if (layoutParams.x > 80 || layoutParams.x < -80) {
                                    dialogView.setAlpha(0.8f);

                                }
                                if (layoutParams.x > 120 || layoutParams.x < -120) {
                                    dialogView.setAlpha(0.7f);

                                }
                                if (layoutParams.x > 160 || layoutParams.x < -160) {
                                    dialogView.setAlpha(0.6f);

                                }
                                if (layoutParams.x > 200 || layoutParams.x < -200) {
                                    dialogView.setAlpha(0.5f);

                                }
                                if (layoutParams.x > 240 || layoutParams.x < -240) {
                                    dialogView.setAlpha(0.4f);

                                }
                                if (layoutParams.x > 280 || layoutParams.x < -280) {
                                    dialogView.setAlpha(0.3f);

                                }
                                if (layoutParams.x > 320 || layoutParams.x < -320) {
                                    dialogView.setAlpha(0.2f);

                                }

                            }
                        }


                        windowManager.updateViewLayout(dialogView, layoutParams);
                        return true;

                    case MotionEvent.ACTION_UP:

                        // For example, a release at x 450 or -450 dismisses the card.
                        if (layoutParams.x > swipeThreshold || layoutParams.x < -swipeThreshold) {
                            // Swiped away: the service stops, as with the close button, and
                            // onDestroy removes the card.
                            context.stopService(new Intent(context, BeforeCallStartDialog.class));
                            return true;
                        }
                        // Otherwise the card slides back to the horizontal centre, keeps its
                        // vertical offset and becomes fully opaque again.
                        if (layoutParams.x != 0) {

                            layoutParams.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                                dialogView.setAlpha(1);

                            }

                        }
                        windowManager.updateViewLayout(dialogView, layoutParams);

                        return true;
                }

                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * Looks up the card's views, then prefills the name with country code and number joined as
     * text; "91" and "9876543210", for example, give "919876543210". Later lookups overwrite this.
     */
    private void bindViews() {
        closeButton = (ImageView) dialogView.findViewById(R.id.ivClose);
        profileImage = (ImageView) dialogView.findViewById(R.id.ivProfile);
        nameView = (TextView) dialogView.findViewById(R.id.tvName);
        simNameView = (TextView) dialogView.findViewById(R.id.tvSimName);
        numberView = (TextView) dialogView.findViewById(R.id.tvNumber);
        locationView = (TextView) dialogView.findViewById(R.id.tvLocation);
        lastCallView = (TextView) dialogView.findViewById(R.id.tvLastCall);
        textDrawableImage = (ImageView) dialogView.findViewById(R.id.ivTextDrawable);
        backgroundLayout = (RelativeLayout) dialogView.findViewById(R.id.loutBg);


        if (number != null && !number.equalsIgnoreCase("")) {

            nameView.setText(countryCode + number);
        }
    }


    /**
     * Fills the card from the saved contacts JSON when the number is there; otherwise, if the
     * device is online, it asks SimInfoLoader for caller details. When no contacts are saved at
     * all, the list is empty and no lookup of any kind is made.
     */
    private void loadContactInfo() {

        // An empty stored string means nothing has been saved yet.
        if (AppPrefs.getContacts(context).equals("")) {
            savedContacts = new ArrayList<>();

        } else {
            savedContacts = gson.fromJson(AppPrefs.getContacts(context), listType);
        }

        if (savedContacts != null && savedContacts.size() > 0) {

            // The probe carries only the number and country code, so contains and indexOf find a
            // match through ContactData.equals.
            ContactData probe = new ContactData();

            probe.setPhoneNumber(number);
            probe.setCountryCode(countryCode);

            if (savedContacts.contains(probe) == true) {
                if (savedContacts.indexOf(probe) != -1) {
                    int matchedIndex = savedContacts.indexOf(probe);

                    String name = savedContacts.get(matchedIndex).getName();
                    String location = savedContacts.get(matchedIndex).getLocation();
                    String simName = savedContacts.get(matchedIndex).getSimName();
                    String imgUrl = savedContacts.get(matchedIndex).getPhotoId();
                    if (name != null) {
                        // An empty saved name hides the name view, while a null name keeps the
                        // prefilled number.
                        if (!name.equalsIgnoreCase("")) {
                            nameView.setText(name);
                        } else
                            nameView.setVisibility(View.GONE);


                    }

                    locationView.setText(location);
                    simNameView.setText(simName);

                    if (imgUrl == null || imgUrl.equals("")) {
                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);

                        // This runs when there is no photo. A null or empty saved name gets "#".
                        com.amulyakhare.textdrawable.TextDrawable drawable = textDrawableBuilder.build(name == null || name.equals("") ? "#" : String.valueOf(name.toUpperCase().charAt(0)), colorGenerator.getColor(0));
                        textDrawableImage.setImageDrawable(drawable);

                    } else {
                        textDrawableImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);

                        Picasso.with(context).load(imgUrl).into(profileImage);
                    }
                    // Only a contact saved with an empty location gets an operator and address
                    // lookup, whose callbacks fill or hide those views.
                    if (location.equals("")) {
                        connected = connectionChecker.isInternetAvailable();
                        simInfoLoader.readSimInfo(number, countryCode, new SimInfoLoader.SimInfoCallback() {
                            @Override
                            public void onOperatorReceived(String operator) {

                                // An empty operator hides the SIM name view rather than showing a
                                // blank.
                                if (!operator.equalsIgnoreCase("")) {
                                    simNameView.setText(operator);
                                } else simNameView.setVisibility(View.GONE);


                            }

                            @Override
                            public void onStateReceived(String state) {


                            }

                            @Override
                            public void onCountryReceived(String country) {
                            }

                            @Override
                            public void onAddressReceived(String address) {


                                // A non-empty address shows the location view; an empty one hides
                                // and clears it.
                                if (!address.equalsIgnoreCase("")) {
                                    locationView.setVisibility(View.VISIBLE);
                                    locationView.setText(address);
                                } else {
                                    locationView.setVisibility(View.GONE);
                                    locationView.setText("");
                                }
                            }
                        });

                    }

                }


            } else {

                // Remote lookups happen only for unsaved numbers, and only when a connection is
                // reported.
                connected = connectionChecker.isInternetAvailable();
                if (connected == true) {
                    // The answer arrives through the VerificationListener set in onStartCommand,
                    // which fills name and photo. The readSimInfo call below fills operator and
                    // address.
                    simInfoLoader.requestVerification(number, countryCode);

                    simInfoLoader.readSimInfo(number, countryCode, new SimInfoLoader.SimInfoCallback() {
                        @Override
                        public void onOperatorReceived(String operator) {
                            if (!operator.equalsIgnoreCase("")) {
                                simNameView.setText(operator);
                            } else simNameView.setVisibility(View.GONE);


                        }

                        @Override
                        public void onStateReceived(String state) {
                        }

                        @Override
                        public void onCountryReceived(String country) {
                        }

                        @Override
                        public void onAddressReceived(String address) {


                            if (!address.equalsIgnoreCase("")){
                                locationView.setVisibility(View.VISIBLE);
                                locationView.setText(address);
                            }
                            else {
                                locationView.setText("");
                                locationView.setVisibility(View.GONE);

                            }
                        }
                    });
                }

            }

        }
    }

    /**
     * Detaches the card. The null checks and the reset keep an already removed card from being
     * removed again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (windowManager != null && dialogView != null) {
                windowManager.removeView(dialogView);
                dialogView = null;
            }
        } catch (Exception ex) {
        }
    }
}
