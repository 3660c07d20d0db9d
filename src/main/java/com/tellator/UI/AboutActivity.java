/*
 * Shows a static "About" screen. It inflates the layout, sets up a toolbar whose navigation arrow
 * opens YoutubeActivity, and fills two text views from inline HTML. The first view holds the
 * channel description and the second holds a block of anchors that can be tapped once a
 * LinkMovementMethod is attached. Nothing on the screen is loaded at run time, so changing its
 * text means editing the HTML strings in onCreate.
 */
package com.tellator.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tellator.yerevanyoutubetranzit.R;

public class AboutActivity extends AppCompatActivity{
    TextView descriptionView;
    TextView linksView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //TOOLBAR START==============================================================
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null only because setSupportActionBar ran on the line
        // above, so these calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About");
        // A tap on the arrow starts YoutubeActivity and does not call finish(), so this activity
        // stays on the back stack underneath it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, YoutubeActivity.class);
                AboutActivity.this.startActivity(intent);
            }
        });
        //TOOLBAR END===============================================================

        descriptionView = findViewById(R.id.about_text);
        linksView = findViewById(R.id.about_text2);
        // The one-argument Html.fromHtml turns each "<br />" into a line break, which is how the
        // paragraph spacing is built; a plain setText would show the tags literally.
        descriptionView.setText(Html.fromHtml(
                        "<br />Description:<br /><br />Բազմաբովանդակ հայկական ալիք հումորային ժանրի մեջ, որը բաղկացած է հետևյալ հիմնական կատեգորիաներից՝<br /><br />" +
                        "YYT |BadMovie| - Հաղորդաշար կապված պլագիատ \"անորակ\" սերիալների և ֆիլմերի մեկնաբանության հետ,<br />" +
                        "YYT |Parody| - Հաղորդաշար կապված հայտնի հաղորդումների նմանակումների հետ,<br />" +
                        "YYT |React| - Հաղորդաշար կապված տարբեր տեսակի չելլենջների հետ,<br />" +
                        "YYT |Rec| - Հաղորդաշար կապված տարբեր տեսակի թրեյլերների, կարճ հոլովակների հումորային հնչյունավորումների հետ։<br /><br />" +
                        "Հ.Գ. Կատեգորիաները կարող են ժամանակի ընթացքում ավելանալ և բացի վերը նշված հիմնական կատեգորիաներից կարող եք գտնել այլ հետաքրքրաշարժ հոլովակներ ևս:<br /><br />" +
                        "Շնորհակալություն ալիքը դիտելու և ինչու չէ նաև \"Subscribe\" լինելու համար. "));
        linksView.setText(Html.fromHtml(
                "Links:<br /><a href=\"https://video.example/channel/sample-channel\">YYT Youtube</a><br />" +
                "<a href=\"https://social.example/channel-page/\">YYT Facebook</a><br />" +
                "<a href=\"https://network.example/channel\">YYT Vkontakte</a><br />" +
                "<a href=\"https://photos.example/channel/\">YYT Instragram</a><br />" +
                "<a href=\"https://photos.example/alex/\">Alex's Instagram</a><br />" +
                "<a href=\"https://photos.example/maria/\">Maria's Instagram</a><br /><br />" +
                "<br />Developer:<br />Sample Developer<br />Պատվերների համար զանգահարել ՝ 000 00 00 00"));
        // Without this movement method the anchors still render as link spans, but tapping them
        // does nothing.
        linksView.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
