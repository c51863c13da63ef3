/*
 * Shows one looked-up contact from the extras of the starting intent and offers call, SMS and
 * call-history actions. onCreate sets up the toolbar and then calls readIntentExtras, bindViews
 * and populateViews in that order, because populateViews needs both the extras and the views.
 * Email and facebook rows are hidden when their extra is the text "null", and the location and SIM
 * rows when theirs are empty. Each action button first asks for an interstitial ad with a chance
 * of about one in three.
 */
package com.torteren.mobilenumbertracker.calleridanddialer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.AdLoadListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class SearchResultActivity extends AppCompatActivity {
    private ImageView profileImage;
    private TextView nameText;
    private TextView numberText;
    private TextView simNameText;
    private TextView emailText;
    private TextView callHistoryText;
    private TextView locationText;
    private TextView facebookText;
    private RelativeLayout callLayout;
    private ImageView messageIcon;
    Context context;
    private InterstitialAd interstitialAd;
    private LinearLayout locationLayout;
    private LinearLayout facebookLayout;
    private LinearLayout emailLayout;
    private String number, gender, spamType, spamScore, address, tags, lastSeen, facebook, twitter, image;
    /**
     * These start as empty strings so the empty-text checks in populateViews have a value when an
     * extra is never read.
     */
    private String name = "", email = "", simName = "", location = "";
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        context=this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appBarLayout=(AppBarLayout)findViewById(R.id.appBarLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                finish();
            }
        });
        readIntentExtras();
        bindViews();
        populateViews();
    }

    private void readIntentExtras() {
        // The reads run in order inside one try, so the first failure stops the rest. For example,
        // a missing email extra makes trim throw, and simName and location keep their initial "".
        if (getIntent() != null) {
            try {
                number = getIntent().getStringExtra("number");
                name = getIntent().getStringExtra("name");
                gender = getIntent().getStringExtra("gender");
                spamScore = getIntent().getStringExtra("spamScore");
                spamType = getIntent().getStringExtra("spamType");
                address = getIntent().getStringExtra("address");
                email = getIntent().getStringExtra("email").trim();
                facebook = getIntent().getStringExtra("facebook");
                twitter = getIntent().getStringExtra("twitter");
                image = getIntent().getStringExtra("image");
                tags = getIntent().getStringExtra("tags");
                lastSeen = getIntent().getStringExtra("lastSeen");
                simName = getIntent().getStringExtra("simname").trim();
                location = getIntent().getStringExtra("location").trim();
            } catch (Exception ex) {

            }
        }

    }

    private void bindViews() {
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        messageIcon = (ImageView) findViewById(R.id.iv_msg);
        nameText = (TextView) findViewById(R.id.tv_name);
        numberText = (TextView) findViewById(R.id.tvMobileno);
        simNameText = (TextView) findViewById(R.id.tvSimname);
        emailText = (TextView) findViewById(R.id.tvEmail);
        callHistoryText = (TextView) findViewById(R.id.call_history);
        locationText = (TextView) findViewById(R.id.tvlocation);
        facebookText = (TextView) findViewById(R.id.tvFacebook);
        callLayout= (RelativeLayout) findViewById(R.id.call_layout);
        locationLayout= (LinearLayout) findViewById(R.id.lout_location);
        facebookLayout= (LinearLayout) findViewById(R.id.lout_facebook);
        emailLayout= (LinearLayout) findViewById(R.id.lout_email);
    }

    private void populateViews() {
        // An image other than "null" is loaded by Picasso over the caller-id background.
        // Otherwise, the default picture and the dialogue background are used, and the background
        // is cleared with 0 first.
        if (!image.equalsIgnoreCase("null")) {
            Picasso.with(context)
                    .load(image)
                    .placeholder(R.drawable.contacts_white)
                    .into(profileImage);
            appBarLayout.setBackgroundResource(R.drawable.iv_callerid_back);

        } else {
            profileImage.setImageResource(R.drawable.contacts_white);
            appBarLayout.setBackgroundResource(0);
            appBarLayout.setBackgroundResource(R.drawable.drawable_dialogue);
        }
        nameText.setText(name);
        numberText.setText(number);
        // The SIM label is hidden when the operator name is empty.
        if (!simName.equalsIgnoreCase("")) {
            simNameText.setText(simName);
        } else {
            simNameText.setVisibility(View.GONE);
        }
        callHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nextInt(3) returns 0 to 2, so chance == 1 requests an ad about one time in
                // three. The same draw is used for the call and message buttons.
                Random random=new Random();
                int chance=random.nextInt(3);
                Log.e("call_hystory_main","contactkist"+chance);
                if(chance==1){
                    showInterstitialAd();
                }
                // The call history screen receives the number under the key "num".
                Intent intent=new Intent(context,SpecificCallHistoryActivity.class);
                intent.putExtra("num",number);
                startActivity(intent);
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random random=new Random();
                int chance=random.nextInt(3);
                Log.e("call_hystory_main","contactkist"+chance);
                if(chance==1){
                    showInterstitialAd();
                }
                  // ACTION_CALL places the call directly without opening the dialer. It needs the
                  // CALL_PHONE permission; without it, startActivity throws SecurityException.
                  Intent callIntent = new Intent(Intent.ACTION_CALL);
                  callIntent.setData(Uri.parse("tel:"+number));
                  startActivity(callIntent);
            }
        });
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random random=new Random();
                int chance=random.nextInt(3);
                Log.e("call_hystory_main","contactkist"+chance);
                if(chance==1){
                    showInterstitialAd();
                }
                // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));
            }
        });

        // An email of "null" hides the whole email row.
        if (!email.equalsIgnoreCase("null")) {
            emailText.setText(email);
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        // An empty location hides the location row.
        if (!location.equalsIgnoreCase("")) {
            locationText.setText(location);
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        // A facebook value of "null" hides the facebook row.
        if (!facebook.equalsIgnoreCase("null")) {
            facebookText.setText(facebook);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }





    }
    /**
     * Builds and loads a new interstitial on each call. It is shown only from onAdLoaded after
     * isLoaded confirms the load.
     */
    public void showInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdLoadListener(getApplicationContext()) {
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
