package com.example.util;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.adapter.CallHistoryAdapter;
import com.example.model.CallLogData;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppPrefs2Test {

    /**
     * A long right swipe on a call-log row calls the number once CALL_PHONE is granted, and a long
     * left swipe opens a message to it.
     */
    @Test
    public void swipesOnCallRowCallAndMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Every field the row binds is set, empty where the value does not matter to the swipes.
        CallLogData call = new CallLogData();
        call.setPhoneNumber("9810012345");
        call.setName("Asha");
        call.setTime("");
        call.setDuration("");
        call.setSimName("");
        call.setLocation("Delhi");
        call.setCallType("Incoming");
        call.setPhotoId("");
        CallHistoryAdapter adapter = new CallHistoryAdapter(app, new ListView(app));
        adapter.setCallList(Collections.singletonList(call));
        // Touches are sent to this inner view, which handles the swipe.
        View row = adapter.getView(0, null, new ListView(app)).findViewById(R.id.mainCenterLayout);

        swipe(row, 200);
        // Without CALL_PHONE, a right swipe places no call.
        assertNull(nextStarted(Intent.ACTION_CALL));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        swipe(row, 200);
        assertEquals("tel:9810012345", nextStarted(Intent.ACTION_CALL).getDataString());

        // A left swipe opens SMS, which needs no permission.
        swipe(row, -200);
        Intent message = nextStarted(Intent.ACTION_VIEW);
        assertEquals("sms", message.getData().getScheme());
        assertEquals("9810012345", message.getData().getSchemeSpecificPart());
    }

    private static void swipe(View row, int distance) {
        // Down at x = 300, then move and up at 300 + distance, 10 ms apart: +200 swipes right,
        // -200 left.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 + distance, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300 + distance, 10, 0));
    }

    /** The next started activity with the action, skipping the detail screen a quick release opens. */
    private static Intent nextStarted(String action) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the started-activity queue and drops every intent with another action, so nothing
        // is left over for the next check.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
