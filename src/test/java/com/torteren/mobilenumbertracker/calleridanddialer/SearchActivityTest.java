package com.torteren.mobilenumbertracker.calleridanddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.example.service.GetContactHistoryDetailService;
import com.example.util.ApiConstants;
import com.example.util.AppPrefs2;
import com.example.util.SearchHistoryManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;

import stubserver.CallerIdServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Types each number, presses the keyboard's search key and waits for the server's answer. */
    private SearchActivity search(String... numbers) throws Exception {
        // Searches need a stored default code. "91" matches the numbers used below.
        AppPrefs2.setString(RuntimeEnvironment.getApplication(), "param_valid_defaultcountry_code", "91");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The server starts after setup and is stopped in finally even if a wait throws.
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        try {
            for (String number : numbers) {
                activity.search_edit.setText(number);
                // This acts as if the keyboard's search key were pressed.
                activity.search_edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                View progress = activity.findViewById(R.id.pb_loading);
                // Waits while the progress bar shows, for at most 100 × 50 ms.
                for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
        } finally {
            server.stop(0);
        }
        return activity;
    }

    /**
     * A known number with no image fills the card with its letter tile and the operator (after a
     * number without one), joins the history and, from the main screen, starts its lookup.
     */
    @Test
    public void knownNumberShowsServersNameAndIsKeptInHistory() throws Exception {
        // Set to true so the check after 3 s shows the lookup cleared it.
        MainActivity.isActive = true;
        // The first number has no operator. The second must then show the operator label again.
        SearchActivity activity = search("6000000077", "9000000001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.apiSearchResult).getVisibility());
        assertEquals("Asha Verma", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivProfileDrawable).getVisibility());
        TextView operator = (TextView) activity.findViewById(R.id.simname);
        assertEquals(View.VISIBLE, operator.getVisibility());
        assertEquals("Vodafone", operator.getText().toString());
        // History is newest first.
        assertEquals(Arrays.asList("9000000001", "6000000077"), new SearchHistoryManager(activity).getHistory());
        // A tap on the card hands the number's place on to the detail screen.
        activity.findViewById(R.id.apiSearchResult).performClick();
        assertEquals("Kerala, India", shadowOf(activity).getNextStartedActivity().getStringExtra("location"));
        // Erasing the number hides the clear button.
        activity.search_edit.setText("");
        assertEquals(View.GONE, activity.findViewById(R.id.clear_btn).getVisibility());

        // Moves the shadow clock 3 s. By then the flag is cleared and the lookup service has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(MainActivity.isActive);
        Intent started;
        // Other services may have started first, so they are skipped until the lookup service is
        // found or none are left.
        do {
            started = shadowOf(activity.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(GetContactHistoryDetailService.class.getName()));
        assertNotNull(started);
    }

    @Test
    public void unknownNumberShowsNoDataFound() throws Exception {
        SearchActivity activity = search("9000000077");
        assertEquals(View.GONE, activity.findViewById(R.id.apiSearchResult).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nodatafound).getVisibility());
    }
}
