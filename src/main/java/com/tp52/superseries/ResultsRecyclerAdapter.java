/*
 * Feeds a RecyclerView of tournament results that can switch between years and events. Position 0
 * is a header holding clickable year and event labels built from the item list, and position 1 is
 * a title row. Position 2 is a column heading row, and every later position is one team, drawn
 * either from the selected year's overall team table or from the race-team list of the selected
 * event. The fields yearIndex and eventIndex hold the current selection; label clicks change them,
 * reset the expand state or the event labels, and call notifyDataSetChanged so that getItemCount
 * and onBindViewHolder read the new selection. On tablets (the isTablet boolean resource) each row
 * lays out per-event or per-race-day cells across the width left after 370dp, while on phones race
 * rows get an expandable strip of race-day points toggled by a tap.
 */
package com.tp52.superseries;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.Utils;
import com.tp52.superseries.custom_classes.ResultSubItemLayout;
import com.tp52.superseries.data.models.results.Item;
import com.tp52.superseries.data.models.results.Item_;
import com.tp52.superseries.data.models.results.Item__;
import com.tp52.superseries.data.models.results.Item___;
import com.tp52.superseries.data.models.results.Item____;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one adapter-wide selection shared by all holders, so the row count, the header labels and
 * every row bind read the same yearIndex and eventIndex; clicks on header labels are the only code
 * that changes them.
 */
