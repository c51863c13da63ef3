package com.torteren.mobilenumbertracker.calleridanddialer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import com.example.util.AppPrefs2;
import com.example.util.ContactSyncer;
import com.example.util.SettingsPrefs;
import com.hbb20.CountryCodePicker;

/**
 * The default country and the after-call notification. A new default country is stored and the
 * contacts are synced again, since they are resolved with it. Opened from the locations tab, the
 * screen returns RESULT_OK so that tab reloads.
 */
public class SettingActivity extends AppCompatActivity {
    CountryCodePicker ccp;
    CheckBox notificationCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.settings);

        ccp = (CountryCodePicker) findViewById(R.id.spCountryPicker);
        // The stored code is digits such as "91", written by MainActivity on first start.
        ccp.setCountryForPhoneCode(Integer.parseInt(AppPrefs2.getString(this, "param_valid_defaultcountry_code")));
        notificationCheck = (CheckBox) findViewById(R.id.cbCallNotification);
        notificationCheck.setChecked(SettingsPrefs.getInt(this, "call_notification") == 1);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification setting is written on every save, changed or not.
                SettingsPrefs.setInt(SettingActivity.this, "call_notification", notificationCheck.isChecked() ? 1 : 0);
                String code = ccp.getSelectedCountryCode().toString();
                // The codes are compared as text. The contacts are synced again only when the
                // country really changed.
                if (!code.equals(AppPrefs2.getString(SettingActivity.this, "param_valid_defaultcountry_code"))) {
                    AppPrefs2.setString(SettingActivity.this, "param_valid_defaultcountry_code", code);
                    // The new code is stored before the sync starts, so the sync resolves with it.
                    new ContactSyncer(SettingActivity.this).sync();
                }
                // From anywhere else no result is set, so the caller gets RESULT_CANCELED.
                if (getIntent().getBooleanExtra("is_from_location", false)) {
                    setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        });
    }
}
