/*
 * Drives the main screen under Robolectric. Before each test it waits for the main page content to
 * load into MainPageContentSingleton, then builds MainActivity and taps cards in its grid. Each
 * tap is followed through the intent AppHost records. The news reader and photo viewer started
 * from those intents are checked for the post's title, date, share text and photo. The last two
 * tests bind MainRecyclerAdapter directly, to check a reused card and the YouTube id parsing.
 */
package com.tp52.superseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tp52.superseries.custom_classes.ImageViewActivity;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.models.maincontent.MainContent;
import com.tp52.superseries.data.singletons.MainPageContentSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J3, J4: the main screen's cards open the news reader and the YouTube player. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHost {
    /**
     * Rebuilt before every test; the rotation test replaces it with a recreated activity so
     * tapCard reads the new screen.
     */
    MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        // A one-element array lets the anonymous listener set the flag, because a captured local
        // must be effectively final.
        final boolean[] loaded = new boolean[1];
        // Loading the content before the activity is built means the grid has items when setup()
        // runs.
        MainPageContentSingleton.refreshFromSource(new URLAPIProcessor.URLAPIProcessorListener() {
            @Override
            public void apiProcesserFinished(URLAPIProcessor processor, String data) {
                loaded[0] = true;
            }

            // An error leaves loaded false, so the wait below does not end early on a failed load.
            @Override
            public void apiProcesserError(URLAPIProcessor processor, String error) {
            }
        }, RuntimeEnvironment.getApplication());
        AppHost.waitUntil(() -> loaded[0]);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the card at the position of the News tab's grid. */
    void tapCard(int position) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.main_recycler_view);
        // A view holder exists only once the RecyclerView has laid that row out, so the lookup is
        // polled before clicking.
        AppHost.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
    }

    @Test
    public void newsCardOpensTheReaderWhichSharesThePostAndOpensItsPhoto() throws Exception {
        // Position 0 of the sample content is the news post that opens the reader.
        tapCard(0);
        // waitForStart returns the next intent the app started; its component names the screen
        // that was opened.
        Intent news = AppHost.waitForStart();
        assertEquals(NewsReaderActivity.class.getName(), news.getComponent().getClassName());

        // The reader is started from the very intent the card sent, so that intent's extras are
        // the expected title, date and url.
        NewsReaderActivity reader = AppHost.<NewsReaderActivity>open(news).get();
        assertEquals(news.getStringExtra("title"), ((TextView) reader.findViewById(R.id.news_title)).getText().toString());
        assertEquals(news.getStringExtra("date"), ((TextView) reader.findViewById(R.id.news_date)).getText().toString());

        // Sharing goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT,
        // and its text must be the post url.
        reader.findViewById(R.id.news_share_button).performClick();
        Intent chooser = AppHost.waitForStart();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(news.getStringExtra("url"), share.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the post photo must open the image viewer, which shows the post title among its
        // texts.
        reader.findViewById(R.id.card_image).performClick();
        Intent photo = AppHost.waitForStart();
        assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
        ImageViewActivity viewer = AppHost.<ImageViewActivity>open(photo).get();
        assertTrue(AppHost.texts(viewer.getWindow().getDecorView()).contains(news.getStringExtra("title")));
    }

    @Test
    public void videoCardStartsTheYoutubePlayerWithTheIdFromThePostUrl() throws Exception {
        // Position 1 of the sample content is the video post.
        tapCard(1);
        Intent video = AppHost.waitForStart();
        assertEquals("hc25day1vid", video.getStringExtra("video_id"));
    }

    @Test
    public void rotatedMainScreenShowsAndOpensItsCardsFromTheNewScreen() throws Exception {
        // recreate() destroys and rebuilds the activity as a rotation does, so the grid and its
        // click handlers belong to the new instance.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        tapCard(0);
        // The grid's context being the recreated activity shows the tap reached views of the new
        // screen, not the destroyed one.
        assertSame(main, main.findViewById(R.id.main_recycler_view).getContext());
        assertEquals(NewsReaderActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
    }

    @Test
    public void aCardReusedFromAPageShowsTheTypeAndTimeOfANewsPost() {
        // The sections come in tab order: News, then The Series with its standard PAGE cards.
        List<MainContent> sections = MainPageContentSingleton.getInstance().mainContent;
        // Two adapters over different sections share one view holder, which mimics RecyclerView
        // recycling a PAGE card into a news row.
        MainRecyclerAdapter pages = new MainRecyclerAdapter(sections.get(1), main), posts = new MainRecyclerAdapter(sections.get(0), main);
        // createViewHolder and bindViewHolder are the public RecyclerView entry points that call
        // the adapter's own create and bind methods.
        MainRecyclerAdapter.ViewHolder card = pages.createViewHolder((RecyclerView) main.findViewById(R.id.main_recycler_view), 0);
        pages.bindViewHolder(card, 0);
        // A PAGE card hides its type label.
        assertEquals(View.INVISIBLE, card.mTypeText.getVisibility());
        // Rebinding the same holder to a news post must make the type and time visible again, so
        // binding cannot rely on a fresh holder's defaults.
        posts.bindViewHolder(card, 0);
        assertEquals(View.VISIBLE, card.mTypeText.getVisibility());
        assertEquals(View.VISIBLE, card.mTimeSpan.getVisibility());
    }

    @Test
    public void youtubeIdsAreTakenFromEveryLinkForm() {
        // Short link: the id is the path after the host.
        assertEquals("abc123", MainRecyclerAdapter.extractYTId("https://youtu.be/abc123"));
        // Watch link: the id is the v parameter, cut off at the next ampersand.
        assertEquals("abc123", MainRecyclerAdapter.extractYTId("https://www.youtube.com/watch?v=abc123&t=5"));
        // Embed link: the id is the last path segment, cut off at the query.
        assertEquals("abc123", MainRecyclerAdapter.extractYTId("https://www.youtube.com/embed/abc123?rel=0"));
    }
}
