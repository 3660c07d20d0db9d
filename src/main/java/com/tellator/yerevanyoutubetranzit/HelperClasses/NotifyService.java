/*
 * Checks whether a channel's newest upload has changed and posts a notification when it has.
 * onStartCommand registers the stop receiver, loads the last saved title into videoName and calls
 * checkNewVideoJson, which queues a Volley GET. The response handler compares the newest title,
 * saves a new one with its thumbnail URL, reschedules the daily AutoStart alarm, then starts a
 * thread that runs notifyNewVideo. videoName, imageUrl and the notify flag are the state shared
 * between the response callback and that thread. A broadcast with ACTION whose stop extra equals
 * RQS_STOP_SERVICE stops the service and clears the notifications.
 */
package com.tellator.yerevanyoutubetranzit.HelperClasses;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tellator.UI.YoutubeActivity;
import com.tellator.yerevanyoutubetranzit.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends Service {
    public static String ACTION = "NotifyServiceAction";

    public static String STOP_SERVICE_BROADCAST_KEY = "StopServiceBroadcastKey";
    /**
     * This is the only extra value that makes NotifyServiceReceiver stop the service; any other
     * value, including a missing extra, is ignored.
     */
    static final int RQS_STOP_SERVICE = 1;

    NotifyServiceReceiver notifyServiceReceiver;
    RequestQueue queue;
    String videoName;
    String url;
    Notification notification;
    Notification legacyNotification;
    NotificationManager notificationManager;
    NotificationManager legacyNotificationManager;
    String imageUrl;
    Bitmap image;
    /**
     * The flag is set in onResponse before the worker thread starts, so the thread sees it, and
     * notifyNewVideo clears it once it has handled a post.
     */
    boolean notify = false;
    /**
     * The same id is used for the foreground call and for notify, so a new post replaces the
     * previous one instead of stacking.
     */
    int notifId = 324234;
    JsonObjectRequest stateReq;
    @Override
    public void onCreate() {
        notifyServiceReceiver = new NotifyServiceReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        registerReceiver(notifyServiceReceiver, intentFilter);
        // With no saved title the value is "Nothing Found", so on a first run almost any fetched
        // title differs and triggers a notification.
        videoName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("videoName", "Nothing Found");
        Log.d("NotifyService", "YYT ");
        checkNewVideoJson();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notifyServiceReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class NotifyServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of 0 means a broadcast that does not carry the key never stops the
            // service.
            int rqs = intent.getIntExtra(STOP_SERVICE_BROADCAST_KEY, 0);
            if (rqs == RQS_STOP_SERVICE) {
                stopSelf();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has showing, not only the one with
                // notifId.
                notificationManager.cancelAll();
            }
        }
    }

    public void checkNewVideoJson() {
        // The queue is built once and reused by later checks in the same service instance.
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        // order=date puts the newest upload at items[0]; only that entry is read. The API's base
        // comes from the "apiUrl" preference, so a stand-in can answer in its place.
        url = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("apiUrl", "https://www.googleapis.com/youtube/v3/") + "search?order=date&part=snippet&channelId=YOUR_CHANNEL_ID&maxResults=10&key=YOUR_API_KEY";
        // The null body makes this a plain GET, and Volley delivers both listeners on the main
        // thread.
        stateReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If "items" is missing or empty, the getters throw JSONException, and the
                    // catch below skips both the alarm and the notify thread. For example, with
                    // "A" saved and "B" fetched, videoName becomes "B", imageUrl takes
                    // snippet.thumbnails.default.url, "B" is saved and notify is set to true.
                    if (!response.getJSONArray("items").getJSONObject(0).getJSONObject("snippet").getString("title").equals(videoName)) {
                        videoName = response.getJSONArray("items").getJSONObject(0).getJSONObject("snippet").getString("title");
                        imageUrl = response.getJSONArray("items").getJSONObject(0).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").getString("url");
                        // apply writes to disk asynchronously but updates the in-memory
                        // preferences at once, so notifyNewVideo reads the new title.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("videoName", videoName).apply();
                        notify = true;
                        Log.d("NotifyService", "YYT uploaded a new video.");
                    }
                    // New title or not: the AutoStart broadcast repeats every
                    // 1000*60*60*24 = 86,400,000 ms (24 h), and the first one also fires 24 h
                    // from now. The request code and intent stay the same, so this alarm
                    // replaces any earlier one.
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent autoStartIntent = new Intent(getApplicationContext(), AutoStart.class);
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, autoStartIntent , 0);

                    //For repetitive alarms
                    if (alarmManager != null) {
                        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
                                AlarmManager.INTERVAL_DAY, alarmIntent);
                    }
                    // Runs whether the title is new or not; the notify flag decides whether
                    // anything is posted. Its own thread keeps the thumbnail download off the
                    // main thread, where Volley delivers responses.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            notifyNewVideo();
                        }
                    }).start();
                } catch (JSONException e) {
                    // A malformed response only prints a stack trace, and no alarm is set for that
                    // round.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so after a failed request no alarm is rescheduled and
            // notify keeps its value.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(stateReq);
    }

    public void notifyNewVideo() {
        String notificationText = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("videoName", "Nothing Found");
        Intent intent = new Intent(getApplicationContext(), YoutubeActivity.class);
        // The tap target opens YoutubeActivity with request code 0 and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        // onResponse runs this on a thread of its own, so the blocking thumbnail download below
        // leaves the main thread free; permitAll keeps StrictMode from flagging it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // On IOException image keeps its previous value, which is null if no download has
        // succeeded yet, and the notification then shows no large icon.
        try (InputStream stream = (InputStream)new URL(imageUrl).getContent()) {
            image = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Android 8.0 and later need a channel, so this branch creates one; older versions take
        // the plain builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("1",
                    "my_channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists updates its description, so the channel
            // text follows the latest saved title.
            mChannel.setDescription(notificationText);

            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            notification = new NotificationCompat.Builder(
                    getApplicationContext(), "1")
                    .setSmallIcon(R.drawable.notif_logo)
                    .setContentTitle("YYT uploaded a new video.")
                    .setContentText(notificationText)
                    .setLargeIcon(image)
                    .setContentIntent(contentIntent)
                    .build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            // This briefly promotes the service to the foreground with this notification, and
            // stopForeground(true) at once drops that state and removes it, so only the notify
            // call below leaves a notification showing.
            startForeground(notifId, notification);
            stopForeground(true);
            // A notification is posted only when onResponse saw a changed title; otherwise this
            // run ends having only built the notification.
            if (notify) {
                notificationManager.notify(
                        notifId, notification);
                notify = false;
            }
        }
        else {
            legacyNotification = new Notification.Builder(getApplicationContext()).setContentTitle("YYT uploaded a new video.")
                    .setContentText(notificationText).setSmallIcon(R.drawable.notif_logo)
                    .setAutoCancel(false).setLargeIcon(image)
                    .setContentIntent(contentIntent).build();
            legacyNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Setting FLAG_AUTO_CANCEL after build overrides the setAutoCancel(false) above, so a
            // tap dismisses the notification on older versions too.
            legacyNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            legacyNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            if (notify) {
                if (legacyNotificationManager != null) {
                    legacyNotificationManager.notify(notifId, legacyNotification);
                }
                // The flag is cleared even when no NotificationManager was returned and nothing
                // was posted.
                notify = false;
            }
        }
    }
}
