/*
 * Runs NotifyService against the local stub server and checks, through Robolectric's shadows, what
 * it leaves behind. That means the title stored under "videoName", the notification with id
 * 324234, a repeating alarm, and how it reacts to the stop broadcast. Each test gets a fresh
 * application, so preferences, notifications and alarms start empty.
 */
package com.tellator.yerevanyoutubetranzit.HelperClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellator.StandInHost;
import com.tellator.UI.YoutubeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    @Rule
    public StandInHost host = new StandInHost();

    NotifyService start() {
        // Creates the service and delivers one start command, with flags 0 and start id 1, as the
        // system would.
        return Robolectric.buildService(NotifyService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void aNewTitleIsStoredAndNotifiedWhileTheMainThreadRunsOnAndTheDailyCheckBegins() throws Exception {
        // A one-second thumbnail delay holds the notification back, so the test can see the title
        // stored and the alarm set while the notification count is still 0.
        host.stub.thumbnailDelay = 1000;
        start();
        StandInHost.idleUntil(() -> preferences.getString("videoName", null) != null);
        assertEquals("BadMovie #2", preferences.getString("videoName", null));
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        assertEquals(24 * 60 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
        assertEquals(0, notifications.size());
        StandInHost.idleUntil(() -> notifications.size() > 0);
        // 324234 is the id the notification must use.
        Notification notification = notifications.getNotification(324234);
        assertEquals("BadMovie #2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification must open the main screen.
        assertEquals(YoutubeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theSameTitleSetsADailyAlarmThatStartsTheServiceThroughAutoStart() throws Exception {
        // Stored beforehand and equal to the stub's newest title, so nothing new is found.
        preferences.edit().putString("videoName", "BadMovie #2").commit();
        NotifyService service = start();
        // Waits until the service has stopped its foreground state.
        StandInHost.idleUntil(() -> shadowOf(service).isForegroundStopped());
        assertEquals(0, notifications.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());

        // Fires the alarm's PendingIntent by hand; idling delivers the broadcast to AutoStart,
        // which starts the service again.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theStopBroadcastStopsTheServiceAndClearsNotificationsOnlyWithItsExtra() throws Exception {
        NotifyService service = start();
        StandInHost.idleUntil(() -> notifications.size() > 0);
        // Without the extra, the broadcast must leave the service running and its notification
        // shown.
        app.sendBroadcast(new Intent(NotifyService.ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(1, notifications.size());

        app.sendBroadcast(new Intent(NotifyService.ACTION).putExtra(NotifyService.STOP_SERVICE_BROADCAST_KEY, 1));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, notifications.size());
    }

    @Test
    public void aFailedRequestChangesNothing() throws Exception {
        // Opens a socket on a free port and closes it, so a connection there is refused and the
        // request fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandInHost.pointApiAt("http://127.0.0.1:" + closedPort + "/youtube/v3/");
        NotifyService service = start();
        AtomicBoolean finished = new AtomicBoolean();
        // Volley calls this when the request finishes, whether it succeeded or failed.
        service.queue.addRequestFinishedListener(request -> finished.set(true));
        StandInHost.idleUntil(finished::get);
        // Proves the wait ended on the failure rather than on the 10 s limit.
        assertTrue(finished.get());
        assertNull(preferences.getString("videoName", null));
        assertEquals(0, notifications.size());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
