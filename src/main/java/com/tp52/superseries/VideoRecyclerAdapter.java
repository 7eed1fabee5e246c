/*
 * Shows a YouTube feed as a list of cards, oldest publish date first, and opens a tapped video in
 * the standalone YouTube player. The constructor sorts the feed's items once. onCreateViewHolder
 * inflates a card whose views ViewHolder caches, and onBindViewHolder fills it from the item at
 * that position, loading the thumbnail through Glide and turning the publish timestamp into a
 * relative label with getTimeAgo. Binding uses the activity field for resources, Glide and the
 * click handler, so nothing is shown unless that field is non-null.
 */
package com.tp52.superseries;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.tp52.superseries.data.models.youtube.Item;
import com.tp52.superseries.data.models.youtube.YoutubeResponse;
import com.tp52.superseries.data.singletons.TypeFaceSingleton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.ViewHolder> {
    /**
     * Feed items in display order; the constructor's sort fixes that order, and positions given to
     * onBindViewHolder index into it.
     */
    List<Item> videos;
    /**
     * Host activity used for Glide, resources, orientation changes and launching the player; when
     * null, onBindViewHolder leaves cards unbound.
     */
    AppCompatActivity activity;

    /**
     * Holds the card's child views, looked up once per inflated layout so rebinding a recycled
     * card skips the findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCard;
        public TextView  mTitle;
        public TextView mTimeSpan;
        public TextView mTypeText;
        public ImageView mImage;
        public ImageView mPlay;
        public ViewHolder(View v) {

            super(v);
            mCard = (CardView) v.findViewById(R.id.card_view);
            mTitle = (TextView) v.findViewById(R.id.card_text);
            mTypeText = (TextView) v.findViewById(R.id.card_type);
            mTimeSpan = (TextView) v.findViewById(R.id.card_timeSpan);
            mImage = (ImageView) v.findViewById(R.id.card_image);
            mPlay = (ImageView) v.findViewById(R.id.play_button);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return videos != null ? videos.size(): 0;
    }

    public VideoRecyclerAdapter(YoutubeResponse feed, AppCompatActivity activity) {
        videos = new ArrayList<Item>();
        videos = feed.getItems();
        // One shared fallback for the whole sort keeps the comparator consistent: two unparseable
        // entries compare as equal.
        final Date now = new Date();
        // Sorts ascending by publish date, so the oldest video lands at position 0; each
        // comparison parses both strings again.
        Collections.sort(videos, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                // If a string fails to parse, its side keeps the moment the sort began, so
                // unparseable entries sort as the newest, at the end.
                Date dl = now;
                Date dr = now;
                // The pattern needs milliseconds and a numeric zone offset such as +0000; a string
                // without either throws ParseException and keeps the fallback date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                try {
                    String sl = lhs.getSnippet().getPublishedAt();
                    dl = sdf.parse(sl);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    String sr = rhs.getSnippet().getPublishedAt();
                    dr = sdf.parse(sr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return dl.compareTo(dr);
            }
        });
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_list_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if(activity != null){

            final Item videoContentItem = videos.get(position);

            // The thumbnail enters at 120% size and shrinks to its natural size about its centre
            // over the 250 ms set below.
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1.2f, 1.0f,
                    1.2f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF,0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF,0.5f);

            scaleAnimation.setDuration(250);
            Glide.with(activity).load(videoContentItem.getSnippet().getThumbnails().getMedium().getUrl())
                    .centerCrop().animate(scaleAnimation).into(holder.mImage);
            holder.mTitle.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.mTitle.setTypeface(TypeFaceSingleton.getmagistralMedium());
            holder.mTitle.setText(videoContentItem.getSnippet().getTitle());
            holder.mTypeText.setText("VIDEOS");
            holder.mPlay.setVisibility(View.VISIBLE);
            holder.mTypeText.setTypeface(TypeFaceSingleton.getmagistralMedium());

            // Uses the same format as the sort. On a parse failure mTimeSpan is cleared.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date date = null;
            try {
                date = df.parse(videoContentItem.getSnippet().getPublishedAt());
                // Example: a video published 90,000 seconds ago gets the label Yesterday.
                String date_ago = getTimeAgo(date.getTime());

                holder.mTimeSpan.setText(date_ago);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.mTimeSpan.setText("");
            }


            // The listener captures this position's item, so rebinding a recycled card replaces it
            // with one for the new item.
            holder.mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("VIDEO","CLICK");
                    // The view is recorded with Answers before launching, so the event is logged
                    // even if the player cannot start.
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("News Reader Activity")
                            .putContentType("VIDEO")
                            .putContentId(videoContentItem.getSnippet().getResourceId().getVideoId()));

                    String key = "YOUR_YOUTUBE_API_KEY";
                    String videoId = videoContentItem.getSnippet().getResourceId().getVideoId();
                    boolean autoplay = true;
                    // Lightbox mode, a player floating over the current screen, is used except
                    // where the isTabletLand resource is true.
                    boolean lightboxMode = !activity.getResources().getBoolean(R.bool.isTabletLand);

                    try{
                        // Switches this activity to sensor-driven orientation before the player
                        // opens; the setting stays in force after the user returns.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // Starts at 0 ms and, with autoplay true, begins playing immediately.
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,key,videoId, 0, autoplay, lightboxMode);
                        activity.startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        Log.e("YOUTUBE",e+": cannnot load youtubeplayer");
                    }
                }
            });
        }
    }

    /**
     * Turns an epoch-millisecond timestamp into a coarse label by checking units from largest to
     * smallest and returning the first that is at least 1. Months count as 30 days and years as
     * 365, so 10 days ago gives Last Week and 40 days gives Last Month. A difference of one second
     * or less, or a future time whose difference is negative, ends as Just Now.
     */
    public static String getTimeAgo(long time_ago) {

        // Get current time
        long time_now = System.currentTimeMillis();

        long diff = time_now - time_ago;

        diff = diff / 1000; // convert to seconds

        // Only the seconds value is a remainder; the other units are totals of the whole
        // difference, which the largest-first checks below rely on.
        long diffSeconds = diff % 60;
        long diffMinutes = diff / 60;
        long diffHours = diff / (60 * 60);
        long diffDays = diff / (60 * 60 * 24);
        long diffWeeks = diff / (60 * 60 * 24 * 7);
        long diffMonths = diff / (60 * 60 * 24 * 30);
        long diffYears = diff / (60 * 60 * 24 * 365);

        // Check if time duration exceeds a year
        if (diffYears >= 1) {
            if(diffYears == 1)
                return "Last Year";
            else
                return String.valueOf(diffYears) + " Years Ago";

        } else if (diffMonths >= 1) {
            if(diffMonths == 1)
                return "Last Month";
            else
                return String.valueOf(diffMonths) + " Months Ago";
        } else if (diffWeeks >= 1) {
            if(diffWeeks == 1)
                return "Last Week";
            else
                return String.valueOf(diffWeeks) + " Weeks Ago";
        } else if (diffDays >= 1) {
            if(diffDays == 1)
                return "Yesterday";
            else
                return String.valueOf(diffDays) + " Days Ago";

        } else if (diffHours >= 1) {
            if(diffHours == 1)
                return "An Hour Ago";
            else
                return String.valueOf(diffHours) + " Hours Ago";

        } else if (diffMinutes >= 1) {
            // Example: 75 seconds gives diffMinutes 1 and diffHours 0, so the label is A Minute
            // Ago.
            if(diffMinutes == 1)
                return "A Minute Ago";
            else
                return String.valueOf(diffMinutes) + " Minutes Ago";

        } else if (diffSeconds > 1) {
            // Reached only when diffSeconds is greater than 1, so a difference of exactly 1 second
            // falls through to Just Now.
            return String.valueOf(diffSeconds) + " Seconds Ago";

        } else {
            return "Just Now";
        }

    }
}
