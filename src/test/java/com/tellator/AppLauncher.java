/*
 * Launches the app as a user would under Robolectric, with the local stub server answering API
 * calls. It prints the toolbar title, each drawer row with its highlight, and each list row's
 * title.
 */
package com.tellator;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellator.UI.SplashActivity;
import com.tellator.UI.YoutubeActivity;
import com.tellator.yerevanyoutubetranzit.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user does, with Robolectric as Android's host and the API stand-in as
 * YouTube, and prints what the main screen shows. Not a test: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Rule
    public StandInHost host = new StandInHost();

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time let the splash screen's delayed start of the main screen
        // fire.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Built from the intent the splash started, so the main screen gets exactly what the
        // splash sent.
        YoutubeActivity main = Robolectric.buildActivity(YoutubeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Volley answers off the main thread; idling until an adapter is set lets its delivery
        // run.
        StandInHost.idleUntil(() -> list.getAdapter() != null);

        System.out.println("== " + main.getSupportActionBar().getTitle() + " ==");
        ListView menu = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // Any background at all on a row counts as highlighted here.
            System.out.println("menu: " + ((TextView) row.findViewById(R.id.txtTitle)).getText() + (row.getBackground() != null ? "  (highlighted)" : ""));
        }
        for (View row : StandInHost.rows(list)) {
            System.out.println("row:  " + ((TextView) row.findViewById(R.id.aNametxt)).getText());
        }
    }
}
