package com.tp52.superseries;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp52.superseries.custom_classes.EventSubLayout;
import com.tp52.superseries.data.models.events.Item;

import java.util.List;

/**
 * Schedule list: one row per event with its title and dates. Tapping a row expands or collapses
 * its details, kept by position the way ResultsRecyclerAdapter keeps its race rows.
 */
public class EventsExpandableRecyclerAdapter extends RecyclerView.Adapter<EventsExpandableRecyclerAdapter.ViewHolder> {
    Activity activity;
    List<Item> items;

    //Expand functionality
    public SparseBooleanArray expandState = new SparseBooleanArray();

    public EventsExpandableRecyclerAdapter(List<Item> items, Activity activity, RecyclerView recyclerView)
    {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.events_recycler_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder row, final int position)
    {
        final Item item = items.get(position);
        row.title.setText(item.getTitle());
        row.dates.setText(item.getStartDate() + " - " + item.getEndDate());

        row.expandableLayout.removeAllViews();
        addDetail(row.expandableLayout, "Venue", item.getLocation());
        addDetail(row.expandableLayout, "Start", item.getStartDate());
        addDetail(row.expandableLayout, "End", item.getEndDate());

        row.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get returns false for a position never toggled, so rows start collapsed.
                expandState.put(position, !expandState.get(position));
                notifyItemChanged(position);
            }
        });

        // A recycled holder may still show another row's state, so the stored state is applied
        // on every bind.
        ResultsRecyclerAdapter.setToggleState(row.expandableLayout, expandState.get(position));
        row.header.setSelected(expandState.get(position));
    }

    void addDetail(LinearLayout container, String label, String value)
    {
        EventSubLayout detail = new EventSubLayout(activity);
        detail.setTopText(label);
        detail.setBottomText(value);
        container.addView(detail);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        View header;
        TextView title, dates;
        LinearLayout expandableLayout;

        public ViewHolder(View v)
        {
            super(v);
            header = v.findViewById(R.id.expandViewHeader);
            title = (TextView) v.findViewById(R.id.event_title);
            dates = (TextView) v.findViewById(R.id.event_dates);
            expandableLayout = (LinearLayout) v.findViewById(R.id.expandableLayout);
        }
    }
}