public class ResultsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //databased/list items
    Activity activity;
    /**
     * Tournament entries; yearIndex selects one, which is read for its year, its teams table and
     * its events with their race teams. The constructor keeps the caller's list itself, not a
     * copy.
     */
    List<Item> items;

    //Expand functionality
    public SparseBooleanArray expandState = new SparseBooleanArray();

    /**
     * Index of the tournament being shown; loadYear sets it from the clicked year's position in
     * years, and the same index is read from both years and items.
     */
    int yearIndex = 0;
    /**
     * 0 selects the overall table; a value k above 0 is the position of the clicked label in
     * eventViews, and the code reads event item k-1 of the selected tournament because label 0 is
     * Overall. Example: clicking the third label gives eventIndex 2 and event item 1.
     */
    int eventIndex = 0;
    /**
     * Set once the year labels exist and never reset, so the year strip is built a single time for
     * the adapter's life.
     */
    boolean setupYears = false;
    /**
     * Cleared only by loadYear, which also sets eventIndex to 0, so whenever this is false the
     * selection is Overall.
     */
    boolean setupEvents = false;

    /**
     * Year label drawn in the accent colour; set when its label is built and on every year click.
     */
    TextView selectedYear;

    /**
     * Event label texts, Overall first, rebuilt from items on every header bind.
     */
    ArrayList<String> events;
    /**
     * Distinct year numbers in the order first met in items; never cleared, and the contains check
     * keeps duplicates out.
     */
    ArrayList<Integer> years;
    /**
     * Event label views in the same order as events, so indexOf on a label gives the value stored
     * in eventIndex.
     */
    ArrayList<TextView> eventViews;

    /**
     * Event label drawn in the accent colour; replaced on each event click.
     */
    TextView currentEvent;

    View header;
    /**
     * Most recently bound header holder; loadYear clears its event strip, and loadYear is reached
     * only from year labels that a header bind created, so this is set by then.
     */
    ViewHolder2 headerView;

    /**
     * Only stores references; nothing is built until RecyclerView asks for the count and binds
     * rows.
     */
    public ResultsRecyclerAdapter(ArrayList<Item> items, Activity activity, View header)
    {
        this.activity = activity;
        this.items = items;
        this.header = header;
    }

    /**
     * Inflates the layout for each type from getItemViewType: 0 a result row, 1 the title row, 2
     * the header with the year and event strips. Any other value falls back to a result row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType)
        {
            case 0:
                view = inflater.inflate(R.layout.result_recyle_row, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.results_recycler_header, parent, false);
                viewHolder = new ViewHolder1(view);
                break;
            case 2:
                //Header view
                view = inflater.inflate(R.layout.results_parallax, parent, false);
                viewHolder = new ViewHolder2(view);
                break;
            default:
                view = inflater.inflate(R.layout.result_recyle_row, parent, false);
                viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Three fixed rows (header, title, column headings) plus one per team. Example: with Overall
     * selected and 10 teams the count is 13; with eventIndex 2 and 8 race teams in event item 1 it
     * is 11.
     */
    @Override
    public int getItemCount()
    {
        return (3) + (eventIndex > 0? items.get(yearIndex).getEvents().getItems().get(eventIndex > 0? eventIndex-1 : 0).getRaceTeams().getItems() : items.get(yearIndex).getTeams().getItems()).size(); //+3 on list size for the header rows

    }

    /**
     * Scales dp by the display density and truncates to int; at density 2.0, 320dp becomes 640
     * pixels.
     */
    int convertDpToPixels(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * Dispatches on holder type: the header builds the selector labels, result rows fill team data
     * for the overall or race view, and the title row names the selection. Holders are recycled
     * across positions and across the overall and race views, so each branch resets the
     * visibility, colours and child cells it relies on instead of assuming a fresh layout.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        if(holder instanceof ViewHolder2)
        {
            // Kept so loadYear can later empty this holder's event strip.
            headerView = (ViewHolder2)holder;

            if(events == null){
                events = new ArrayList<>();
            }
            // Cleared on each bind so the list reflects the current year; Overall goes in first so
            // its index 0 lines up with eventIndex 0.
            events.clear();
            events.add("Overall");

            if(years == null){
                years = new ArrayList<>();
            }
            if(eventViews == null){
                eventViews = new ArrayList<>();
            }
            // Every tournament adds its year to years, but only tournaments whose year equals the
            // selected one add event names, and names already listed are skipped.
            for(int i = 0; i < items.size(); i++)
            {
                // The year string is parsed as an integer, so a non-numeric year throws
                // NumberFormatException during the bind.
                int y = Integer.parseInt(items.get(i).getYear());
                if(!years.contains(y)){
                    years.add(y);
                }

                Item item = items.get(i);

                for(int a = 0; a < item.getEvents().getItems().size(); a++)
                {
                    Item__ evnt = item.getEvents().getItems().get(a);
                    if(!events.contains(evnt.getEvent()) && (y == (years.get(yearIndex)))){
                        events.add(evnt.getEvent());
                    }
                }
            }

            // Year labels are made only on the first header bind; later binds leave the strip
            // untouched.
            if(!setupYears)
            {
                for(int _y : years)
                {
                    final TextView txt = new TextView(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // setMargins takes raw pixels, so these margins do not scale with density.
                    params.setMargins(20, 10, 20, 10);
                    params.gravity = Gravity.CENTER;
                    txt.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                    txt.setText(String.valueOf(_y));
                    txt.setLayoutParams(params);
                    txt.setTextSize(25);
                    txt.setShadowLayer(1, 0, 1, Color.BLACK);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            //Update UI with relavent info
                            //Check if not already selected
                            if(selectedYear != v)
                            {
                                // The previous label returns to the primary colour before the new
                                // one is marked, so only one year stays highlighted.
                                selectedYear.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                                final TextView txtV = (TextView)v;
                                txtV.setTextColor(activity.getResources().getColor(R.color.colorAccent));

                                selectedYear = txtV;
                                //Query
                                int queryYear = Integer.parseInt(selectedYear.getText().toString());
                                // loadYear moves the selection back to Overall and rebuilds the
                                // event labels and rows for this year.
                                loadYear(queryYear);
                                //Reload list of events
                            }

                        }
                    });
                    // The label for the selected year starts highlighted and becomes selectedYear,
                    // which the click handler recolours on the next change.
                    if(_y == (years.get(yearIndex)))
                    {
                        selectedYear = txt;
                        selectedYear.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    }

                    headerView.yearContainer.addView(txt);
                }
                setupYears = true;
            }

            // Runs on the first bind and after loadYear emptied the container and eventViews, so
            // the labels are never added twice.
            if(!setupEvents)
            {
                eventViews.clear();
                //showing overall
                for(String evnt : events)
                {
                    final TextView txt = new TextView(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(20, 10, 20, 10);
                    params.gravity = Gravity.CENTER;
                    txt.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                    txt.setText(evnt);
                    txt.setLayoutParams(params);
                    txt.setTextSize(22);
                    txt.setShadowLayer(1, 0, 1, Color.BLACK);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Clicking the label already highlighted does nothing, so no collapse
                            // or rebind happens.
                            if(currentEvent != v)
                            {
                                currentEvent.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                                final TextView txtV = (TextView)v;
                                txtV.setTextColor(activity.getResources().getColor(R.color.colorAccent));

                                currentEvent = txtV;

                                //scroll to selected item
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                // The window width is compared with label edges to decide which
                                // labels to request into view.
                                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int screenWidth = displaymetrics.widthPixels;

                                // Position of the clicked label, equal to its index in events; it
                                // becomes the new eventIndex below.
                                int index = eventViews.indexOf(currentEvent);
                                // When a next label exists and its right edge, measured inside its
                                // container, lies past the screen width, requestChildFocus is sent
                                // for it so an ancestor can bring it into view. Example: clicking
                                // label 3 of 6 checks label 4.
                                if (eventViews.size() > index+1) {
                                    if (eventViews.get(index + 1).getRight() > screenWidth) {
                                        TextView temp = eventViews.get(index + 1);
                                        temp.getParent().requestChildFocus(temp, temp);
                                    }
                                }

                                if(index >=0)
                                {
                                    // For any label after Overall the previous one is checked as
                                    // well: an on-screen x of 0 or less means it starts at or
                                    // beyond the left edge.
                                    if(index > 0)
                                    {
                                        int location[] = new int[2];
                                        eventViews.get(index - 1).getLocationOnScreen(location);
                                        int x = location[0];
                                        if (x <= 0) {
                                            TextView temp = eventViews.get(index - 1);
                                            temp.getParent().requestChildFocus(temp, temp);
                                        }
                                    }
                                    int location[] = new int[2];
                                    currentEvent.getLocationOnScreen(location);
                                    int x = location[0];
                                    // The clicked label itself is requested last, when it is cut
                                    // off at either edge.
                                    if (x <= 0 || currentEvent.getRight() > screenWidth){
                                        currentEvent.getParent().requestChildFocus(currentEvent, currentEvent);
                                    }
                                }
                                //Query
                                eventIndex = index;
                                //collapse all expanded rows
                                for (int i=0;i<expandState.size();i++)
                                {
                                    // Every stored key is set to false rather than removed, so
                                    // positions expanded under the old event reopen collapsed
                                    // under the new one.
                                    expandState.put(expandState.keyAt(i), false);
                                }

                                // Rebinding reruns getItemCount and every row for the chosen
                                // event.
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // This block only runs while eventIndex is 0, so the comparison is against
                    // events.get(0) and Overall starts highlighted.
                    if (evnt.equals(events.get(eventIndex > 0? eventIndex - 1 : 0)))
                    {
                        currentEvent = txt;
                        currentEvent.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                        // requestChildFocus needs the label laid out, so it waits for the first
                        // global layout, and the listener removes itself first so it runs once.
                        currentEvent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                currentEvent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                currentEvent.getParent().requestChildFocus(currentEvent, currentEvent);
                            }
                        });
                    }

                    // Added to the container and to eventViews in the same order, keeping indexOf
                    // results equal to positions in events.
                    headerView.eventsContainer.addView(txt);
                    eventViews.add(txt);
                }
                setupEvents = true;
            }
        }
        else if(holder instanceof ViewHolder)
        {
            final ViewHolder row = (ViewHolder) holder;

            // The selected tournament, read by both the overall and the race rows.
            final Item tournament = items.get(yearIndex); //data

            if(eventIndex == 0) //Standard overall tournament
            {
                //Create data for this items
                final int data_position = position-3;
                // Position 2 is the only row with data_position below 0; it becomes the heading
                // row with fixed labels and the flag card hidden.
                if(data_position < 0)
                {
                    row.teamTitle.setText("Team");
                    row.resultsPosText.setText("Pos");
                    row.resultsTotalText.setText("Total");
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int screenWidth = displaymetrics.widthPixels;

                    //Set elements to gone
                    row.cardview.setVisibility(View.INVISIBLE);

                    // The null checks let this run when findViewById found no such view in the
                    // inflated row.
                    if(row.expandableLayout != null)
                        row.expandableLayout.setVisibility(View.GONE);

                    if(row.buttonLayout != null)
                        row.buttonLayout.setVisibility(View.INVISIBLE);

                    //Empty layout and set amount
                    if(activity.getResources().getBoolean(R.bool.isTablet))
                    {
                        // Cells share what is left after 320dp and 50dp are taken off. Example: a
                        // 1920px screen at density 2 leaves 1920 - 740 = 1180px; with 4 events
                        // each cell is 1180/4 + 1 = 296px.
                        screenWidth = screenWidth - (convertDpToPixels(320) + convertDpToPixels(50)); //divide remaining by number of events
                        // Cells from an earlier bind of this recycled row are removed so they do
                        // not pile up.
                        row.res.removeAllViews();

                        int totalEvents = tournament.getEvents().getItems().size();

                        // One heading cell per event, carrying its name; the division sits inside
                        // the loop, so a tournament with no events adds no cells and never divides
                        // by zero.
                        for(int i = 0; i < tournament.getEvents().getItems().size(); i++)
                        {
                            //Add headers
                            RelativeLayout resultHolder = new RelativeLayout(activity); //evenly spread
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.width = (screenWidth/totalEvents)+1;
                            resultHolder.setLayoutParams(param);
                            TextView pointsText = new TextView(activity);
                            RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            pText.addRule(RelativeLayout.CENTER_IN_PARENT);
                            pointsText.setLayoutParams(pText);
                            pointsText.setText(tournament.getEvents().getItems().get(i).getEvent());
                            pointsText.setGravity(Gravity.CENTER);
                            pointsText.setTextColor(activity.getResources().getColor(R.color.colorBlack));

                            resultHolder.addView(pointsText);

                            row.res.addView(resultHolder);
                        }
                    }
                    //Do not render further
                    return;
                }

                //Enable/render layout
                row.cardview.setVisibility(View.VISIBLE);
                // The flag is made visible before the switch, so a recycled row hidden for an
                // unknown code shows again when this team's code is known.
                row.flag.setVisibility(View.VISIBLE);

                // Overall rows map straight onto the teams table: position 3 shows team 0.
                final Item_ data_item = tournament.getTeams().getItems().get(data_position);
                //Set default properties
                row.teamTitle.setText(data_item.getTitle());
                // Overall rows cannot be expanded, so on phones the arrow is hidden, and a recycled
                // race row drops its race days and expanded colours.
                if(!activity.getResources().getBoolean(R.bool.isTablet)) {
                    row.buttonLayout.setVisibility(View.INVISIBLE);
                    row.expandableLayout.setVisibility(View.GONE);
                    row.resultHeader.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                    row.resultsTotalText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                }

                //View/Set flag
                switch (data_item.getFlag())
                {
                    case "de":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.de));
                        break;
                    case "it":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.it));
                        break;
                    case "us":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.us));
                        break;
                    case "nl":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.nl));
                        break;
                    case "gb":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.gb));
                        break;
                    case "ru":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ru));
                        break;
                    case "br":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.br));
                        break;
                    case "pt":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pt));
                        break;
                    case "tr":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tr));
                        break;
                    case "se":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.se));
                        break;
                    case "fr":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fr));
                        break;
                    case "at":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.at));
                        break;
                    case "es":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.es));
                        break;
                    case "za":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.za));
                        break;
                    case "hr":
                        row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hr));
                        break;
                    // Codes with no drawable hide the flag but keep its space, since INVISIBLE
                    // still takes part in layout.
                    default:
                        row.flag.setVisibility(View.INVISIBLE);
                        break;
                }

                // Position and total come as given from the team entry; nothing is computed here.
                row.resultsPosText.setText(data_item.getPosition());
                row.resultsTotalText.setText(data_item.getTotal());


                // Tablets add one cell per event under the heading row's event names.
                if(activity.getResources().getBoolean(R.bool.isTablet))
                {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int screenWidth = displaymetrics.widthPixels;

                    screenWidth = screenWidth - (convertDpToPixels(320) + convertDpToPixels(50)); //divide remaining by number of events
                    // Earlier cells of this recycled row are removed before the new set is added.
                    row.res.removeAllViews();

                    int totalEvents = tournament.getEvents().getItems().size();

                    // For each event, every race team whose team id equals this team's id adds a
                    // cell with its total; a team listed twice in one event adds two cells, and a
                    // team missing from an event gets one dash cell so later columns stay under
                    // their headings.
                    for(int t = 0; t < tournament.getEvents().getItems().size(); t++)
                    {
                        boolean entered = false;
                        //Create item
                        for(int d = 0; d < tournament.getEvents().getItems().get(t).getRaceTeams().getItems().size(); d++)
                        {
                            if(tournament.getEvents().getItems().get(t).getRaceTeams().getItems().get(d).getTeam().equals(data_item.getId()))
                            {
                                final Item___ raceTeam = tournament.getEvents().getItems().get(t).getRaceTeams().getItems().get(d);
                                //Add children race teams
                                RelativeLayout resultHolder = new RelativeLayout(activity); //evenly spread
                                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Same width formula as the heading row, so each total sits under
                                // its event name.
                                param.width = (screenWidth/totalEvents)+1;
                                resultHolder.setLayoutParams(param);
                                TextView pointsText = new TextView(activity);
                                RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                pText.addRule(RelativeLayout.CENTER_IN_PARENT);
                                pointsText.setLayoutParams(pText);
                                pointsText.setText(raceTeam.getTotal());
                                pointsText.setGravity(Gravity.CENTER);

                                resultHolder.addView(pointsText);

                                row.res.addView(resultHolder);

                                entered = true;
                            }
                        }
                        if(!entered)
                        {
                            RelativeLayout resultHolder = new RelativeLayout(activity); //evenly spread
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.width = (screenWidth/totalEvents)+1;
                            resultHolder.setLayoutParams(param);
                            TextView pointsText = new TextView(activity);
                            RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            pText.addRule(RelativeLayout.CENTER_IN_PARENT);
                            pointsText.setLayoutParams(pText);
                            pointsText.setText("-");
                            pointsText.setGravity(Gravity.CENTER);

                            resultHolder.addView(pointsText);

                            row.res.addView(resultHolder);
                        }
                    }
                }
            }
            else //Individual Race results
            {
                //Create data for this items
                final int data_position = position-3;
                // Heading row for the race view; it is position 2, as in the overall view.
                if(data_position < 0)
                {
                    // Event item eventIndex - 1; the ternary's 0 case cannot arise here since this
                    // branch runs only with eventIndex above 0.
                    final Item__ data_event = tournament.getEvents().getItems().get(eventIndex > 0? eventIndex - 1 : 0);
                    row.teamTitle.setText("Team");
                    row.resultsPosText.setText("Pos");
                    row.resultsTotalText.setText("Total");
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int screenWidth = displaymetrics.widthPixels;

                    //Set elements to gone
                    row.cardview.setVisibility(View.INVISIBLE);

                    //Empty layout and set amount
                    if(activity.getResources().getBoolean(R.bool.isTablet))
                    {
                        screenWidth = screenWidth - (convertDpToPixels(320) + convertDpToPixels(50)); //divide remaining by number of race days
                        row.res.removeAllViews();

                        // Race-day column titles are read from the first race team of the event.
                        Item___ team = data_event.getRaceTeams().getItems().get(0);

                        for(int i = 0; i < team.getRacedays().getItems().size(); i++)
                        {
                            //Add headers
                            RelativeLayout resultHolder = new RelativeLayout(activity); //evenly spread
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The reduced width is split by that team's race-day count, plus one
                            // pixel per cell.
                            param.width = (screenWidth/team.getRacedays().getItems().size())+1;
                            resultHolder.setLayoutParams(param);
                            TextView pointsText = new TextView(activity);
                            RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            pText.addRule(RelativeLayout.CENTER_IN_PARENT);
                            pointsText.setLayoutParams(pText);
                            pointsText.setText(team.getRacedays().getItems().get(i).getTitle());
                            pointsText.setGravity(Gravity.CENTER);
                            pointsText.setTextColor(activity.getResources().getColor(R.color.colorBlack));

                            resultHolder.addView(pointsText);

                            row.res.addView(resultHolder);
                        }
                    }
                    else
                    {
                        // On phones the heading row shows neither the race-day strip nor the
                        // arrow.
                        row.expandableLayout.setVisibility(View.GONE);
                        row.buttonLayout.setVisibility(View.INVISIBLE);
                    }

                    //Do not render further
                    return;
                }

                //Enable/render layout
                row.cardview.setVisibility(View.VISIBLE);
                row.flag.setVisibility(View.VISIBLE);

                // Race rows on phones show the arrow that overall binds hide.
                if(!activity.getResources().getBoolean(R.bool.isTablet))
                    row.buttonLayout.setVisibility(View.VISIBLE);

                final Item__ data_event = tournament.getEvents().getItems().get(eventIndex > 0? eventIndex - 1 : 0);

                // Race rows follow the order of the event's race-team list: position 3 shows race
                // team 0.
                final Item___ data_team = data_event.getRaceTeams().getItems().get(data_position);

                //Find team item by comparison
                Item_ data_item = new Item_();

                // Linear search of the tournament's teams for the id this race team names; if
                // several match, the last one is kept.
                for(int i = 0; i < tournament.getTeams().getItems().size(); i++)
                {
                    final Item_ team = tournament.getTeams().getItems().get(i);
                    if (team.getId().equals(data_team.getTeam()))
                    {
                        //Gets team that corresponds with selected race day team
                        data_item = team;
                    }
                }

                // Text, flag and cells below are set only when the chosen Item_ has a non-null
                // flag; otherwise this bind leaves the row's views as they were.
                if(data_item.getFlag() != null)
                {
                    //Set defaults
                    row.resultsPosText.setText(String.valueOf(position - 2));
                    // The rank shown is the list position, position - 2, so position 3 shows 1;
                    // the total column shows the race team's own total.
                    row.resultsTotalText.setText(data_team.getTotal());
                    row.teamTitle.setText(data_item.getTitle());
                    //View/Set flag
                    switch (data_item.getFlag())
                    {
                        case "de":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.de));
                            break;
                        case "it":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.it));
                            break;
                        case "us":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.us));
                            break;
                        case "nl":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.nl));
                            break;
                        case "gb":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.gb));
                            break;
                        case "ru":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ru));
                            break;
                        case "br":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.br));
                            break;
                        case "pt":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pt));
                            break;
                        case "tr":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tr));
                            break;
                        case "se":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.se));
                            break;
                        case "fr":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fr));
                            break;
                        case "at":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.at));
                            break;
                        case "es":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.es));
                            break;
                        case "za":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.za));
                            break;
                        case "hr":
                            row.flag.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hr));
                            break;
                        default:
                            row.flag.setVisibility(View.INVISIBLE);
                            break;
                    }


                    //Add elements
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    // Phone race-day cells divide the full window width, with no dp taken off.
                    int screenWidth = displaymetrics.widthPixels;

                    if(!activity.getResources().getBoolean(R.bool.isTablet)) {
                        // Race-day views from an earlier bind are removed before adding this
                        // team's.
                        row.expandableLayout.removeAllViews();

                        //Add elements
                        for (int i = 0; i < data_team.getRacedays().getItems().size(); i++) {
                            ResultSubItemLayout racetext = new ResultSubItemLayout(activity);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Example: 5 race days on a 1080px screen give 1080/5 + 1 = 217px per
                            // cell.
                            params.width = (screenWidth / data_team.getRacedays().getItems().size()) + 1;
                            racetext.setLayoutParams(params);
                            final Item____ dayItem = data_team.getRacedays().getItems().get(i);
                            racetext.setRaceText(dayItem.getTitle());
                            //shrink the text when longer than two characters
                            if (dayItem.getPoints().length() > 2) {
                                // Each sub-item is newly made, so the smaller size needs no reset
                                // for shorter points.
                                racetext.getPointsText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                            }
                            racetext.setPointsText(dayItem.getPoints());

                            row.expandableLayout.addView(racetext);
                        }

                        // Always true here, since negative positions returned earlier.
                        if (data_position >= 0) {
                            // The listener captures this bind's position and row; the next race
                            // bind of the holder replaces it.
                            row.expandViewContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Overall binds never replace this listener, so a recycled row
                                    // keeps it; this check makes taps do nothing while the overall
                                    // table is shown.
                                    if (eventIndex != 0) {
                                        // SparseBooleanArray.get returns false for a missing key,
                                        // so the first tap on a position stores true.
                                        expandState.put(position, !expandState.get(position));
                                        toggle_contents(row.expandableLayout, expandState.get(position));


                                        // Expanded rows turn the arrow to 180 degrees over 300 ms
                                        // and swap to accent header and primary total colours;
                                        // collapsing reverses both.
                                        if (expandState.get(position)) {
                                            createRotateAnimator(row.buttonLayout, 0f, 180f).start();
                                            row.resultHeader.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                                            row.resultsTotalText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                        } else {
                                            createRotateAnimator(row.buttonLayout, 180f, 0f).start();
                                            row.resultHeader.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                                            row.resultsTotalText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                                        }
                                    }
                                }
                            });
                        }

                        // Reapplies the stored state for this position without animation, since a
                        // recycled holder may still show another row's expansion.
                        setToggleState(row.expandableLayout, expandState.get(position));

                        if (expandState.get(position)) {
                            // A zero-duration rotation sets the arrow at once to match the stored
                            // state, with the same colour pairs as the tap handler.
                            createRotate(row.buttonLayout, 0f, 180f).start();
                            row.resultHeader.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                            row.resultsTotalText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        } else {
                            createRotate(row.buttonLayout, 180f, 0f).start();
                            row.resultHeader.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                            row.resultsTotalText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                        }
                    }
                    else //setup race tablet view
                    {
                        if(data_position < 0)
                        {
                            row.teamTitle.setText("Team");
                            row.resultsPosText.setText("Pos");
                            row.resultsTotalText.setText("Total");
                            DisplayMetrics displaymetrics2 = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics2);
                            int screenWidth2 = displaymetrics2.widthPixels;

                            //Set elements to gone
                            row.cardview.setVisibility(View.INVISIBLE);

                            //Empty layout and set amount
                            screenWidth2 = screenWidth2 - (convertDpToPixels(320) + convertDpToPixels(50)); //divide remaining by number of race days
                            row.res.removeAllViews();

                            Item___ team = data_event.getRaceTeams().getItems().get(0);

                            for(int i = 0; i < team.getRacedays().getItems().size(); i++)
                            {
                                //Add headers
                                RelativeLayout resultHolder = new RelativeLayout(activity); //evenly spread
                                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                param.width = (screenWidth2/team.getRacedays().getItems().size())+1;
                                resultHolder.setLayoutParams(param);
                                TextView pointsText = new TextView(activity);
                                RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                pText.addRule(RelativeLayout.CENTER_IN_PARENT);
                                pointsText.setLayoutParams(pText);
                                pointsText.setText(team.getRacedays().getItems().get(i).getTitle());
                                pointsText.setGravity(Gravity.CENTER);
                                pointsText.setTextColor(activity.getResources().getColor(R.color.colorBlack));

                                resultHolder.addView(pointsText);

                                row.res.addView(resultHolder);
                            }
                            //Do not render further
                            return;
                        }

                        //Enable/render layout
                        row.cardview.setVisibility(View.VISIBLE);
                        row.flag.setVisibility(View.VISIBLE);

                        DisplayMetrics displaymetrics2 = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics2);
                        int screenWidth2 = displaymetrics2.widthPixels;

                        // Tablet race cells split the width left after 370dp by this team's
                        // race-day count, the same split as the heading row at position 2.
                        screenWidth2 = screenWidth2 - (convertDpToPixels(320) + convertDpToPixels(50)); //divide remaining by number of race days
                        row.res.removeAllViews();

                        for(int i = 0; i < data_team.getRacedays().getItems().size(); i++){
                            RelativeLayout resultHolder = new RelativeLayout(activity); //evenly spread
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.width = (screenWidth2/data_team.getRacedays().getItems().size())+1;
                            resultHolder.setLayoutParams(param);
                            final Item____ dayItem = data_team.getRacedays().getItems().get(i);


                            TextView pointsText = new TextView(activity);
                            RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            pText.addRule(RelativeLayout.CENTER_IN_PARENT);
                            pointsText.setLayoutParams(pText);
                            // Each cell shows that race day's points for this team, in race-day
                            // order.
                            pointsText.setText(dayItem.getPoints());
                            pointsText.setGravity(Gravity.CENTER);

                            resultHolder.addView(pointsText);

                            row.res.addView(resultHolder);
                        }
                        // Asks the row to remeasure and redraw after its cells were replaced.
                        row.res.invalidate();
                        row.res.requestLayout();

                    }
                }
            }
        }
        else if(holder instanceof ViewHolder1)
        {
            // Title row at position 1.
            ViewHolder1 titleRow = (ViewHolder1)holder;

            final Item tournamentDetails = items.get(yearIndex); //data
            // Only a picked event is fetched, so Overall works for a tournament with no events yet.
            final Item__ racesDetails = eventIndex > 0? tournamentDetails.getEvents().getItems().get(eventIndex - 1) : null;

            // Shows Overall when eventIndex is 0, otherwise the selected event's title.
            if(eventIndex == 0)
            {
                titleRow.titleText.setText("Overall");
            }
            else{
                titleRow.titleText.setText(racesDetails.getTitle());
            }
        }
    }

    /**
     * Zero-duration rotation used during binding, so the arrow jumps to its angle; the
     * interpolator comes from the expandable layout library's Utils.
     */
    public ObjectAnimator createRotate(View mArrow, float from, float to){
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mArrow, "rotation", from, to);
        rotate.setDuration(0);
        rotate.setInterpolator(Utils.createInterpolator(8));

        return rotate;
    }

    /**
     * The same rotation over 300 ms, used on taps so the arrow visibly turns.
     */
    public ObjectAnimator createRotateAnimator(View mArrow, float from, float to){
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mArrow, "rotation", from, to);
        rotate.setDuration(300);
        rotate.setInterpolator(Utils.createInterpolator(8));

        return rotate;
    }

    /**
     * Switches tournaments: looks up the clicked year in years and uses that index for items. The
     * event strip and eventViews are emptied, the selection returns to Overall and setupEvents is
     * cleared, so notifyDataSetChanged makes the header bind build labels for the new year.
     */
    void loadYear(int queryYear)
    {
        yearIndex = years.indexOf(queryYear);
        //update events to be that of that year
        headerView.eventsContainer.removeAllViews();

        eventIndex = 0;
        setupEvents = false;

        // Emptied together with the container so indexOf results restart with Overall at 0.
        eventViews.clear();

        this.notifyDataSetChanged();

    }

    /**
     * Expanding shows the view, then plays slide_down; collapsing plays slide_up and hides the
     * view only in its end callback, so it stays visible while it slides. clearAnimation cancels
     * any running slide before the new one starts.
     */
    public void toggle_contents(final View v, boolean isExpanded)
    {
        final Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        final Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if(isExpanded) {
            v.setVisibility(View.VISIBLE);
            slide_down.reset();
            v.clearAnimation();
            v.startAnimation(slide_down);

        } else {
            slide_up.reset();
            v.clearAnimation();
            v.startAnimation(slide_up);

        }
    }

    /**
     * Immediate, unanimated counterpart of toggle_contents, used when binding.
     */
    public static void setToggleState(View child, boolean expanded)
    {
        if(!expanded)
            child.setVisibility(View.GONE);
        else
            child.setVisibility(View.VISIBLE);
    }

    /**
     * Position 0 is the header (type 2), position 1 the title (type 1), and every later position a
     * result row (type 0), including the heading row at position 2.
     */
    @Override
    public int getItemViewType(int position)
    {
        int viewType = 0;
        if(position > 1){
            viewType = 0;
        }
        else if(position > 0){
            viewType = 1;
        }
        else{
            viewType = 2;
        }
        return viewType;
    }

    /**
     * Views of one result row, used for the heading row at position 2 as well as for team rows in
     * both views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView flag;
        CardView cardview;
        TextView teamTitle, resultsPosText, resultsTotalText;
        /**
         * Phone race-day strip that opens and closes on tap.
         */
        LinearLayout expandableLayout;
        RelativeLayout buttonLayout,expandViewContainer,resultHeader;
        /**
         * Holds the tablet per-event or per-race-day cells, emptied and refilled on each bind.
         */
        LinearLayout res;
        boolean isExpanded = false;

        public ViewHolder(View v)
        {
            super(v);
            flag = (ImageView) v.findViewById(R.id.eventFlagImg);
            cardview = (CardView) v.findViewById(R.id.EventflagView);
            teamTitle = (TextView) v.findViewById(R.id.team_name);
            expandableLayout = (LinearLayout)v.findViewById(R.id.expandableLayout);
            buttonLayout = (RelativeLayout) v.findViewById(R.id.buttonLayout);
            expandViewContainer = (RelativeLayout)v.findViewById(R.id.expandViewHeader);
            resultHeader = (RelativeLayout) v.findViewById(R.id.result_header);
            res = (LinearLayout) v.findViewById(R.id.res);
            resultsPosText = (TextView)v.findViewById(R.id.results_pos_text);
            resultsTotalText = (TextView)v.findViewById(R.id.results_total_text);
        }
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder
    {
        TextView titleText;

        public ViewHolder1(View v)
        {
            super(v);
            titleText = (TextView) v.findViewById(R.id.results_title_text);
        }
    }

    /**
     * Holds the header's year and event containers; the labels inside them are added in code
     * during binding.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder
    {
        ImageView image;
        LinearLayout yearContainer, eventsContainer;

        public ViewHolder2(View v)
        {
            super(v);
            image = (ImageView)v.findViewById(R.id.topImage);
            yearContainer = (LinearLayout)v.findViewById(R.id.results_year_container);
            eventsContainer = (LinearLayout)v.findViewById(R.id.results_event_container);
        }
    }
}
