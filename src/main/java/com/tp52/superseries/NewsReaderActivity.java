/*
 * Shows one article passed in through intent extras: title, date, header image URL, HTML body and
 * post URL. The body is rendered in a WebView with JavaScript on, the image is loaded with Glide,
 * and tapping the image opens ImageViewActivity with that image and the title. The share button
 * sends the post URL through the system chooser. Nested scrolling is switched off while paused and
 * on again when resumed, and leaving by back or the up arrow plays the slide-out animation.
 */
package com.tp52.superseries;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.tp52.superseries.custom_classes.ImageViewActivity;
import com.tp52.superseries.data.models.photos.Item_;
import com.tp52.superseries.data.singletons.TypeFaceSingleton;

public class NewsReaderActivity extends AppCompatActivity {

    NestedScrollView mNestedScroll;
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_reader);

        // Phones are locked to portrait; tablets keep the default orientation behaviour.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Window window = getWindow();
        // setStatusBarColor takes effect only with the bar-background flag set and the translucent
        // status flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        Intent intent = getIntent();

        WebView mWebView = (WebView) findViewById(R.id.card_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Requires extras on the intent; each getExtras() call here and below relies on the keys
        // that the main list's card click puts in. The HTML is loaded with a null base URL.
        mWebView.loadDataWithBaseURL(null, intent.getExtras().getString("html"), "text/html", "utf-8", null);

        final ImageView mImage = (ImageView)findViewById(R.id.card_image);

        // Kept in a field so the image click listener can reuse it.
        imageUrl = intent.getExtras().getString("image");

        Glide.with(this)
                .load(imageUrl)
                .into(mImage);

        final TextView mTitle = (TextView) findViewById(R.id.news_title);

        final TextView mTimeStamp = (TextView) findViewById(R.id.news_date);

        final String url = intent.getExtras().getString("url");

        ImageView mShareButton = (ImageView) findViewById(R.id.news_share_button);

        // Without a post URL the share button gets no listener, so taps on it do nothing.
        if(mShareButton!=null && url!=null) {
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Answers.getInstance().logShare(new ShareEvent()
                                    .putContentName("Share News Article")
                                    .putContentType("News Share")
                                    .putContentId(url)
                    );

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareSubject = "52 Super series content";
                    String shareBody = url;
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });
        }

        mTitle.setTypeface(TypeFaceSingleton.getmagistralMedium());
        mTitle.setText(intent.getExtras().getString("title"));

        mTimeStamp.setTypeface(TypeFaceSingleton.getUbuntuLight());
        mTimeStamp.setText(intent.getExtras().getString("date"));

        mNestedScroll = (NestedScrollView) findViewById(R.id.news_scrollview);

        mImage.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          Intent imageViewIntent = new Intent(NewsReaderActivity.this, ImageViewActivity.class);
                                          // The viewer gets the same image URL and the title
                                          // exactly as it is displayed.
                                          imageViewIntent.putExtra("photo", new Item_(imageUrl, mTitle.getText().toString() ));

                                          Answers.getInstance().logContentView(new ContentViewEvent()
                                                  .putContentName("Image View Activity")
                                                  .putContentType("View News Photo")
                                                  .putContentId(url));

                                          // Uses the same transition name as the list card, so the
                                          // image animates into the viewer.
                                          ActivityOptionsCompat options = ActivityOptionsCompat.
                                                  makeSceneTransitionAnimation(NewsReaderActivity.this, mImage, "imageTransition");
                                          startActivity(imageViewIntent, options.toBundle());
                                      }
                                  }
        );

    }

    @Override
    protected void onPause() {
        super.onPause();
        // mNestedScroll is set in onCreate, which runs before onPause and onResume.
        mNestedScroll.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onResume(){
        super.onResume();
        mNestedScroll.setNestedScrollingEnabled(true);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after super so it replaces the exit animation: 0 means no enter animation, and
        // slide_out animates this screen away.
        overridePendingTransition(0, R.anim.slide_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Routes the up arrow through onBackPressed so both ways out play the same animation.
            onBackPressed();
        }

        // Returns true for every item, so no item is passed on to other handlers.
        return true;
    }

}
