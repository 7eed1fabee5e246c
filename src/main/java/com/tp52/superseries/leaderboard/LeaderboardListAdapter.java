/*
 * Builds one leaderboard row per VEBoatRaceData, using the row position as the boat's current
 * place. getView reuses or inflates a row and colours it by race state. It fills the speed-or-leg
 * and distance-or-delta columns according to each entry's toggle flags, and shows a gained or lost
 * arrow by comparing the entry's stored placing with the current position. It then writes placing,
 * placingHeldSecs and currentDrawable back into the entry, so the data objects carry arrow state
 * from one redraw to the next, and each render of a row advances its hold counter.
 */
package com.tp52.superseries.leaderboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp52.superseries.R;
import com.tp52.superseries.data.singletons.TypeFaceSingleton;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaderboardListAdapter extends ArrayAdapter<VEBoatRaceData>
{
    int layoutResourceID;
    Context context;
    /**
     * The same list is handed to the superclass; getCount reads it directly.
     */
    ArrayList<VEBoatRaceData>listData;
    @Override
    public int getCount() { return listData.size(); }
    
    /**
     * Maps a team ordinal to an audio stream URL; it may be null, and both readers check for that.
     */
    public HashMap<Integer,String> audioUrls;

    public LeaderboardListAdapter(Context context, int layoutResourceId, ArrayList<VEBoatRaceData> listData)
    {
        super(context, layoutResourceId, listData);
        layoutResourceID = layoutResourceId;
        this.context = context;
        this.listData = listData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        VEBoatRaceData nextLeaderboardEntry = getItem(position);
        
        //inflate a new view and setup the view holder for future use
        if (convertView == null)
        {
            // The layout is inflated into a new LinearLayout wrapper, so every row is a
            // LinearLayout, which the cast below relies on for recycled views as well.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = new LinearLayout(getContext());
            inflater.inflate(layoutResourceID, (ViewGroup)view, true);
        }

        //if the view does exists, get its holder and use it
        LinearLayout holder = (LinearLayout)view;
        // Keeps child views from taking focus, so taps are handled by the list row itself.
        holder.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        //a boat is active once it has started a leg
        Boolean active = nextLeaderboardEntry.currentLeg >= 0 ? true:false;

        //assign the views
        TextView llTeamLabel = (TextView)holder.findViewById(R.id.llTeam);
        llTeamLabel.setTypeface(TypeFaceSingleton.getmagistralMedium());
        // teamID's ordinal indexes both BoatAbbreviations and BoatFlagImagePaths, so those arrays
        // need an entry for every team value.
        llTeamLabel.setText(TeamBoatConstants.BoatAbbreviations[nextLeaderboardEntry.teamID.ordinal()]);

        ImageView llFlagImage = (ImageView)holder.findViewById(R.id.llFlag);
        TextView llSpeedLabel = (TextView)holder.findViewById(R.id.llSpeed);
        llSpeedLabel.setTypeface(TypeFaceSingleton.getmagistralMedium());
        
        TextView llDistanceLabel = (TextView)holder.findViewById(R.id.llDistance);
        llDistanceLabel.setTypeface(TypeFaceSingleton.getmagistralMedium());

        ImageView llDeltaImage = (ImageView)holder.findViewById(R.id.llDeltaImage);
        ImageView llPenaltyImage = (ImageView)holder.findViewById(R.id.llPenaltyImage);
        TextView llPlaceLabel = (TextView)holder.findViewById(R.id.llPlace);
        llPlaceLabel.setTypeface(TypeFaceSingleton.getmagistralMedium());

        ImageView llAudioButton = (ImageView)holder.findViewById(R.id.llAudioButton);
        TextView boatID = (TextView)holder.findViewById(R.id.boatID);
        
        boatID.setText(String.valueOf(nextLeaderboardEntry.boatID));

        //coloring for placing
        if(!active)
        {
            llTeamLabel.setTextColor(Color.GRAY);
            llSpeedLabel.setTextColor(Color.GRAY);
            llDistanceLabel.setTextColor(Color.GRAY);
            llPlaceLabel.setTextColor(Color.GRAY);
        }
        else
        {
        	if ( nextLeaderboardEntry.finished )
        	{
                llTeamLabel.setTextColor(Color.argb (255, 204, 204, 80) );
                llSpeedLabel.setTextColor(Color.argb( 255, 204, 204, 80) );
                llDistanceLabel.setTextColor(Color.argb (255, 204, 204, 80) );
                llPlaceLabel.setTextColor(Color.argb (255, 204, 204, 80) );
        	}
        	else
        	{
                llTeamLabel.setTextColor(Color.WHITE);
                llSpeedLabel.setTextColor(Color.WHITE);
                llDistanceLabel.setTextColor(Color.WHITE);
                llPlaceLabel.setTextColor(Color.WHITE);
        	}
        }

        String imagePath = TeamBoatConstants.BoatFlagImagePaths[nextLeaderboardEntry.teamID.ordinal()];

        //we need to format the speed label
        if(nextLeaderboardEntry.speedNotLeg)
        {
            // The speed is cut to an int before Math.round, so 7.9 shows as "7knts"; zero or
            // negative speed shows blank.
            if(nextLeaderboardEntry.speed > 0)
            {
            	  llSpeedLabel.setText(String.valueOf(Math.round((int)nextLeaderboardEntry.speed))+"knts");
            }
            else
            {
                llSpeedLabel.setText("");
            }
        }
        else
        {
            // Leg mode: "-" before the first leg, "FIN" when finished, otherwise the 1-based leg.
            // For example, currentLeg 2 with 5 legs gives "3/5", or just "3" when numberOfLegs is
            // not positive.
            if(nextLeaderboardEntry.currentLeg < 0)
                llSpeedLabel.setText("-");
            else
            {
            	if ( nextLeaderboardEntry.finished )
            		llSpeedLabel.setText("FIN");
            	else if ( nextLeaderboardEntry.numberOfLegs > 0 )
                	llSpeedLabel.setText(String.format("%d/%d", (nextLeaderboardEntry.currentLeg + 1), nextLeaderboardEntry.numberOfLegs));
            	else
            		llSpeedLabel.setText(String.format("%d", (nextLeaderboardEntry.currentLeg + 1)));
            }
        }

        //we need to format the distance label
        if(nextLeaderboardEntry.distanceNotDelta)
        {
            // Whole metres, truncated: 123.7 gives "+123m". The leader, at 0, gets a blank.
            if(nextLeaderboardEntry.distanceToLeader > 0.0f)
            {
                llDistanceLabel.setText(String.format("+%dm", (int)nextLeaderboardEntry.distanceToLeader));
            }
            else
            {
                llDistanceLabel.setText("");
            }
        }
        else
        {
            if(nextLeaderboardEntry.secondsToFrontMark > 0.0f)
            {
                //format to min:sec
                int mins = (int)nextLeaderboardEntry.secondsToFrontMark/60;
                int secs = (int)nextLeaderboardEntry.secondsToFrontMark%60;
                String secsString = String.format("%02d", secs);
                llDistanceLabel.setText(String.format("+%d:%s", mins, secsString));
            }
            else
            {
                llDistanceLabel.setText("");
            }
        }

        //set the PENALTY image
        if(nextLeaderboardEntry.numberOfPenalties > 0)
        {
            //show the penalty image
            llPenaltyImage.setVisibility(View.VISIBLE);
        }
        else
        {
            //no penalty image
            llPenaltyImage.setVisibility(View.INVISIBLE);
        }

        //set the placing label
        if(active)
            llPlaceLabel.setText(String.format("%d", position + 1));
        else
            llPlaceLabel.setText("-");

        //set the placing image (delta image)
        int previousPlacing = nextLeaderboardEntry.placing;

        // placing is the position this entry had at its previous render; a negative value means
        // there is no previous render to compare with.
        if(nextLeaderboardEntry.currentLeg >= 0 && previousPlacing >= 0)
        {
            //check to see if the tick counter has completed, if not we just show the cached image on the row
            if(previousPlacing == position)
            {
                //the two are equal so just place a blank image if held too long
                if(nextLeaderboardEntry.placingHeldSecs > LeaderboardUtility.VE_GAINLOSSARROW_DISPLAYTIME)
                {
                    llDeltaImage.setImageDrawable(null);
                }
                else
                {
                    // Reuses the drawable cached on the entry, because a recycled view may still
                    // show another boat's arrow.
                    llDeltaImage.setImageDrawable(nextLeaderboardEntry.currentDrawable);
                }
            }
            else if(previousPlacing > position)
            {
                //we have gained a spot
                nextLeaderboardEntry.placingHeldSecs = 0.0f;
                llDeltaImage.setImageResource(R.drawable.distance_gained);
            }
            else if(previousPlacing < position)
            {
                //we have lost a spot
                nextLeaderboardEntry.placingHeldSecs = 0.0f;
                llDeltaImage.setImageResource(R.drawable.distance_lost);
            }
        }
        else
        {
            llDeltaImage.setImageDrawable(null);
        }

        //set the placing for the next tick count and the held time
        nextLeaderboardEntry.placing = position;
        nextLeaderboardEntry.placingHeldSecs += LeaderboardUtility.VE_REFRESH_VIEW_UPDATEFREQ;
        // Caches whatever arrow is now shown, including null, for the next unchanged render.
        nextLeaderboardEntry.currentDrawable = llDeltaImage.getDrawable();

        //now we just set the flag image
        int resourceID = context.getResources().getIdentifier(imagePath, "drawable", context.getPackageName());

        if(resourceID > 0)
        {
            llFlagImage.setImageDrawable(context.getResources().getDrawable(resourceID));
        }

        //look up the audio URL; the audio button stays hidden
        Integer keyVal = nextLeaderboardEntry.teamID.ordinal();
        String audioStream;
        if(audioUrls != null)
        {
            audioStream = audioUrls.get(keyVal);
            
        }
        
        // The audio button is hidden on every row, whatever the lookup above finds.
        llAudioButton.setVisibility(View.INVISIBLE);
        
        view.setTag(null);

        //return the view
        return view;
    }
    
    /**
     * Returns the URL for a team ordinal, or null when there is no map or no entry for that key.
     */
    public String getAudioStreamUrl(Integer keyVal)
    {
    	if(audioUrls != null)
    	    return audioUrls.get(keyVal);
    	else
    		return null;
    }
    
}
