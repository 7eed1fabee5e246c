/*
 * Shows the photo feed in a pull-to-refresh grid, with one column on phones and two on tablets.
 * onCreate asks PhotosSingleton for its cached photos, and the shared listener then asks for a
 * source fetch, so the grid can be drawn twice: first from the cache, then from fresh data. load()
 * builds a new PhotoRecyclerAdapter from the singleton's current photos each time a result should
 * be shown. The fromSource flag tells the listener whether a callback answers the cache read or a
 * later fetch.
 */
package com.tp52.superseries;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.singletons.PhotosSingleton;

public class PhotosActivity extends BaseActivity  {

    RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipe_refresh;
    ProgressBar loading;
    /**
     * Flips to true at the end of the first callback, success or error, and stays true.
     */
    boolean fromSource = false;
    /**
     * One listener serves the cache load, the source fetch and pull-to-refresh. fromSource is false
     * only for the first callback.
     */
    URLAPIProcessor.URLAPIProcessorListener refreshListener_ = new URLAPIProcessor.URLAPIProcessorListener() {
        @Override
        public void apiProcesserFinished(URLAPIProcessor processor, String result) {
            if (result != null) {
                // The first callback, or any while nothing is shown, reloads. Later ones reload
                // unless the result is "sameCache", which only stops the refresh spinner.
                if (!fromSource || !result.equals("sameCache") || mRecyclerView.getAdapter() == null)
                    load();
                else
                    swipe_refresh.setRefreshing(false);
                // After the first (cached) result, fetch fresh data from the source
                if (!fromSource)
                    PhotosSingleton.refreshFromSource(this);
            } else if (result == null) {
                // A null result also asks for a source fetch, whatever the value of fromSource.
                PhotosSingleton.refreshFromSource(this);
            }
            // Set after every success, so the next callback is treated as a source result.
            fromSource = true;
        }

        @Override
        public void apiProcesserError(URLAPIProcessor processor, String error) {
            // A failed cache read goes on to the source, as an empty cache does. A failed fetch
            // stops both spinners and says why.
            if (!fromSource) {
                PhotosSingleton.refreshFromSource(this);
            } else {
                swipe_refresh.setRefreshing(false);
                loading.setVisibility(View.INVISIBLE);
                Toast.makeText(PhotosActivity.this, error, Toast.LENGTH_LONG).show();
            }
            fromSource = true;
        }
    };


    public RecyclerView.OnScrollListener scrollListener;
    GridLayoutManager mLayoutManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        super.callBaseFunctions();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Photos Activity")
                .putContentType("View Activity"));
        loading = (ProgressBar)findViewById(R.id.loading);
        mRecyclerView = (RecyclerView) findViewById(R.id.photos_recycler_view);

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorDark));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the spinner before the fetch starts; the listener clears it through load()
                // or through its sameCache and error paths.
                swipe_refresh.setRefreshing(true);
                PhotosSingleton.refreshFromSource(refreshListener_);
            }
        });

        // Tablets get two columns with a 5 px gap drawn by ItemDecorationColumns; phones use a
        // single column with no decoration.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mLayoutManager = new GridLayoutManager(this, 2);
            mRecyclerView.addItemDecoration(new ItemDecorationColumns(5, 2));
        } else {
            mLayoutManager = new GridLayoutManager(this, 1);
        }


        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        // Starts the cache-then-source chain handled by refreshListener_; the progress bar stays
        // visible until load() runs, or until an error on a source fetch hides it.
        PhotosSingleton.refreshFromCache(refreshListener_);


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
        navigationView.setCheckedItem(R.id.photos_section);

    }


    /**
     * Builds a fresh adapter rather than updating the old one, so each call shows whatever
     * PhotosSingleton holds at that moment; it also stops both the pull-to-refresh spinner and the
     * first-load progress bar.
     */
    public void load() {
        swipe_refresh.setRefreshing(false);
        PhotoRecyclerAdapter adapter = new PhotoRecyclerAdapter(PhotosSingleton.getInstance().photos, this);
        mRecyclerView.setAdapter(adapter);
        loading.setVisibility(View.INVISIBLE);



    }


    @Override
    protected void onPause() {
        super.onPause();
        // Phones are locked to portrait when the activity pauses; tablets keep whatever
        // orientation they have.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }



    /**
     * Adds a horizontal gap between grid columns and toggles each card's gold right divider so
     * that it shows only between columns.
     */
    public  class ItemDecorationColumns extends RecyclerView.ItemDecoration {
        private int mSizeGridSpacingPx;
        private int mGridSize;

        private boolean mNeedLeftSpacing = false;

        public ItemDecorationColumns(int gridSpacingPx, int gridSize) {
            mSizeGridSpacingPx = gridSpacingPx;
            mGridSize = gridSize;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Splits the gap between the columns: frameWidth is the card width left once the gaps
            // are taken out, and padding is what each card gives up. With a 1000 px RecyclerView,
            // 5 px spacing and two columns, frameWidth = (1000 - 5) / 2 = 497 after truncation,
            // and padding = 500 - 497 = 3.
            int frameWidth = (int) ((parent.getWidth() - (float) mSizeGridSpacingPx * (mGridSize - 1)) / mGridSize);
            int padding = parent.getWidth() / mGridSize - frameWidth;
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            View leftDiv = view.findViewById(R.id.gold_divider_left);
            View rightDiv = view.findViewById(R.id.gold_divider_right);

            // Show the right divider on the first column, hide it on the last
            if (itemPosition % mGridSize == 0) {
                rightDiv.setVisibility(View.VISIBLE);
                // The first column gives up its share on the right, next to the gap.
                outRect.right = padding;

                mNeedLeftSpacing = true;
            } else if ((itemPosition + 1) % mGridSize == 0) {
                mNeedLeftSpacing = false;
                rightDiv.setVisibility(View.GONE);
                // The last column gives up its share on the left, so the two shares meet to form
                // the gap between the columns.
                outRect.left = padding;

            } else if (mNeedLeftSpacing) {
                mNeedLeftSpacing = false;
                itemPosition += 2;

            } else {
                itemPosition += 2;
                if (itemPosition % mGridSize == 0) {
                    mNeedLeftSpacing = false;
                } else {
                    mNeedLeftSpacing = false;
                }

            }

            // No vertical gap is added between rows.
            outRect.bottom = 0;
        }
    }

}
