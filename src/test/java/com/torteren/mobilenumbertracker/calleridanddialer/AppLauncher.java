package com.torteren.mobilenumbertracker.calleridanddialer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.util.ApiConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import stubserver.CallerIdServer;

/**
 * Starts the app on this machine: the server stand-in on the port of the settings' lookup URL,
 * then the launcher MainActivity under Robolectric, and prints what its first screen shows. Not a
 * test (the normal run skips it): mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The stub server must listen on the port the lookup URL names, or the screen's requests
        // get no answer.
        HttpServer server = CallerIdServer.start(URI.create(ApiConstants.LOOKUP_URL).getPort());
        try {
            // setup() takes the activity through create, start and resume, as a real launch does.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Lets the screen's requests to the server come back.
            for (int i = 0; i < 40; i++) {
                // 40 rounds of 50 ms give about 2 s for answers to arrive and their callbacks to
                // run on the main looper.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            print(activity.getWindow().getDecorView());
        } finally {
            // Stopping in finally frees the port even if the launch throws.
            server.stop(0);
        }
    }

    /**
     * Prints the toolbar title, the tab titles and the text of each TextView on the screen.
     */
    private static void print(View view) {
        // Views that are hidden or entirely off screen are skipped, together with their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Toolbar and TabLayout are view groups, so they are matched before the ViewGroup branch.
        // Their children are not walked, so their titles print only once.
        if (view instanceof Toolbar) {
            System.out.println("[toolbar] " + ((Toolbar) view).getTitle());
        } else if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("[tab" + (tabs.getTabAt(i).isSelected() ? ", selected] " : "] ") + tabs.getTabAt(i).getText());
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; a view with neither prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("[" + view.getClass().getSimpleName() + "] " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + view.getClass().getSimpleName() + ", hint] " + text.getHint());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
