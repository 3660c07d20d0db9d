/*
 * Checks that the splash screen starts NotifyService at once and ignores Back. Only two seconds
 * later does it start the main screen and finish.
 */
package com.tellator.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tellator.StandInHost;
import com.tellator.yerevanyoutubetranzit.HelperClasses.NotifyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Points the API base at the local stub server, so the started service reaches it.
     */
    @Rule
    public StandInHost host = new StandInHost();

    @Test
    public void startsTheCheckIgnoresBackAndOpensTheMainScreenAfterTwoSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NotifyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Back is pressed before any time passes; the next asserts show it neither finished nor
        // started anything.
        splash.onBackPressed();
        // 1900 ms stays just short of the two-second mark.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 100 ms more reaches 2000 ms, when the main screen must start.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(YoutubeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
