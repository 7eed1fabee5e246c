/*
 * Feeds a team detail list. Below the parallax header, which the base adapter handles, comes one
 * details row filled from the whole team, then one row per crew member. The crew list is handed to
 * the base class as its data, while the team object is kept for the details row and for the team
 * colour that tints every row. onCreateViewHolderImpl picks the layout by view type, and
 * onBindViewHolderImpl picks what to bind by the holder's class, so the two must agree.
 */
package com.tp52.superseries;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.tp52.superseries.data.models.teams.Item;
import com.tp52.superseries.data.models.teams.Item_;

public class TeamRecyclerAdapter extends ParallaxRecyclerAdapter<Item_> {

    /**
     * Source of the details row and of the colour shared by all rows.
     */
    Item team;
    Activity activity;

    /**
     * team.getCrew() must be non-null here: a null crew throws NullPointerException before any
     * field is set.
     */
    public TeamRecyclerAdapter(Item team, Activity activity) {
        super(team.getCrew().getItems());
        this.team = team;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<Item_> adapter, int i) {

        //Viewholder 1
        if (viewHolder instanceof ViewHolder1) {

            ViewHolder1 viewHolder1 = (ViewHolder1) viewHolder;
            viewHolder1.mAboutText.setText(team.getText());
            // getTeamColor must be a string Color.parseColor accepts, such as "#1A2B3C"; anything
            // else throws IllegalArgumentException during binding.
            viewHolder1.mBackground.setBackgroundColor(Color.parseColor(team.getDetails().getTeamColor()));

            viewHolder1.mOwner.setText(team.getDetails().getOwner());
            viewHolder1.mSailNumber.setText(team.getDetails().getSailnumber());
            viewHolder1.mBowNumber.setText(team.getDetails().getBownumber());
            viewHolder1.mYachtClub.setText(team.getDetails().getYachtclub());
            viewHolder1.mDesign.setText(team.getDetails().getDesign());
            viewHolder1.mBuilder.setText(team.getDetails().getBuilder());

        } else if (viewHolder instanceof ViewHolder2) {
            ViewHolder2 viewHolder2 = (ViewHolder2) viewHolder;

            // The bound index counts the details row first, so crew members start at i = 1: i = 1
            // reads crew item 0, and i = 3 reads crew item 2.
            Item_ crewMember = getData().get(i - 1);

            if (crewMember != null) {

                // Glide loads only when a full-size image exists; otherwise the photo a recycled row
                // shows, or still loads, is cleared.
                if(crewMember.getMedia() != null && crewMember.getMedia().getFull() != null)
                    Glide.with(activity).load(crewMember.getMedia().getFull()).into(viewHolder2.mCrewImage);
                else
                    Glide.clear(viewHolder2.mCrewImage);

                viewHolder2.mFirstName.setText(crewMember.getFirstname());
                viewHolder2.mLastName.setText(crewMember.getLastname());
                viewHolder2.mRoles.setText(crewMember.getRoles());

                // Adds alpha CC to the team colour: "#1A2B3C" becomes "#CC1A2B3C", the same colour
                // at 204/255 (about 80%) opacity. substring(1) drops the '#', so this expects
                // exactly six hex digits after it.
                viewHolder2.mBackground.setBackgroundColor(Color.parseColor("#CC" + team.getDetails().getTeamColor().substring(1)));

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<Item_> adapter, int i) {
        // view type 3 is the team details row, all others are crew members

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Here i is the view type, not a position.
        if (i == 3) {
            View view = layoutInflater.inflate(R.layout.team_main, viewGroup, false);
            return new ViewHolder1(view);
        } else {
            View view = layoutInflater.inflate(R.layout.crew_grid_item, viewGroup, false);
            return new ViewHolder2(view);
        }
    }

    /**
     * With 5 crew members this returns 6; a null crew gives 0 rows.
     */
    @Override
    public int getItemCountImpl(ParallaxRecyclerAdapter<Item_> adapter) {
        // the team details row plus one row per crew member

        return team.getCrew() != null ? team.getCrew().getItems().size() + 1 : 0;
    }

    /**
     * Views of the single details row, filled from team in onBindViewHolderImpl.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        //Declare Variables

        public TextView mOwnerLabel;
        public TextView mOwner;
        public TextView mSailNumberLabel;
        public TextView mSailNumber;
        public TextView mBowNumberLabel;
        public TextView mBowNumber;
        public TextView mYachtClub;
        public TextView mYachtClubLabel;
        public TextView mDesign;
        public TextView mDesignLabel;
        public TextView mBuilder;
        public TextView mBuilderLaber;
        public TextView mAboutTitle;
        public TextView mAboutText;
        public LinearLayout mBackground;

        public ViewHolder1(View view) {
            super(view);

            mOwnerLabel = (TextView) view.findViewById(R.id.teamOwnerLabel);
            mOwner = (TextView) view.findViewById(R.id.teamOwner);
            mSailNumberLabel = (TextView) view.findViewById(R.id.teamSailNumberLabel);
            mSailNumber = (TextView) view.findViewById(R.id.teamSailNumber);
            mBowNumberLabel = (TextView) view.findViewById(R.id.teamBowNumberLabel);
            mBowNumber = (TextView) view.findViewById(R.id.teamBowNumber);
            mYachtClub = (TextView) view.findViewById(R.id.teamYachtClub);
            mYachtClubLabel = (TextView) view.findViewById(R.id.teamYachtClubLabel);
            mDesign = (TextView) view.findViewById(R.id.teamDesign);
            mDesignLabel = (TextView) view.findViewById(R.id.teamDesignLabel);
            mBuilder = (TextView) view.findViewById(R.id.teamBuilder);
            mBuilderLaber = (TextView) view.findViewById(R.id.teamBuilderLabel);
            mAboutTitle = (TextView) view.findViewById(R.id.aboutTitle);
            mAboutText = (TextView) view.findViewById(R.id.aboutText);
            mBackground = (LinearLayout) view.findViewById(R.id.teamDetailBackground);
        }
    }

    /**
     * Views of one crew row. The same holder is reused for different members as the list scrolls,
     * so each bind sets every shown field again.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        //Declare Variables
        public TextView mFirstName;
        public TextView mLastName;
        public TextView mRoles;
        public ImageView mCrewImage;
        public RelativeLayout parent;
        public LinearLayout mBackground;

        public ViewHolder2(View view) {
            super(view);

            mFirstName = (TextView) view.findViewById(R.id.crewFirstName);
            mLastName = (TextView) view.findViewById(R.id.crewLastName);
            mRoles = (TextView) view.findViewById(R.id.crewRoles);
            mCrewImage = (ImageView) view.findViewById(R.id.crewImage);
            parent = (RelativeLayout) view.findViewById(R.id.mainTeamListLayout);
            mBackground = (LinearLayout) view.findViewById(R.id.crewBackground);
        }
    }
}
