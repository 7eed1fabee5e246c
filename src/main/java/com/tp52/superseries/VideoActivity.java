package com.tp52.superseries;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ProgressBar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.singletons.VideoSingleton;

/**
 * Lists videos in one portrait column on phones and in two columns on tablets. Like the team list,
 * it shows cached content first and then refreshes from the source.
 */
public class VideoActivity extends BaseActivity
{

    GridLayoutManager mLayoutManager;
    boolean fromSource = false;
    ProgressBar loading;
    RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipe_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        super.callBaseFunctions();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Videos Activity")
                .putContentType("View Activity"));


        loading = (ProgressBar) findViewById(R.id.loading);

        mRecyclerView = (RecyclerView) findViewById(R.id.photos_recycler_view);

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Set the colors used in the progress animation
        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorDark));

        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The spinner is turned off again in load(), which runs on success and on Cancel,
                // or when the source is unchanged. Retry leaves it running until the next answer.
                swipe_refresh.setRefreshing(true);

                VideoSingleton.refreshFromSource(refreshListener_);
            }
        });

        //The videos for phones will be vertical, while 2 columns for tablets.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mLayoutManager = new GridLayoutManager(this, 2);
            // The grid size passed here must equal the span count above, or the column test in the
            // decoration marks the wrong items.
            mRecyclerView.addItemDecoration(new ItemDecorationColumns(5, 2));

        } else {
            mLayoutManager = new GridLayoutManager(this, 1);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        VideoSingleton.refreshFromCache(refreshListener_);

        //Decorate navigation drawer
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {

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
        navigationView.setCheckedItem(R.id.videos_section);
    }

    /**
     * Shows the gold divider on first-column items and hides it on last-column items. The only
     * offset it changes is the bottom, which is set to 0.
     */
    public class ItemDecorationColumns extends RecyclerView.ItemDecoration {

        private int mSizeGridSpacingPx;
        private int mGridSize;
        private boolean mNeedLeftSpacing = false;

        public ItemDecorationColumns(int gridSpacingPx, int gridSize) {
            mSizeGridSpacingPx = gridSpacingPx;
            mGridSize = gridSize;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int index = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            // Every item layout must contain gold_divider_right, or the calls below fail.
            View goldDividerRight = view.findViewById(R.id.gold_divider_right);

            // With a grid size of 2, indices 0, 2, 4 show the divider and 1, 3, 5 hide it. Java's
            // remainder keeps the sign, so position -1 (NO_POSITION) gives -1 and falls into the
            // second test.
            if (index % mGridSize == 0) //item is in first column
            {
                goldDividerRight.setVisibility(View.VISIBLE);
                mNeedLeftSpacing = true;

            } else if ((index + 1) % mGridSize == 0) {
                mNeedLeftSpacing = false;
                goldDividerRight.setVisibility(View.GONE);
            } else if (mNeedLeftSpacing) {
                mNeedLeftSpacing = false;
            } else {
                mNeedLeftSpacing = false;
            }
            outRect.bottom = 0;
        }
    }

    public RecyclerView.OnScrollListener scrollListener;
    /**
     * Follows the same cache-then-source sequence as in the team list. Once fromSource is true, a
     * pull-to-refresh result only reloads, or stops the spinner when it is "sameCache".
     */
    URLAPIProcessor.URLAPIProcessorListener refreshListener_ = new URLAPIProcessor.URLAPIProcessorListener() {

        @Override
        public void apiProcesserFinished(URLAPIProcessor processor, String apiData) {

            if (apiData != null) {

                if (fromSource == false || !apiData.equals("sameCache") || mRecyclerView.getAdapter() == null) {
                    //Load from cache...  If there is no network, this will be the only load.
                    //If there is network, we will go to the source and it will be loaded again.
                    load();
                } else {
                    //Nothing changed: only the pull-to-refresh spinner stops.
                    swipe_refresh.setRefreshing(false);
                }

                if (fromSource == false) {
                    //Fetch more data from server because we have already loaded the cache.
                    VideoSingleton.refreshFromSource(this);
                }
            } else if (apiData == null) {
                //When there is no cache, we need to go straight to the source.
                VideoSingleton.refreshFromSource(this);
            }

            fromSource = true;
        }

        @Override
        public void apiProcesserError(URLAPIProcessor processor, String errorDetails) {
            new AlertDialog.Builder(VideoActivity.this)
                    .setCancelable(false).setTitle("No videos available")
                    .setMessage(errorDetails).setNegativeButton(
                    "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            //Load the cached content since the refresh failed.
                            load();
                        }
                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    //Retry refresh content from server.
                    VideoSingleton.refreshFromSource(refreshListener_);
                }
            }).create().show();
        }

    };

    public void load() {

        // Stops the pull-to-refresh spinner for every load path: cache, source, or Cancel after an
        // error.
        swipe_refresh.setRefreshing(false);

        // Each load replaces the adapter with one built from the singleton's current response.
        VideoRecyclerAdapter adapter = new VideoRecyclerAdapter(VideoSingleton.getInstance().youtubeResponse, this);

        mRecyclerView.setAdapter(adapter);
        loading.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Phones are locked to portrait on every resume, while tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
