package com.torteren.mobilenumbertracker.calleridanddialer;

import static com.torteren.mobilenumbertracker.calleridanddialer.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.example.util.ApiConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;

import stubserver.CallerIdServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppTabTest {

    /** The last tab lists the apps the server promotes, by name, and loads each one's icon. */
    @Test
    public void listsTheServersPromotedApps() throws Exception {
        // The stub server listens on the port of the app's lookup URL, so the app's requests reach
        // it. It is stopped in finally so a failed assertion does not leave the port bound.
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        GridView grid;
        ImageView[] icons = new ImageView[2];
        try {
            MainActivity activity = startOnTab(4);
            // This tab's grid uses the id locationList as well.
            grid = (GridView) activity.fragments[4].getView().findViewById(R.id.locationList);
            // Waits at most 100 × 50 ms, about 5 s. The sleep lets the network thread answer, and
            // idle runs the result it posted.
            for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
                idle();
                Thread.sleep(50);
            }
            ListAdapter apps = grid.getAdapter();
            assertEquals(2, apps.getCount());
            assertEquals("Flashlight", text(apps.getView(0, null, grid), R.id.tvAppName));
            assertEquals("QR Scanner", text(apps.getView(1, null, grid), R.id.tvAppName));
            // The icon views are kept so they can be checked after the server is stopped.
            for (int row = 0; row < 2; row++) {
                icons[row] = (ImageView) apps.getView(row, null, grid).findViewById(R.id.ivAppIcon);
            }
            // Picasso hands finished loads on in batches after a delay on the shadow clock.
            for (int i = 0; i < 100 && (icons[0].getDrawable() == null || icons[1].getDrawable() == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
        }
        // Icons that loaded before the server stopped stay set.
        assertNotNull(icons[0].getDrawable());
        assertNotNull(icons[1].getDrawable());
    }
}
