package com.tellator;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.YoutubeApiStub;

/**
 * The host's part in tests and the launcher, as a rule: starts the API stand-in on a free port, points the
 * app's "apiUrl" at it, runs the main looper until Volley's answer is in, and lays lists out.
 */
public class StandInHost extends ExternalResource {
    public YoutubeApiStub stub;

    @Override
    protected void before() throws IOException {
        stub = new YoutubeApiStub(0);
        pointApiAt("http://127.0.0.1:" + stub.start() + "/youtube/v3/");
    }

    @Override
    protected void after() {
        stub.stop();
    }

    public static void pointApiAt(String apiUrl) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("apiUrl", apiUrl).commit();
    }

    /** Idles the main looper until done holds, for 10 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lays the list out on a tall screen and returns its rows in order. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }
}
