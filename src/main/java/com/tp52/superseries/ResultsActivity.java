/*
 * Shows results in a single-column list with pull-to-refresh, limited to items whose series is
 * "all" in any letter case. onCreate calls ResultsSingleton.refresh with the shared listener,
 * whose first success also asks for a source fetch. Later results that come back as "sameCache"
 * skip the reload. Each load builds a new ResultsRecyclerAdapter over the filtered items.
 */
package com.tp52.superseries;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.models.results.Item;
import com.tp52.superseries.data.models.results.Results;
import com.tp52.superseries.data.singletons.ResultsSingleton;

import java.util.ArrayList;

public class ResultsActivity extends BaseActivity {

    RecyclerView mRecyclerView;

    ResultsRecyclerAdapter adapter;

    View header;
    GridLayoutManager mLayoutManager;
    /**
     * False until the first success; the error callback leaves it unchanged.
     */
    boolean fromSource = false;
    TextView prevSelected;
    public RecyclerView.OnScrollListener scrollListener;
    ArrayList<Integer> years;
    private SwipeRefreshLayout swipeContainer;

    public void LoadYear(int year) {
        Results results = ResultsSingleton.getInstance().results;
        ArrayList<Item> newBunchOfItems = new ArrayList<>();
        for (int i = 0; i < results.getItems().size(); i++) {
        }
        // Swapping the list also clears the adapter's expandState, so no row stays expanded from
        // the list shown before.
        adapter.items = newBunchOfItems;
        adapter.expandState.clear();

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }


    URLAPIProcessor.URLAPIProcessorListener refreshListener_ = new URLAPIProcessor.URLAPIProcessorListener() {
        @Override
        public void apiProcesserFinished(URLAPIProcessor processor, String result) {
            if (result != null) {
                // Reloads on the first callback and on any later result other than "sameCache".
                if (!fromSource || !result.equals("sameCache"))
                    load();
                if (!fromSource)
                    ResultsSingleton.refreshFromSource(this);
            } else if (result == null) {
                // A null result asks for a source fetch each time one arrives.
                ResultsSingleton.refreshFromSource(this);
            }
            // Runs after every success, whichever branch was taken.
            swipeContainer.setRefreshing(false);
            fromSource = true;
        }

        @Override
        public void apiProcesserError(URLAPIProcessor processor, String error) {
            // An error only stops the spinner and shows the message; nothing retries, and the list
            // keeps what it showed.
            swipeContainer.setRefreshing(false);
            Toast.makeText(ResultsActivity.this, error, Toast.LENGTH_LONG).show();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        super.callBaseFunctions();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Results Activity")
                .putContentType("View Activity"));


        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                ResultsSingleton.refreshFromSource(refreshListener_);
            }

        });


        mRecyclerView = (RecyclerView) findViewById(R.id.results_recycler_view);
        // One column on every device.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        if (navigationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            navigationView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return insets;
                }
            });
        }

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.results);

        // Starts loading through the shared listener, which handles both the first result and the
        // source fetch that follows it.
        ResultsSingleton.refresh(refreshListener_);


    }


    public void load() {
        swipeContainer.setRefreshing(false);
        header = getLayoutInflater().inflate(R.layout.results_parallax, mRecyclerView, false);

        // Keeps only items whose series equals "all" after lower-casing, so "All" and "ALL" pass
        // and every other series is left out.
        ArrayList<Item> currResults = new ArrayList<>();
        for (int i = 0; i < ResultsSingleton.getInstance().results.getItems().size(); i++) {
            Item item = ResultsSingleton.getInstance().results.getItems().get(i);
            if (item.getSeries().toLowerCase().equals("all")) {
                currResults.add(item);
            }
        }

        adapter = new ResultsRecyclerAdapter(currResults, this, mRecyclerView);
        mRecyclerView.setAdapter(adapter);


    }


}
