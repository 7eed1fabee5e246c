package com.tp52.superseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** J9: results by year and event, race rows that expand to race days on phones and show them as columns on tablets. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends AppHost {
    RecyclerView rows;
    Item__ firstEvent;

    /** Opens the results, checks the overall standings and picks the first event of the year. */
    @Before
    public void pickFirstEvent() throws Exception {
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        rows = (RecyclerView) results.findViewById(R.id.results_recycler_view);
        AppHost.waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        Item year = null;
        for (Item item : ResultsSingleton.getInstance().results.getItems()) {
            if (year == null && item.getSeries().equalsIgnoreCase("all")) {
                year = item;
            }
        }
        assertEquals(3 + year.getTeams().getItems().size(), rows.getAdapter().getItemCount());
        assertEquals("Overall", title());

        firstEvent = year.getEvents().getItems().get(0);
        ((ViewGroup) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.results_event_container)).getChildAt(1).performClick();
        AppHost.waitUntil(() -> firstEvent.getTitle().equals(title()));
        assertEquals(3 + firstEvent.getRaceTeams().getItems().size(), rows.getAdapter().getItemCount());
    }

    String title() {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.results_title_text)).getText().toString();
    }

    View raceRow() throws Exception {
        rows.scrollToPosition(3);
        AppHost.waitUntil(() -> rows.findViewHolderForAdapterPosition(3) != null);
        return rows.findViewHolderForAdapterPosition(3).itemView;
    }

    @Test
    public void phoneRaceRowExpandsToItsRaceDays() throws Exception {
        View row = raceRow();
        ViewGroup days = (ViewGroup) row.findViewById(R.id.expandableLayout);
        assertEquals(View.GONE, days.getVisibility());
        assertEquals(firstEvent.getRaceTeams().getItems().get(0).getRacedays().getItems().size(), days.getChildCount());

        row.findViewById(R.id.expandViewHeader).performClick();
        assertEquals(View.VISIBLE, days.getVisibility());
        assertTrue(((ResultsRecyclerAdapter) rows.getAdapter()).expandState.get(3));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletRaceRowShowsItsRaceDaysAsColumns() throws Exception {
        ViewGroup columns = (ViewGroup) raceRow().findViewById(R.id.res);
        assertEquals(firstEvent.getRaceTeams().getItems().get(0).getRacedays().getItems().size(), columns.getChildCount());
    }
}
