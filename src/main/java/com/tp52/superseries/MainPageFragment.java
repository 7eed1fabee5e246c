package com.tp52.superseries;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tp52.superseries.data.models.maincontent.MainContent;
import com.tp52.superseries.data.singletons.MainPageContentSingleton;

/**
 * Shows one MainContent section, picked by category, as a grid with two columns on tablets and one
 * otherwise. The instance is retained across activity restarts, so its fields outlive the
 * activity; the view and the activity are taken afresh each time the view is created.
 */
public class MainPageFragment  extends Fragment {

    private AppCompatActivity activity;
    private MainContent section;
    private String category;

    RecyclerView.LayoutManager mLayoutManager;

    View view;
    RecyclerView mRecyclerView;

    RecyclerView.Adapter mAdapter;

    //Arguments passed in on creation
    public void setData(String category, AppCompatActivity activity) {

        // If this is never called, category stays null, no section matches, and the adapter gets a
        // null section and shows no cards.
        this.category    = category;
        this.activity    = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment through activity restarts
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The instance is retained, so the activity given to setData may be a destroyed one; the
        // view is let go in onDestroyView and inflated again here for the current activity.
        activity = (AppCompatActivity) getActivity();
        if(view==null) { // if the view is getting created for this activity
            view = inflater.inflate(R.layout.fragment_main_page, container, false);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.main_recycler_view);
        }

        //set the gridview
        if(getResources().getBoolean((R.bool.isTablet))){
            mLayoutManager = new GridLayoutManager(getContext(), 2);
            // The column count given to the decoration must match the span count of the tablet
            // grid.
            mRecyclerView.addItemDecoration(new ItemDecorationColumns(5, 2));

        } else {
            mLayoutManager = new GridLayoutManager(getContext(), 1);
        }

        // set the RecyclerView
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mLayoutManager);

            if (MainPageContentSingleton.getInstance().mainContent!=null) {
               for (int i=0; i< MainPageContentSingleton.getInstance().mainContent.size(); i++) {
                   MainContent mainContent = MainPageContentSingleton.getInstance().mainContent.get(i);
                   // Null entries are skipped. When several sections share the category, the last
                   // match wins. With no match, section keeps its previous value.
                   if(mainContent!=null && mainContent.getSection().equals(category)){
                       section = MainPageContentSingleton.getInstance().mainContent.get(i);
                   }
               }

                // The adapter is rebuilt only when the singleton holds content; otherwise the
                // RecyclerView keeps whatever adapter it already had.
                mAdapter = new MainRecyclerAdapter(section, activity);
                mRecyclerView.setAdapter(mAdapter);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
        mRecyclerView = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        if (mRecyclerView != null && getResources().getBoolean((R.bool.isTablet))){
            // On tablets this forces a rebind and re-layout, so item offsets and dividers are
            // worked out again for the new size.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Uses mRecyclerView without a null check, so the view must exist: after onCreateView and
     * before onDestroyView.
     */
    public void sortItems(int position){

        mAdapter = new MainRecyclerAdapter(section, activity);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the gold right divider on items in the first column and hides it in the last one. With
     * mGridSize 2, positions 0, 2 and 4 show it and 1, 3 and 5 hide it.
     */
    public class ItemDecorationColumns extends RecyclerView.ItemDecoration {
        private boolean mNeedLeftSpacing = false;

        private int mSizeGridSpacingPx;
        private int mGridSize;

        public ItemDecorationColumns(int gridSpacingPx, int gridSize) {
            mSizeGridSpacingPx = gridSpacingPx;
            mGridSize = gridSize;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int frameWidth = parent.getWidth() / mGridSize;
            // This can be NO_POSITION (-1) while an item is being removed. Java keeps the sign, so
            // -1 % 2 is -1 and (-1 + 1) % 2 is 0, and the item is treated as last column.
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            View goldLeft = view.findViewById(R.id.gold_divider_left);
            View goldRight = view.findViewById(R.id.gold_divider_right);

            if (itemPosition % mGridSize == 0) {
                //first column shows the right divider
                goldRight.setVisibility(View.VISIBLE);
                mNeedLeftSpacing = true;
            } else if ((itemPosition + 1) % mGridSize == 0) {
                //last column hides the right divider
                mNeedLeftSpacing = false;
                goldRight.setVisibility(View.GONE);
            } else if (mNeedLeftSpacing) {
                mNeedLeftSpacing = false;
            } else if ((itemPosition + 2) % mGridSize == 0) {
                mNeedLeftSpacing = false;
            } else {
                mNeedLeftSpacing = false;
            }
            // No extra bottom space is added; the other sides are left as received.
            outRect.bottom = 0;
        }
    }
}
