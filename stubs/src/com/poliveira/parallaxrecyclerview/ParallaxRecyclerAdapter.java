// Stand-in for com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter (a RecyclerView adapter with a
// parallax header), written from its callers TeamListActivity, TeamActivity and TeamRecyclerAdapter.
// Position 0 is the header (view type 2), position 1 has view type 3, later rows view type 1; the
// subclass creates and binds every row but the header and sees positions shifted down by one.
package com.poliveira.parallaxrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ROW = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_FIRST_ROW = 3;

    private final List<T> mData;
    private View mHeader;
    // Holds the header inside the list; it clips the header as the header moves at half the scroll speed.
    private FrameLayout mContainer;

    public ParallaxRecyclerAdapter(List<T> data) {
        mData = data;
    }

    public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<T> adapter, int position);

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent, ParallaxRecyclerAdapter<T> adapter, int viewType);

    public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

    public List<T> getData() {
        return mData;
    }

    public void setParallaxHeader(View header, RecyclerView recyclerView) {
        mHeader = header;
        mContainer = new FrameLayout(header.getContext());
        mContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContainer.addView(header);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mContainer.getParent() != null) {
                    mHeader.setTranslationY(-mContainer.getTop() / 2f);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return position == 1 ? TYPE_FIRST_ROW : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(mContainer) {
            };
        }
        return onCreateViewHolderImpl(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position != 0) {
            onBindViewHolderImpl(holder, this, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return getItemCountImpl(this) + 1;
    }
}
