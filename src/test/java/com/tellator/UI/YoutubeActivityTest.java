/*
 * Drives YoutubeActivity against the local stub server through its package-visible fields, tapping
 * as a user would and reading rows back after laying the list out. Each awaited load shows up as a
 * new adapter object, so the helpers compare adapter identity with the one before. The tests cover
 * the first list and its highlight, opening a video, favorites across lists and offline,
 * playlists, the drawer menu, and starting without a network.
 */
package com.tellator.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellator.StandInHost;
import com.tellator.yerevanyoutubetranzit.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {
    @Rule
    public StandInHost host = new StandInHost();
    YoutubeActivity activity;

    void launch() throws Exception {
        activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        // Waits up to 10 s for the first list, all videos, to arrive.
        StandInHost.idleUntil(() -> activity.recyclerView.getAdapter() != null);
    }

    /** Picks a drawer row as a tap would, then waits for the list that it asks for. */
    void choose(int position) throws Exception {
        // Waits on identity, not content: a new adapter means the chosen list arrived. A choice
        // that sets no adapter would idle the full 10 s and then return.
        Object before = activity.recyclerView.getAdapter();
        // Goes through the drawer's item listener, the same path a tap takes.
        activity.drawerList.performItemClick(null, position, position);
        StandInHost.idleUntil(() -> activity.recyclerView.getAdapter() != before);
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : StandInHost.rows(activity.recyclerView)) {
            Button button = row.findViewById(R.id.button2);
            TextView name = row.findViewById(R.id.aNametxt);
            // Rows that show button2 take its text as the title; other rows take the aNametxt
            // text.
            titles.add(button.getVisibility() == View.VISIBLE ? button.getText().toString() : name.getText().toString());
        }
        return titles;
    }

    void tick(int row) {
        // The radioButton view is a CheckBox, and clicking it toggles the favorite tick.
        StandInHost.rows(activity.recyclerView).get(row).findViewById(R.id.radioButton).performClick();
    }

    List<Boolean> ticks() {
        List<Boolean> ticks = new ArrayList<>();
        for (View row : StandInHost.rows(activity.recyclerView)) ticks.add(((CheckBox) row.findViewById(R.id.radioButton)).isChecked());
        return ticks;
    }

    int textColor(int row) {
        return ((TextView) StandInHost.rows(activity.recyclerView).get(row).findViewById(R.id.aNametxt)).getCurrentTextColor();
    }

    boolean menuRowHighlighted(int row) {
        View view = activity.drawerList.getAdapter().getView(row, null, activity.drawerList);
        // Only a ColorDrawable background of exactly 0xffdcdcdc counts; any other background, or
        // none, is not highlighted.
        return view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == 0xffdcdcdc;
    }

    @Test
    public void listsTheChannelsVideosNewestFirstWithTheFirstRowHighlighted() throws Exception {
        launch();
        // Newest first, as the stub sorts by publish time; white text in row 0 and black in row 1
        // mark the first row as selected.
        assertEquals(List.of("BadMovie #2", "Parody #2", "React: the challenge", "Parody #1", "BadMovie #1"), titles());
        assertEquals(activity.getColor(R.color.white), textColor(0));
        assertEquals(activity.getColor(R.color.black), textColor(1));
    }

    @Test
    public void tappingAVideoHighlightsAndOpensIt() throws Exception {
        launch();
        // Row 2's video id is vid3, and the white text moves from row 0 to row 2.
        StandInHost.rows(activity.recyclerView).get(2).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid3", watch.getDataString());
        assertEquals(activity.getColor(R.color.black), textColor(0));
        assertEquals(activity.getColor(R.color.white), textColor(2));
    }

    @Test
    public void tickedVideosShowTickedInEveryListAndInFavoritesOfflineAndUntickingRemovesThem() throws Exception {
        launch();
        // Ticks Parody #2 and Parody #1, rows 1 and 3 of the first list.
        tick(1);
        tick(3);
        choose(1);
        Object playlists = activity.recyclerView.getAdapter();
        // Row 1 of the playlists list is the Parody playlist, as the playlists test shows.
        StandInHost.rows(activity.recyclerView).get(1).performClick();
        StandInHost.idleUntil(() -> activity.recyclerView.getAdapter() != playlists);
        assertEquals(List.of("Parody #2", "Parody #1"), titles());
        // Ticks made in one list show in another.
        assertEquals(List.of(true, true), ticks());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network info is saved above and removed here, so favorites must come from
        // preferences alone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        choose(2);
        assertEquals(List.of("Parody #2", "Parody #1"), titles());
        assertEquals(List.of(true, true), ticks());
        // Unticking Parody #2 leaves only the other video's id in the stored "id" array.
        tick(0);
        assertEquals("[\"vid2\"]", PreferenceManager.getDefaultSharedPreferences(activity).getString("id", null));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        choose(0);
        // Back online, only row 3, Parody #1, remains ticked in all videos.
        assertEquals(List.of(false, false, false, true, false), ticks());
    }

    @Test
    public void playlistsShowAsButtonsAndATapListsThePlaylistsVideos() throws Exception {
        launch();
        choose(1);
        assertEquals(List.of("YYT |BadMovie|", "YYT |Parody|"), titles());
        Object playlists = activity.recyclerView.getAdapter();
        StandInHost.rows(activity.recyclerView).get(1).performClick();
        StandInHost.idleUntil(() -> activity.recyclerView.getAdapter() != playlists);
        assertEquals(List.of("Parody #2", "Parody #1"), titles());
    }

    @Test
    public void theMenuHighlightsAllVideosOrElseRowOneAndOpensAbout() throws Exception {
        launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The drawer slides in as it is drawn, and nothing draws here: step its slide by hand.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
        // The toggle click must have opened the drawer.
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerList));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.drawerList.getAdapter().getCount(); i++) {
            View row = activity.drawerList.getAdapter().getView(i, null, activity.drawerList);
            assertTrue(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable() != null);
            rows.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        }
        assertEquals(List.of("All videos", "Playlists", "Favorites", "About"), rows);
        // All videos highlights row 0; choosing favorites (2) moves the highlight to row 1, as
        // playlists would.
        assertTrue(menuRowHighlighted(0) && !menuRowHighlighted(1));
        choose(2);
        assertTrue(!menuRowHighlighted(0) && menuRowHighlighted(1));
        // Tapped directly, since About sets no new adapter for choose() to wait on.
        activity.drawerList.performItemClick(null, 3, 3);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkItSaysSoAndAsksNothing() throws Exception {
        // The network goes before the activity is built, so its first choose(0) meets the offline
        // branch.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(activity.recyclerView.getAdapter());
        // The stub's counter proves that no API request left the app.
        assertEquals(0, host.stub.requests.get());
    }
}
