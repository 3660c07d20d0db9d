/*
 * Shows the splash layout and posts a 2000 ms delayed task on the main-thread Handler that opens
 * YoutubeActivity and finishes the splash. It also starts NotifyService each time onCreate runs.
 * The back button is disabled, so the timer is the only way off this screen.
 */
package com.tellator.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.tellator.yerevanyoutubetranzit.HelperClasses.NotifyService;
import com.tellator.yerevanyoutubetranzit.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * The Handler is created when the activity is constructed on the main thread, so the posted
     * Runnable runs on the main looper.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        goToSecondScreen();
        // The service starts right after the delay is posted and does not wait for the splash to
        // end.
        startService(new Intent(this, NotifyService.class));


    }

    public void goToSecondScreen() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, YoutubeActivity.class));
                SplashActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * A splash made again, as on rotation, posts its own delay, so this one's is dropped.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The empty body swallows back presses, so the user cannot leave the splash before the 2000 ms
     * task runs.
     */
    @Override
    public void onBackPressed() {

    }
}
