/*
 * Checks the results screen on phones and on a tablet-sized configuration. Setup opens
 * ResultsActivity, takes the first year whose series is all, and picks its first event through the
 * event strip in the header row at position 0. Row 1 carries the title, and the first three rows
 * come before the team rows, so item counts are three plus the number of teams. Phone tests expand
 * a race row and switch back to overall; the tablet test counts race-day columns. One test stops
 * the server to check the failed-refresh toast.
 */
package com.tp52.superseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tp52.superseries.data.models.results.Item;
import com.tp52.superseries.data.models.results.Item__;
import com.tp52.superseries.data.singletons.ResultsSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J9: results by year and event, race rows that expand to race days on phones and show them as columns on tablets. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends AppHost {
    ResultsActivity results;
    RecyclerView rows;
    /**
     * The event chosen in setup; the race-row tests compare against its first race team.
     */
    Item__ firstEvent;

    /** Opens the results, checks the overall standings and picks the first event of the year. */
    @Before
    public void pickFirstEvent() throws Exception {
        results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        rows = (RecyclerView) results.findViewById(R.id.results_recycler_view);
        // Row 1 holds the title, so the screen counts as loaded once that row is laid out.
        AppHost.waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        Item year = null;
        // Only the first item whose series is all is kept, because year is no longer null after
        // the first match.
        for (Item item : ResultsSingleton.getInstance().results.getItems()) {
            if (year == null && item.getSeries().equalsIgnoreCase("all")) {
                year = item;
            }
        }
        // Overall view: three leading rows plus one row per team of that year, so 8 teams give 11
        // items.
        assertEquals(3 + year.getTeams().getItems().size(), rows.getAdapter().getItemCount());
        assertEquals("Overall", title());

        firstEvent = year.getEvents().getItems().get(0);
        // Child 0 of the event strip is Overall, as a later test relies on; child 1 is the first
        // event.
        pick(R.id.results_event_container, 1);
        // The title changes only after the adapter has rebound, so it is polled rather than read
        // at once.
        AppHost.waitUntil(() -> firstEvent.getTitle().equals(title()));
        assertEquals(3 + firstEvent.getRaceTeams().getItems().size(), rows.getAdapter().getItemCount());
    }

    String title() {
        // Null while row 1 is not laid out, so the waitUntil lambdas can call this without a null
        // pointer.
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.results_title_text)).getText().toString();
    }

    View raceRow() throws Exception {
        // Scrolling first makes the RecyclerView lay out position 3, the first race row, even if
        // it starts off screen.
        rows.scrollToPosition(3);
        AppHost.waitUntil(() -> rows.findViewHolderForAdapterPosition(3) != null);
        return rows.findViewHolderForAdapterPosition(3).itemView;
    }

    @Test
    public void phoneRaceRowExpandsToItsRaceDays() throws Exception {
        View row = raceRow();
        ViewGroup days = (ViewGroup) row.findViewById(R.id.expandableLayout);
        // The row starts collapsed, but the race-day views are already inflated, one per race day
        // of the first race team.
        assertEquals(View.GONE, days.getVisibility());
        assertEquals(firstEvent.getRaceTeams().getItems().get(0).getRacedays().getItems().size(), days.getChildCount());

        row.findViewById(R.id.expandViewHeader).performClick();
        assertEquals(View.VISIBLE, days.getVisibility());
        // The adapter records the expansion under the row's adapter position, 3.
        assertTrue(((ResultsRecyclerAdapter) rows.getAdapter()).expandState.get(3));
    }

    /** Taps the child of the header's year or event strip. */
    void pick(int strip, int child) {
        ((ViewGroup) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(strip)).getChildAt(child).performClick();
    }

    @Test
    public void phoneOverallRowsDropTheRaceDaysOfAnExpandedRaceRow() throws Exception {
        // The race row is expanded before switching to overall, so the overall rows are checked
        // after reusing its holder.
        raceRow().findViewById(R.id.expandViewHeader).performClick();
        pick(R.id.results_event_container, 0);
        AppHost.waitUntil(() -> "Overall".equals(title()));
        // Only children that are laid out are checked; adapter positions above 2 are team rows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (rows.getChildAdapterPosition(row) > 2) {
                assertEquals(View.GONE, row.findViewById(R.id.expandableLayout).getVisibility());
                // Each team header must show colorPrimary.
                assertEquals(results.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) row.findViewById(R.id.result_header).getBackground()).getColor());
            }
        }
    }

    @Test
    public void aYearWithNoEventsYetShowsItsOverallStandings() throws Exception {
        ResultsRecyclerAdapter adapter = (ResultsRecyclerAdapter) rows.getAdapter();
        // Emptying, in place, the event list of year item 1 turns it into a year with no events.
        adapter.items.get(1).getEvents().getItems().clear();
        // Child 1 of the year strip selects item 1; with no event to pick, the screen must fall
        // back to the overall standings.
        pick(R.id.results_year_container, 1);
        AppHost.waitUntil(() -> "Overall".equals(title()));
        assertEquals(3 + adapter.items.get(1).getTeams().getItems().size(), adapter.getItemCount());
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndSaysWhy() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) results.findViewById(R.id.swipeContainer);
        // Stopping the server makes the refresh fail; the finally block restarts it and stores the
        // new server in the shared field for later tests.
        server.stop();
        try {
            // The spinner is switched on by hand because no swipe gesture starts it here; the
            // failure path must switch it off.
            swipe.setRefreshing(true);
            // The failure is delivered to the activity's own refreshListener_.
            ResultsSingleton.refreshFromSource(results.refreshListener_);
            AppHost.waitUntil(() -> !swipe.isRefreshing());
            assertEquals("Downloading content failed. Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        } finally {
            server = AppHost.startServer();
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletRaceRowShowsItsRaceDaysAsColumns() throws Exception {
        ViewGroup columns = (ViewGroup) raceRow().findViewById(R.id.res);
        // One column per race day of the first race team.
        assertEquals(firstEvent.getRaceTeams().getItems().get(0).getRacedays().getItems().size(), columns.getChildCount());
    }
}
