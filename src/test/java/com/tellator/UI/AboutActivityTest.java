/*
 * Checks the About screen's description, its six tappable links, its toolbar title, and that the
 * toolbar's up button starts the main screen.
 */
package com.tellator.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellator.yerevanyoutubetranzit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsDescriptionAndTappableLinksAndUpOpensTheMainScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String description = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(description.contains("Description:\n"));
        TextView links = about.findViewById(R.id.about_text2);
        // Counts the URLSpans across the whole of the second text.
        assertEquals(6, ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class).length);
        // LinkMovementMethod is what makes the spans respond to taps.
        assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("About", about.getSupportActionBar().getTitle());

        Toolbar toolbar = about.findViewById(R.id.toolbar);
        // The up button has no id here, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The up click must have started YoutubeActivity as the next activity.
        assertEquals(YoutubeActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
