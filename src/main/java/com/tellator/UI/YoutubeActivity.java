/*
 * Runs the main screen: a toolbar with a drawer toggle, a drawer menu, and one list that choose()
 * fills. choose() opens About, sends a query through request(), or reads stored favorites.
 * request() parses the JSON answer into parallel lists of titles, thumbnail URLs and ids. Both
 * paths end in show(), which installs a new adapter whose click listener either loops back into
 * request() for a playlist's videos or opens a video.
 */
package com.tellator.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tellator.yerevanyoutubetranzit.HelperClasses.ConnectivityReceiver;
import com.tellator.yerevanyoutubetranzit.HelperClasses.ListAdapter;
import com.tellator.yerevanyoutubetranzit.HelperClasses.RecyclerViewAdapter;
import com.tellator.yerevanyoutubetranzit.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: a drawer menu fed by ListAdapter over one RecyclerView, whose RecyclerViewAdapter
 * is replaced on each choice (its click listener is static, so one list shows at a time).
 */
public class YoutubeActivity extends AppCompatActivity {
    /**
     * Parallel arrays: index i is a menu row's title and icon, and also the position that choose()
     * receives.
     */
    static final String[] MENU_TITLES = {"All videos", "Playlists", "Favorites", "About"};
    static final int[] MENU_ICONS = {R.drawable.ic_all_videos, R.drawable.ic_playlists, R.drawable.ic_favorites, R.drawable.ic_about};

    DrawerLayout drawerLayout;
    ListView drawerList;
    RecyclerView recyclerView;
    RequestQueue queue;
    /**
     * Queries are appended to this base with no separator, so the base must end in a slash, as the
     * default does.
     */
    String apiUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        //TOOLBAR START==============================================================
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This only works after setSupportActionBar() above; in the other order
        // getSupportActionBar() gives null.
        getSupportActionBar().setTitle(R.string.app_name);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        //TOOLBAR END===============================================================

        drawerList = findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        queue = Volley.newRequestQueue(getApplicationContext());
        // Read once here; a later change to "apiUrl" reaches only activities created afterwards.
        apiUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("apiUrl", "https://www.googleapis.com/youtube/v3/");
        // Stays last because choose() uses every field assigned above; it loads all videos as the
        // screen opens.
        choose(0);
    }

    /**
     * Menu rows: 0 all videos, 1 playlists, 2 favorites, 3 about. ListAdapter highlights row 0
     * while all videos show and row 1 otherwise.
     */
    void choose(int position) {
        drawerLayout.closeDrawers();
        // About returns before the menu adapter is rebuilt, so the highlight and the list stay
        // unchanged behind it.
        if (position == 3) {
            startActivity(new Intent(this, AboutActivity.class));
            return;
        }
        drawerList.setAdapter(new ListAdapter(this, MENU_TITLES, MENU_ICONS, position == 0));
        if (position == 0) {
            request("search?order=date&part=snippet&channelId=YOUR_CHANNEL_ID&maxResults=50&key=YOUR_API_KEY", false, true);
        } else if (position == 1) {
            // With playlist true, onResponse takes each item's id as a plain string, and a tap in
            // show() fetches that playlist's items.
            request("playlists?part=snippet&channelId=YOUR_CHANNEL_ID&maxResults=50&key=YOUR_API_KEY", true, false);
        } else {
            // Favorites come from the preferences that RecyclerViewAdapter writes, so they show offline.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            // Each key holds a JSON string array, and the three arrays line up by index; a missing
            // key gives "[]", which becomes an empty list. Arrays.asList is fixed-size, so each
            // result is copied into an ArrayList that can grow and shrink.
            show(new ArrayList<>(Arrays.asList(gson.fromJson(sharedPreferences.getString("value", "[]"), String[].class))),
                    new ArrayList<>(Arrays.asList(gson.fromJson(sharedPreferences.getString("image", "[]"), String[].class))),
                    new ArrayList<>(Arrays.asList(gson.fromJson(sharedPreferences.getString("id", "[]"), String[].class))),
                    false, true, false);
        }
    }

    /**
     * Loads a list from the API: videos of the channel or of a playlist, or (playlist true) the
     * channel's playlists. A failed request leaves the list as it was.
     */
    void request(String query, final boolean playlist, final boolean allVideos) {
        // Checked before queueing: when offline, nothing is sent, a toast shows, and the list
        // stays as it was.
        if (!new ConnectivityReceiver().isConnected()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // Volley calls both listeners on the main thread, so show() may touch views.
        queue.add(new JsonObjectRequest(Request.Method.GET, apiUrl + query, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<String> titles = new ArrayList<>();
                ArrayList<String> thumbnails = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                try {
                    JSONArray items = response.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject snippet = item.getJSONObject("snippet");
                        // Where the id sits depends on the endpoint: playlists put a string in
                        // item.id, playlistItems put it in snippet.resourceId.videoId, and search
                        // puts it in item.id.videoId, which gives null if absent. A search item
                        // with id {"videoId":"vid3"} yields "vid3".
                        String id = playlist ? item.getString("id")
                                : snippet.has("resourceId") ? snippet.getJSONObject("resourceId").getString("videoId")
                                : item.getJSONObject("id").optString("videoId", null);
                        // A channel search also lists the channel itself, which has no videoId.
                        if (id == null) continue;
                        ids.add(id);
                        titles.add(snippet.getString("title"));
                        thumbnails.add(snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSONException drops the whole answer, items already parsed included, so
                    // show() is skipped and the old list stays.
                    return;
                }
                show(titles, thumbnails, ids, playlist, false, allVideos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    /**
     * ids and playlist are final because the listener reads them after show() returns.
     */
    void show(ArrayList<String> titles, ArrayList<String> thumbnails, final ArrayList<String> ids, final boolean playlist, boolean fav, boolean allVideos) {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, titles, thumbnails, ids, playlist, fav, allVideos);
        adapter.setOnItemClickListener(new RecyclerViewAdapter.ClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                if (playlist) {
                    // The tapped row's id becomes playlistId; because playlist is false here, rows
                    // of the new list open videos.
                    request("playlistItems?part=snippet&playlistId=" + ids.get(pos) + "&maxResults=50&key=YOUR_API_KEY", false, false);
                } else {
                    // ACTION_VIEW lets whichever installed app handles the watch link show the
                    // video.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + ids.get(pos))));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
