package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.model.ContactData;
import com.example.util.ApiConstants;
import com.example.util.AppPrefs;
import com.example.util.SettingsPrefs;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URI;
import java.util.Collections;

import stubserver.CallerIdServer;

/**
 * Call events through CallReceiver: the pre-call card, the missed-call notification and the
 * after-call popup.
 */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // CallReceiver keeps call state across broadcasts (RINGING then IDLE makes a missed call),
        // so each test starts from a reset state.
        PhonecallReceiverTest.resetCallState(app);
        // Allows the pre-call card to be added as an overlay window.
        ShadowSettings.setCanDrawOverlays(true);
        // The contact is stored without its calling code. Incoming "+91 90000 00001" has to match
        // "91" + "9000000001".
        saveContact("Asha Verma", "9000000001");
    }

    /** Saves the phone's contact list as this one contact, in Pune on Airtel, with no photo. */
    private void saveContact(String name, String number) {
        ContactData contact = new ContactData();
        contact.setName(name);
        contact.setPhoneNumber(number);
        contact.setCountryCode("91");
        contact.setLocation("Pune");
        contact.setSimName("Airtel");
        contact.setPhotoId("");
        // This replaces the whole stored list, so a later call leaves only the new contact.
        AppPrefs.setContacts(app, new Gson().toJson(Collections.singletonList(contact)));
    }

    private void receive(String state, String number) {
        new CallReceiver().onReceive(app, PhonecallReceiverTest.state(state, number));
    }

    private Intent startedService(Class<?> service) {
        Intent intent;
        // Other started services are skipped and taken off the queue until the wanted one appears.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
        assertNotNull(service.getSimpleName() + " not started", intent);
        return intent;
    }

    private CharSequence missedCallTitle() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(55);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    @Test
    public void incomingCallFromSavedContactShowsPreCallCardWithName() throws Exception {
        receive(TelephonyManager.EXTRA_STATE_RINGING, "+91 90000 00001");
        // The receiver only queues the start intent. The test builds and runs the service from
        // that intent.
        BeforeCallStartDialog service = Robolectric.buildService(BeforeCallStartDialog.class,
                startedService(BeforeCallStartDialog.class)).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View card = windows.getViews().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) card.getLayoutParams()).type);
        assertEquals("Asha Verma", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        // The card shows the number without its calling code or spaces.
        assertEquals("9000000001", ((TextView) card.findViewById(R.id.tvNumber)).getText().toString());

        // A caller the server knows, with no photo, gets the letter tile.
        receive(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The stub listens on LOOKUP_URL's port, so the app's lookups reach it. It is stopped in
        // finally to free the port for later tests.
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        try {
            receive(TelephonyManager.EXTRA_STATE_RINGING, "+919000000002");
            Robolectric.buildService(BeforeCallStartDialog.class, startedService(BeforeCallStartDialog.class)).create().startCommand(0, 1);
            // The newest window is the second call's card.
            card = windows.getViews().get(windows.getViews().size() - 1);
            waitForName(card, "Ravi Menon");
        } finally {
            server.stop(0);
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivTextDrawable).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ivProfile).getVisibility());
    }

    private static void waitForName(View card, String name) throws InterruptedException {
        TextView shown = (TextView) card.findViewById(R.id.tvName);
        // The name arrives after an asynchronous lookup. This waits up to 100 × 50 ms, about 5 s,
        // idling the main looper so its callback runs.
        for (int i = 0; i < 100 && !shown.getText().toString().equals(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(name, shown.getText().toString());
    }

    @Test
    public void missedCallFromSavedContactPostsItsName() {
        receive(TelephonyManager.EXTRA_STATE_RINGING, "+919000000001");
        receive(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Asha Verma", String.valueOf(missedCallTitle()));
    }

    @Test
    public void missedCallFromUnknownNumberPostsTheServersName() throws Exception {
        // Only this test stores a signup entry (user id and token) before an unknown caller's
        // lookup.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("signup_list", "[{\"user_id\":\"17\",\"user_token\":\"test-token\"}]").commit();
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        try {
            receive(TelephonyManager.EXTRA_STATE_RINGING, "+919000000002");
            receive(TelephonyManager.EXTRA_STATE_IDLE, null);
            // The notification is posted once the lookup returns, so this polls for up to about 5
            // s.
            for (int i = 0; i < 100 && missedCallTitle() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
        }
        assertEquals("Ravi Menon", String.valueOf(missedCallTitle()));
    }

    @Test
    public void endedCallClosesPreCallCardAndOpensAfterCallPopup() throws Exception {
        receive(TelephonyManager.EXTRA_STATE_RINGING, "+919000000001");
        receive(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        receive(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The ended call must stop the pre-call card's service.
        assertEquals(BeforeCallStartDialog.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Robolectric.buildService(CallEndDialogService.class, startedService(CallEndDialogService.class))
                .create().startCommand(0, 1);
        // The after-call service only asks for the popup. The test builds the activity from that
        // intent.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayCallDialogueActivity.class.getName(), popup.getComponent().getClassName());
        DisplayCallDialogueActivity card = Robolectric.buildActivity(DisplayCallDialogueActivity.class, popup).setup().get();
        assertEquals("Asha Verma", ((TextView) card.findViewById(R.id.tvName)).getText().toString());

        // An unknown caller is named by the server, with the operator and place of its series.
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        try {
            receive(TelephonyManager.EXTRA_STATE_RINGING, "+919000000002");
            receive(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            receive(TelephonyManager.EXTRA_STATE_IDLE, null);
            Robolectric.buildService(CallEndDialogService.class, startedService(CallEndDialogService.class))
                    .create().startCommand(0, 1);
            card = Robolectric.buildActivity(DisplayCallDialogueActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // loutBg holds the popup's views, so tvName is found inside it.
            waitForName(card.findViewById(R.id.loutBg), "Ravi Menon");
        } finally {
            server.stop(0);
        }
        assertEquals("Vodafone", ((TextView) card.findViewById(R.id.tvSimName)).getText().toString());
        assertEquals("Kerala, India", card.callerAddress);
    }

    /**
     * With the after-call notification on, the popup also posts the contact's name and number,
     * behind an intent no other app can change; a contact with no name gets a letter tile.
     */
    @Test
    public void afterCallPopupPostsNameAndNumberWhenTheSettingIsOn() {
        SettingsPrefs.setInt(app, "call_notification", 1);
        Robolectric.buildActivity(DisplayCallDialogueActivity.class,
                new Intent(app, DisplayCallDialogueActivity.class).putExtra("number", "9000000001").putExtra("cc", "91")).setup();
        // The after-call notification uses id 0, apart from the missed-call notification's 55.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        FrameLayout parent = new FrameLayout(app);
        // contentView is a RemoteViews. Applying it into a parent gives real views whose texts can
        // be read.
        parent.addView(posted.contentView.apply(app, parent));
        assertEquals("Asha Verma", ((TextView) parent.findViewById(R.id.title)).getText().toString());
        // The text field's id resolves through com.google.android.gms.R, not the app's R.
        assertEquals("9000000001", ((TextView) parent.findViewById(com.google.android.gms.R.id.text)).getText().toString());
        // isImmutable holds only when the PendingIntent was made with FLAG_IMMUTABLE.
        assertTrue(posted.contentIntent.isImmutable());

        // A contact with an empty name, replacing Asha in the stored list.
        saveContact("", "9000000003");
        DisplayCallDialogueActivity card = Robolectric.buildActivity(DisplayCallDialogueActivity.class,
                new Intent(app, DisplayCallDialogueActivity.class).putExtra("number", "9000000003").putExtra("cc", "91")).setup().get();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivTextDrawable).getVisibility());
    }
}
