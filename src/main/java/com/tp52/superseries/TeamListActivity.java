/*
 * Shows the teams as a grid under a parallax header, with one column on phones and two on tablets.
 * onCreate sets up the grid and the drawer, then asks TeamContentSingleton for cached data through
 * refreshListener_. That listener calls load() for the cache answer and again for the source
 * answer, and shows a Retry/Cancel dialog on error. load() sorts the singleton's team items by
 * title and builds a new adapter each time; tapping a row opens TeamActivity with that row's
 * position. The fromSource flag, shared by the listener callbacks, tells the first (cache) answer
 * apart from later (source) ones.
 */
package com.tp52.superseries;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.singletons.TeamContentSingleton;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamListActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    GridLayoutManager mLayoutManager;
    /**
     * Stays false until the first finished callback. After that, every callback counts as a source
     * answer, so only the first non-null result starts a source request by itself.
     */
    boolean fromSource = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_list);
        super.callBaseFunctions();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Team List Activity")
                .putContentType("View Activity"));

        mRecyclerView = (RecyclerView) findViewById(R.id.team_recycler_view);

        // isTablet is a boolean resource, so the column count follows the device's resource
        // qualifiers. load() sets the header's span size to match this grid.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mLayoutManager = new GridLayoutManager(this, 2);
        } else {
            mLayoutManager = new GridLayoutManager(this, 1);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {

            // setOnApplyWindowInsetsListener and WindowInsets exist from API 20 (KITKAT_WATCH). A
            // listener set here runs instead of the view's own onApplyWindowInsets, so handing the
            // insets back untouched skips the drawer's own inset handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                navigationView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        return insets;
                    }
                });
            }
        }

        navigationView.setNavigationItemSelectedListener(this);
        // Marks Teams as the current entry in the drawer; selections go to this activity as the
        // listener.
        navigationView.setCheckedItem(R.id.teams);

        // Starts the sequence: the cache answer comes back to refreshListener_, which then asks
        // the source. The layout manager is set before this so that load() can attach its adapter
        // straight away.
        TeamContentSingleton.refreshFromCache(refreshListener_);

    }


    /**
     * The first callback carries the cache result while fromSource is still false. It loads that
     * result if there is one and then asks the source. Later callbacks come from the source and
     * rebuild the list unless the data equals "sameCache" and the list is shown. A null result always triggers a source
     * request, whatever fromSource is.
     */
    URLAPIProcessor.URLAPIProcessorListener refreshListener_ = new URLAPIProcessor.URLAPIProcessorListener()
    {

        @Override
        public void apiProcesserFinished(URLAPIProcessor processor, String apiData)
        {

            if (apiData != null) {

                // Example: the cache answers with data while fromSource is false, so the list
                // loads. If the source then answers "sameCache" and an adapter is already set, all
                // three tests fail and the list is kept. Any other source string rebuilds it.
                if(fromSource == false || !apiData.equals("sameCache") || mRecyclerView.getAdapter() == null) {
                    load();
                }
                //Load from cache...  If there is no network, this will be the only load.
                //If there is network, we will go to the source and it will be loaded again.
                if (fromSource == false) {
                    // Passes this listener, so the source answer comes back here with fromSource
                    // already true.
                    TeamContentSingleton.refreshFromSource(this);
                }
            } else if (apiData == null)
            {
                //When there is no cache, we need to go straight to the source.
                TeamContentSingleton.refreshFromSource(this);
            }

            // Set after every finished callback, including the null branch, so the source request
            // started there is handled as a later answer when it returns.
            fromSource = true;

        }

        @Override
        public void apiProcesserError(URLAPIProcessor processor, String errorDetails)
        {
            // setCancelable(false) forces a choice. Cancel shows whatever the singleton holds;
            // Retry asks the source again through the same listener, with fromSource left as it
            // is.
            new AlertDialog.Builder(TeamListActivity.this)
                    .setCancelable(false).setTitle("Refreshing Content Failed")
                    .setMessage(errorDetails).setNegativeButton(
                    "Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();

                            //Load the cached content since the refresh failed.
                            load();
                        }
                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();

                    //Retry refresh content from server.
                    TeamContentSingleton.refreshFromSource(refreshListener_);
                }
            }).create().show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOnDestroyCalled = true;
    }

    /**
     * volatile, so the value written in onDestroy is seen by whichever thread runs load(). Once it
     * is set, load() returns at once, so a refresh answer that arrives after the activity is
     * destroyed builds no adapter.
     */
    private volatile boolean isOnDestroyCalled = false;
    public boolean isOnDestroyCalled() {
        return isOnDestroyCalled;
    }

    public void load() {

        if(isOnDestroyCalled) {
            return;
        }

        // Reads the singleton's current items on every call, so the cache load and the later
        // source load each show the newest data.
        List<com.tp52.superseries.data.models.teams.Item> teams = TeamContentSingleton.getInstance().teams.getItems();

        // Sorts in place with String.compareTo, which is case-sensitive: "Zeta" comes before
        // "alpha" because uppercase letters have lower code values. A null title throws
        // NullPointerException.
        Collections.sort(teams, new Comparator<com.tp52.superseries.data.models.teams.Item>()
        {

            @Override
            public int compare(com.tp52.superseries.data.models.teams.Item lhs, com.tp52.superseries.data.models.teams.Item rhs)
            {
                return lhs.getTitle().compareTo(rhs.getTitle());
            }
        });

        // Named reference to the activity for the anonymous classes below, where this would mean
        // the adapter or the click listener.
        TeamListActivity activity = this;

        // Each call builds a fresh adapter over the sorted list, and the setAdapter call at the
        // end replaces the previous one.
        ParallaxRecyclerAdapter<com.tp52.superseries.data.models.teams.Item> adapter = new ParallaxRecyclerAdapter<com.tp52.superseries.data.models.teams.Item>(teams) {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<com.tp52.superseries.data.models.teams.Item> adapter, final int position) {
            com.tp52.superseries.data.models.teams.Item teamListItem = adapter.getData().get(position);

            MyViewHolder myHolder = (MyViewHolder) viewHolder;

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Looks the item up again in the singleton when the row is tapped. A row
                    // without crew does nothing, and the position is passed as "teamIndex".
                    com.tp52.superseries.data.models.teams.Item item = TeamContentSingleton.getInstance().teams.getItems().get(position);
                    if (item.getCrew() != null) {
                        Intent intent = new Intent(activity, TeamActivity.class);
                        intent.putExtra("teamIndex", position);
                        activity.startActivity(intent);
                        // Runs right after startActivity, so the custom enter and leave animations
                        // replace the default transition.
                        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                    }
                }
            });

            myHolder.mTitle.setText(teamListItem.getTitle());
            myHolder.mSailNumber.setText(teamListItem.getDetails().getSailnumber());
            myHolder.mScore.setText(teamListItem.getDetails().getBownumber());

            // Codes are matched exactly, so "GB" falls through to the default. Codes not listed
            // hide the flag, so a recycled row shows it again first.
            myHolder.mFlag.setVisibility(View.VISIBLE);
            switch (teamListItem.getDetails().getCountry()) {

                case "br":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.br));
                    break;
                case "de":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.de));
                    break;
                case "gb":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.gb));
                    break;
                case "it":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.it));
                    break;
                case "ru":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ru));
                    break;
                case "se":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.se));
                    break;
                case "tr":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tr));
                    break;
                case "us":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.us));
                    break;
                case "fr":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fr));
                    break;
                case "hr":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hr));
                    break;
                case "za":
                    myHolder.mFlag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.za));
                    break;
                default:
                    myHolder.mFlag.setVisibility(View.INVISIBLE);
                    break;
            }
        }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent, ParallaxRecyclerAdapter<com.tp52.superseries.data.models.teams.Item> adapter, int i) {
                View view = getLayoutInflater().inflate(R.layout.team_list_item, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<com.tp52.superseries.data.models.teams.Item> adapter) {
                // The row count is read from the singleton's list each time the RecyclerView asks.
                return TeamContentSingleton.getInstance().teams.getItems().size();
            }
        };

        // inflate the custom switch view and add it to the header
        View switcher_header_view = getLayoutInflater().inflate(R.layout.team_parallax, mRecyclerView, false);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Only tablets need this. Team rows take one of the two columns, while the header is
            // widened to the full width; on phones every row already fills the single column.
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {

                    int viewType = adapter.getItemViewType(position);

                    // view type 2 is the parallax header, which spans both columns
                    if(viewType == 2) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }

        // The header is attached, together with the RecyclerView it belongs to, before setAdapter
        // shows the list.
        adapter.setParallaxHeader(switcher_header_view, mRecyclerView);

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Holds the views found once for each inflated team_list_item, so binding a recycled row needs
     * no new lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        //Declare Variables
        public TextView mTitle;
        public TextView mSailNumber;
        public TextView mScore;
        public ImageView mFlag;
        public RelativeLayout parent;

        public MyViewHolder(View view) {
            super(view);

            mTitle = (TextView) view.findViewById(R.id.titleText);
            mSailNumber = (TextView) view.findViewById(R.id.sailNumber);
            mScore = (TextView) view.findViewById(R.id.score);
            mFlag = (ImageView) view.findViewById(R.id.flag);
            parent = (RelativeLayout) view.findViewById(R.id.mainTeamListLayout);
        }
    }
}
