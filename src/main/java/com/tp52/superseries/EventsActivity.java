/*
 * Shows the events schedule as a one-column list. The data arrives through EventsSingleton in two
 * stages: a cache read started in onCreate, and then a source read. Both stages report to the same
 * listener, which uses fromSource to tell them apart. load() builds a new adapter from the
 * singleton's event list and keeps only the items whose start date parses as a year-month-day
 * date.
 */
package com.tp52.superseries;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.models.events.Item;
import com.tp52.superseries.data.singletons.EventsSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventsActivity extends BaseActivity {
    RecyclerView mRecyclerView;
    GridLayoutManager mLayoutManager;
    EventsExpandableRecyclerAdapter adapter;
    View header;
    TextView prevSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        super.callBaseFunctions();

        mRecyclerView = (RecyclerView) findViewById(R.id.events_recycler_view);
        // A span count of 1 makes the grid a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Schedule Activity")
                .putContentType("View Activity"));

        //<editor-fold desc="Navigation Drawer">
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        if (navigationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            navigationView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    return windowInsets;
                }
            });
        }

        // Set the current checkbox position
        navigationView.setNavigationItemSelectedListener(this);
        // Highlights the events entry in the drawer for this screen.
        navigationView.setCheckedItem(R.id.events_section);
        //</editor-fold>

        EventsSingleton.refreshFromCache(refreshListener_);
    }

    /**
     * Starts false, so the first callback is treated as the cache result. Every callback sets it
     * to true, so each later callback counts as a source result.
     */
    boolean fromSource = false;
    /**
     * As a field initializer, this runs before onCreate, so the listener already exists when the
     * cache refresh is started.
     */
    URLAPIProcessor.URLAPIProcessorListener refreshListener_ = new URLAPIProcessor.URLAPIProcessorListener() {
        @Override
        public void apiProcesserError(URLAPIProcessor processor, String error) {
            // A failed cache read goes on to the source, as an empty cache does. A failed source
            // read is shown.
            if (!fromSource) {
                // Passing this listener keeps the second stage reporting to the same callbacks.
                EventsSingleton.refreshFromSource(this);
            } else {
                Toast.makeText(EventsActivity.this, error, Toast.LENGTH_LONG).show();
            }
            fromSource = true;
        }

        @Override
        public void apiProcesserFinished(URLAPIProcessor processor, String data) {
            if (data != null) {
                // If from cache and it is different than the singleton, or nothing is shown yet,
                // then refresh
                if (!fromSource || !data.equals("sameCache") || mRecyclerView.getAdapter() == null) {
                    load();
                }

                // If the data was grabbed from the cache, then let's get from the URL
                if (!fromSource) {
                    // After a cache hit, the source is asked as well, so the list can be replaced
                    // with newer data.
                    EventsSingleton.refreshFromSource(this);
                }
            } else if (data == null) {
                // Null data goes on to the source at whichever stage it arrives.
                EventsSingleton.refreshFromSource(this);
            }

            fromSource = true;
        }
    };

    public void load() {
        // Passing the list as parent gives the header the right layout parameters without
        // attaching it, because of the false.
        header = getLayoutInflater().inflate(R.layout.event_parallax, mRecyclerView, false);

        ImageView topImage = (ImageView) header.findViewById(R.id.topImage);
        LinearLayout events_year_container = (LinearLayout) header.findViewById(R.id.events_year_container);

        // Reads whatever the refresh calls last stored in the singleton, so load is only called
        // from the listener, after data has arrived.
        List<Item> arrayOfItems = EventsSingleton.getInstance().events.getItems();
        final List<Item> itemArrayList = new ArrayList<>();

        // Keep only events whose start date can be parsed
        for (int i = 0; i < arrayOfItems.size(); i++) {
            try {
                // An item is kept when its start date parses. "2017-05-20" is kept and "TBA" is
                // dropped; parse reads only the leading date, so trailing text after it is
                // allowed.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateFormat.parse(arrayOfItems.get(i).getStartDate()));
                itemArrayList.add(arrayOfItems.get(i));
            } catch (ParseException e) {

            }
        }

        // Each load replaces the previous adapter with one built from the freshly filtered list.
        adapter = new EventsExpandableRecyclerAdapter(itemArrayList, this, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
