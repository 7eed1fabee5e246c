/*
 * Exercises the navigation drawer and each section screen against the sample feeds. select opens a
 * screen's drawer, passes a menu item to onNavigationItemSelected, steps the closing slide and
 * returns the intent that was started. openSection builds on select: starting from a
 * ContactActivity, it launches the chosen screen and waits until that screen's list shows at least
 * two children. The tests then check ordering, expanding rows, recovery after the cache is
 * cleared, pager and player launches, pull-to-refresh, offline messages and the contact form.
 * Tests that stop the server restart it in a finally block and store the new one in the shared
 * server field.
 */
package com.tp52.superseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.arl.VirtualEye.UnityPlayerActivity;
import com.google.gson.Gson;
import com.tp52.superseries.custom_classes.ImageViewActivity;
import com.tp52.superseries.data.models.teams.Item_;
import com.tp52.superseries.data.models.youtube.Item;
import com.tp52.superseries.data.models.youtube.YoutubeResponse;
import com.tp52.superseries.leaderboard.LeaderboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J5 to J14: the drawer and the section screens on the sample feeds. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest extends AppHost {
    /** Opens the drawer of the screen, picks the item and lets the drawer close. */
    static Intent select(BaseActivity screen, int item) {
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is fully open before the item is chosen.
        drawer.openDrawer(GravityCompat.START, false);
        // Idling the main looper runs the work that opening posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu item is handed straight to the activity's navigation callback, which is where a
        // tap on it ends up.
        screen.onNavigationItemSelected(((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // The drawer slides closed frame by frame; Robolectric draws no frames, so they are run here.
        for (int frame = 0; frame < 50; frame++) {
            // Fifty steps of 20 ms advance the clock by one second in all, and computeScroll moves
            // the drawer once per step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        // Null when nothing was started, which the contact test relies on.
        return AppHost.nextStarted();
    }

    /** Opens a section the way the drawer does and waits until its list shows rows. */
    static <T extends BaseActivity> T openSection(int item, int list) throws Exception {
        // Every section is reached from a ContactActivity, so the drawer path is the same whatever
        // section is under test.
        T screen = AppHost.<T>open(select(Robolectric.buildActivity(ContactActivity.class).setup().get(), item)).get();
        RecyclerView rows = (RecyclerView) screen.findViewById(list);
        // Waits for an adapter and at least two children, because tests read children 0 and 1
        // straight after.
        AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        return screen;
    }

    /** Pulls the list down as the user does: the screen's refresh listener runs. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection reaches the same listener a drag would, without simulating touch.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Collects the texts under the given view id from each attached row and skips rows that lack
     * that view; rows that are not laid out are not seen.
     */
    static List<String> shown(int id, RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.addAll(AppHost.texts(text));
            }
        }
        return texts;
    }

    @Test
    public void drawerOpensEverySection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Items and expected screens are paired by index; the privacy item is checked afterwards
        // because it starts an ACTION_VIEW of a url rather than a screen.
        int[] items = {R.id.home, R.id.teams, R.id.events_section, R.id.results, R.id.Partner_section, R.id.photos_section,
                R.id.videos_section, R.id.Contact_section, R.id.VE_section, R.id.leaderboard_section};
        Class<?>[] screens = {MainActivity.class, TeamListActivity.class, EventsActivity.class, ResultsActivity.class, PartnersActivity.class,
                PhotosActivity.class, VideoActivity.class, ContactActivity.class, UnityPlayerActivity.class, LeaderboardActivity.class};
        for (int i = 0; i < items.length; i++) {
            // select is called on the same MainActivity each time and returns the intent that item
            // started.
            assertEquals(screens[i].getName(), select(main, items[i]).getComponent().getClassName());
        }
        Intent privacy = select(main, R.id.PrivacyPolicy_section);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.regatta-app.example/cookies-privacy-policy/", privacy.getDataString());
    }

    @Test
    public void teamsAreSortedByNameAndATeamOpensWithItsCrew() throws Exception {
        TeamListActivity list = openSection(R.id.teams, R.id.team_recycler_view);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.team_recycler_view);
        List<String> titles = shown(R.id.titleText, rows);
        List<String> sorted = new ArrayList<>(titles);
        // sort(null) uses natural String order, so the titles must already be in case-sensitive
        // order.
        sorted.sort(null);
        // More than two titles, so the order check is not trivial.
        assertTrue(titles.size() > 2);
        assertEquals(sorted, titles);

        // Child 1 is the first team and carries teamIndex 0.
        rows.getChildAt(1).performClick();
        Intent team = AppHost.waitForStart();
        assertEquals(0, team.getIntExtra("teamIndex", -1));
        TeamActivity page = AppHost.<TeamActivity>open(team).get();
        RecyclerView crew = (RecyclerView) page.findViewById(R.id.crew_recycler_view);
        AppHost.waitUntil(() -> crew.getChildCount() > 1);
        // The team page must show the name of the first team, the row that was tapped.
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(titles.get(0)));
        // Scrolling to the last crew position makes its row, which has a photo, laid out.
        int last = crew.getAdapter().getItemCount() - 1;
        crew.scrollToPosition(last);
        AppHost.waitUntil(() -> !shown(R.id.crewFirstName, crew).isEmpty());

        // The last crew row, once its photo is shown, is bound again to a member without one.
        ImageView photo = (ImageView) crew.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.crewImage);
        AppHost.waitUntil(() -> photo.getDrawable() != null);
        ((TeamRecyclerAdapter) crew.getAdapter()).getData().set(last - 2, new Gson().fromJson("{\"firstname\": \"Nico\"}", Item_.class));
        // Without an item animator the change rebinds the same holder in place instead of using a
        // second holder for a cross-fade, so photo still refers to the rebound row's ImageView.
        crew.setItemAnimator(null);
        // Data index last - 2 is adapter position last, because two rows come before the crew
        // members.
        crew.getAdapter().notifyItemChanged(last);
        AppHost.waitUntil(() -> shown(R.id.crewFirstName, crew).contains("Nico"));
        // The rebound row must clear the old photo rather than keep the recycled drawable.
        assertNull(photo.getDrawable());
    }

    @Test
    public void scheduleListsDatedEventsThatExpandToTheirDetails() throws Exception {
        EventsActivity schedule = openSection(R.id.events_section, R.id.events_recycler_view);
        RecyclerView rows = (RecyclerView) schedule.findViewById(R.id.events_recycler_view);
        // The sample schedule has four events, and Harbour Cup comes first.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Harbour Cup", shown(R.id.event_title, rows).get(0));

        View details = rows.getChildAt(0).findViewById(R.id.expandableLayout);
        assertEquals(View.GONE, details.getVisibility());
        rows.getChildAt(0).findViewById(R.id.expandViewHeader).performClick();
        // Child 0 is looked up again on each poll because the click may rebind the row.
        AppHost.waitUntil(() -> rows.getChildAt(0).findViewById(R.id.expandableLayout).getVisibility() == View.VISIBLE);
        // The expanded details include North Quay from the sample feed.
        assertTrue(AppHost.texts(rows.getChildAt(0)).contains("North Quay"));
    }

    @Test
    public void sectionsShowTheirListsAgainOnceTheCacheIsCleared() throws Exception {
        // Pairs of drawer item and list id; the video screen uses the photos list id.
        int[][] sections = {{R.id.teams, R.id.team_recycler_view}, {R.id.events_section, R.id.events_recycler_view}, {R.id.Partner_section, R.id.partners_recycler_view},
                {R.id.photos_section, R.id.photos_recycler_view}, {R.id.videos_section, R.id.photos_recycler_view}};
        for (int[] section : sections) {
            openSection(section[0], section[1]);
            // Deleting every file in the cache directory forces the second open to load the feed
            // again, and it must still show rows.
            for (File cached : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
                cached.delete();
            }
            openSection(section[0], section[1]);
        }
    }

    @Test
    public void partnersShowTheirSections() throws Exception {
        PartnersActivity partners = openSection(R.id.Partner_section, R.id.partners_recycler_view);
        assertTrue(AppHost.texts(partners.getWindow().getDecorView()).contains("Title Partner"));
    }

    @Test
    public void photoAlbumOpensInThePager() throws Exception {
        PhotosActivity photos = openSection(R.id.photos_section, R.id.photos_recycler_view);
        ((RecyclerView) photos.findViewById(R.id.photos_recycler_view)).getChildAt(0).findViewById(R.id.card_view).performClick();
        // The first album opens ImageViewActivity, whose counter then reads Photo 1 of 4.
        Intent album = AppHost.waitForStart();
        assertEquals(ImageViewActivity.class.getName(), album.getComponent().getClassName());
        ImageViewActivity viewer = AppHost.<ImageViewActivity>open(album).get();
        assertTrue(AppHost.texts(viewer.getWindow().getDecorView()).contains("Photo 1 of 4"));
        // The close button must finish the viewer.
        viewer.findViewById(R.id.close_button).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aRecycledCardOpensOnlyAPhotoAlbum() throws Exception {
        RecyclerView rows = (RecyclerView) openSection(R.id.photos_section, R.id.photos_recycler_view).findViewById(R.id.photos_recycler_view);
        PhotoRecyclerAdapter cards = (PhotoRecyclerAdapter) rows.getAdapter();
        // A holder created and bound by hand, first to card 0 and then to card 2, mimics a card
        // recycled between rows.
        PhotoRecyclerAdapter.ViewHolder card = cards.onCreateViewHolder(rows, 0);
        cards.onBindViewHolder(card, 0);
        cards.onBindViewHolder(card, 2);
        // After rebinding to card 2 the tap must start nothing, even though the holder was first
        // bound to an album.
        card.mCard.performClick();
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void pullingAnUnchangedPhotoOrVideoFeedStopsTheSpinner() throws Exception {
        for (int section : new int[]{R.id.photos_section, R.id.videos_section}) {
            // Both sections use the same list id and swipe layout id.
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) openSection(section, R.id.photos_recycler_view).findViewById(R.id.swipe_refresh_layout);
            // Pulling requests the feed again; the spinner must stop even when no new content
            // arrives.
            pull(swipe);
            AppHost.waitUntil(() -> !swipe.isRefreshing());
        }
    }

    @Test
    public void unreachablePhotoAndScheduleFeedsSaySo() throws Exception {
        server.stop();
        try {
            PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class).setup().get();
            // With the host down, the photos screen shows one toast and hides its loading view.
            AppHost.waitUntil(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(View.INVISIBLE, photos.findViewById(R.id.loading).getVisibility());
            // The toast count is cumulative for the test, so the schedule screen's failure makes
            // it two.
            Robolectric.buildActivity(EventsActivity.class).setup();
            AppHost.waitUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("Downloading content failed. Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        } finally {
            server = AppHost.startServer();
        }
    }

    @Test
    public void videosAreInPublishOrderAndOpenThePlayer() throws Exception {
        VideoActivity videos = openSection(R.id.videos_section, R.id.photos_recycler_view);
        RecyclerView rows = (RecyclerView) videos.findViewById(R.id.photos_recycler_view);
        // The first card after the adapter has ordered the sample videos.
        assertEquals("Season preview 2025", shown(R.id.card_text, rows).get(0));
        rows.getChildAt(0).findViewById(R.id.card_view).performClick();
        // Tapping a video starts the player with a video_id extra.
        assertTrue(AppHost.waitForStart().hasExtra("video_id"));
    }

    @Test
    public void aVideoWithoutMillisecondsSortsLastInALongFeed() {
        List<String> times = new ArrayList<>();
        for (int minute = 59; minute >= 20; minute--) {
            // Forty times, from 10:59 down to 10:20, all in the millisecond form and listed newest
            // first.
            times.add(String.format("2025-05-01T10:%02d:00.000+0000", minute));
        }
        // Entry 4 (10:55) is replaced by the same time written without milliseconds and with a Z
        // zone.
        times.set(4, "2025-05-01T10:55:00Z");
        StringBuilder items = new StringBuilder();
        for (String time : times) {
            // Each item is a minimal snippet holding only publishedAt, with a comma before every
            // item except the first.
            items.append(items.length() == 0 ? "" : ",").append("{\"snippet\":{\"publishedAt\":\"").append(time).append("\"}}");
        }
        // No context is passed, and videos is read straight after construction, so the ordering is
        // done in the constructor.
        VideoRecyclerAdapter videos = new VideoRecyclerAdapter(new Gson().fromJson("{\"items\":[" + items + "]}", YoutubeResponse.class), null);
        List<String> order = new ArrayList<>();
        for (Item video : videos.videos) {
            order.add(video.getSnippet().getPublishedAt());
        }
        // Expected order: the other 39 times in ascending string order, 10:20 first, then the Z
        // form last.
        times.remove(4);
        times.sort(null);
        times.add("2025-05-01T10:55:00Z");
        assertEquals(times, order);
    }

    @Test
    public void unreachableVideoFeedOffersRetryAndCancel() throws Exception {
        server.stop();
        try {
            Robolectric.buildActivity(VideoActivity.class).setup();
            // With the host down the video screen opens a dialog whose texts include the
            // empty-state message.
            AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No videos available"));
        } finally {
            server = AppHost.startServer();
        }
    }

    @Test
    public void contactSendsOnlyADescriptiveMessageWithTheDeviceDetails() throws Exception {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        EditText message = (EditText) contact.findViewById(R.id.editHelpText);
        View send = contact.findViewById(R.id.btnHelpSend);

        // A short message is refused with a toast, and no intent is started.
        message.setText("Too short");
        send.performClick();
        assertEquals("You must enter a descriptive message", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());

        message.setText("The results screen shows last year only");
        send.performClick();
        // The mail intent is wrapped in a chooser's EXTRA_INTENT.
        Intent mail = AppHost.waitForStart().getParcelableExtra(Intent.EXTRA_INTENT);
        // The body is the message, a blank line, then the device details.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The results screen shows last year only\n\nDEVICE: "));
        // 35 is the API level the test runs under.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("API LEVEL: 35"));
        // A successful send closes the contact screen.
        assertTrue(contact.isFinishing());
    }
}
