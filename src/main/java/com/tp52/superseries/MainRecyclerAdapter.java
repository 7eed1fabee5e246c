/*
 * Turns one MainContent section into cards for a RecyclerView. Each item gets a Glide-loaded
 * image, a title and a category; VIDEO and NEWS cards also show a relative age that getTimeAgo
 * computes from the item's UTC date. A VIDEO card opens the YouTube standalone player with the id
 * that extractYTId pulls from the post URL. Any other card opens NewsReaderActivity with the
 * item's fields as extras and a shared image transition. The activity is used for Glide, resources
 * and starting both screens, so binding is skipped while it is null.
 */
package com.tp52.superseries;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.tp52.superseries.data.models.maincontent.Item;
import com.tp52.superseries.data.models.maincontent.MainContent;
import com.tp52.superseries.data.singletons.TypeFaceSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> {

    /**
     * Context for Glide, colors and starting activities; when null, onBindViewHolder leaves every
     * row as inflated.
     */
    AppCompatActivity activity;
    /**
     * Source of the rows; may be null, which gives an empty list.
     */
    MainContent section;

    public MainRecyclerAdapter(MainContent section, AppCompatActivity activity) {
        this.section = section;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {

        // A null section counts as zero rows, so RecyclerView never calls onBindViewHolder, which
        // reads section.getItems() without a check.
        if (section != null) {
            return section.getItems().size();
        } else {
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_page_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainRecyclerAdapter.ViewHolder holder, final int position) {

        if(activity!=null) {

            final Item mainContentItem = section.getItems().get(position);

            // The image starts at 120% of its size around its centre and shrinks to 100% over 250
            // ms as Glide shows it.
            ScaleAnimation shrink = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setDuration(250);

            Glide.with(activity)
                .load(mainContentItem.getMedia().getMediumLarge())
                .centerCrop()
                .animate(shrink)
                .into(holder.mImage);

            holder.mTitle.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.mTitle.setTypeface(TypeFaceSingleton.getmagistralMedium());
            holder.mTitle.setText(mainContentItem.getTitle());
            holder.mTypeText.setText(mainContentItem.getCategory());
            holder.mTypeText.setTypeface(TypeFaceSingleton.getmagistralMedium());

            //find time span
            if(mainContentItem.getCategory().equalsIgnoreCase("VIDEO")
                    || mainContentItem.getCategory().equalsIgnoreCase("NEWS")) {

                // Shown again in case a recycled holder hid it for a standard card.
                holder.mTimeSpan.setVisibility(View.VISIBLE);
                // The date must have the form yyyy-MM-dd HH:mm:ss and is read as UTC, so the epoch
                // value compared with the current clock does not depend on the device time zone.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date past = format.parse(mainContentItem.getDate());
                    long timeAgo = past.getTime();
                    String retval = getTimeAgo(timeAgo);
                    holder.mTimeSpan.setText(retval);

                } catch (ParseException e) {
                    // An unparsable date only prints the stack trace and leaves the view with the
                    // text it already held, which may come from a recycled row.
                    e.printStackTrace();
                }

            } else {
                // Holders are recycled, so this visibility, the play button and the type label are
                // each set in both branches; otherwise the state of one item would carry over to
                // the next.
                holder.mTimeSpan.setVisibility(View.GONE);
            }

            //check if the item is a video type card, and add a play button to signify this
            if(mainContentItem.getCategory().equalsIgnoreCase("VIDEO")) {

                holder.mPlay.setVisibility(View.VISIBLE);

                // A new listener replaces any set by an earlier bind, so a tap always acts on this
                // position's item.
                holder.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("VIDEO", "CLICK");

                        // Requires a non-null post URL; an empty one makes the tap do nothing.
                        if(!mainContentItem.getPostUrl().equals("")) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName("News Reader Activity")
                                    .putContentType(mainContentItem.getCategory())
                                    .putContentId(mainContentItem.getPostUrl()));

                            // Null when neither pattern in extractYTId matches; it is passed on as
                            // it is.
                            String videoID = extractYTId(mainContentItem.getPostUrl());

                            boolean landscape = activity.getResources().getBoolean(R.bool.isTabletLand);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            try {
                                // The arguments after the video id are start time 0 ms, autoplay
                                // on and lightbox mode on.
                                Intent youtubeIntent = YouTubeStandalonePlayer.createVideoIntent(activity, "YOUR_YOUTUBE_API_KEY", videoID, 0, true, true);
                                activity.startActivity(youtubeIntent);

                            } catch (ActivityNotFoundException except) {
                                // Thrown when no activity can handle the player intent; the tap is
                                // then only logged.
                                Log.e("YOUTUBE", except + ": cannnot load youtubeplayer");
                            }
                        }
                    }
                });

            } else {
                holder.mPlay.setVisibility(View.GONE);

                //add card listener
                holder.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("News Reader Activity")
                                .putContentType(mainContentItem.getCategory())
                                .putContentId(mainContentItem.getPostUrl()));

                        // These five extra keys are the ones NewsReaderActivity reads, so renaming
                        // one here needs the same change there.
                        Intent newsActivityIntent = new Intent(activity, NewsReaderActivity.class);
                        newsActivityIntent.putExtra("title", mainContentItem.getTitle());
                        newsActivityIntent.putExtra("image", mainContentItem.getMedia().getMediumLarge());
                        newsActivityIntent.putExtra("date", mainContentItem.getDate());
                        newsActivityIntent.putExtra("html", mainContentItem.getText());
                        newsActivityIntent.putExtra("url", mainContentItem.getPostUrl());

                        // The card image becomes a shared element; the transition pairs it with
                        // the view in the new screen that has the same transition name.
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(activity, holder.mImage, "imageTransition");
                        // Starts the reader in a new task placed above the home screen, so backing
                        // out of it goes home rather than to this list.
                        newsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

                        activity.startActivity(newsActivityIntent, options.toBundle());
                    }
                });
            }

            //hide the card type section where it is standard
            if(!mainContentItem.getCategory().equalsIgnoreCase("VIDEO")
                    && !mainContentItem.getCategory().equalsIgnoreCase("NEWS")) {
                // Categories other than VIDEO and NEWS hide the label with INVISIBLE, which keeps
                // its space in the layout, unlike GONE.
                holder.mTypeText.setVisibility(View.INVISIBLE);
            } else {
                holder.mTypeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the video id found in a URL, or null when neither pattern finds one; ytUrl must not
     * be null, since matcher rejects null.
     */
    public static String extractYTId(String ytUrl) {
        String vId = null;
        // Must match the whole string; group 1 is the text after the marker up to the first #, &
        // or ?. For a path youtu.be/abc followed by ?t=5, group 1 is abc and the trailing .* takes
        // the rest.
        Pattern pattern = Pattern.compile("^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch?v=)([^#&?]*).*$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.matches()){
            vId = matcher.group(1);
        }

        if (vId == null) { // Try again
            // Fallback that searches anywhere in the text, with no scheme needed, for the run of
            // characters after watch?v=, /videos/ or embed/, stopping at #, & or ?; the first
            // match is used.
            matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(ytUrl);
            if (matcher.find()){
                vId = matcher.group();
            }
        }
        return vId;
    }

    /**
     * Looks up the six row views once per inflated layout so each bind only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;
        public ImageView mPlay;
        public TextView mTitle;
        public TextView mTypeText;
        public TextView mTimeSpan;
        public CardView mCard;

        public ViewHolder(View itemView) {

            super(itemView);

            mCard    = (CardView) itemView.findViewById(R.id.card_view);
            mTitle   = (TextView) itemView.findViewById(R.id.card_text);
            mTypeText  = (TextView) itemView.findViewById(R.id.card_type);
            mTimeSpan = (TextView) itemView.findViewById(R.id.card_timeSpan);
            mImage    = (ImageView) itemView.findViewById(R.id.card_image);
            mPlay    = (ImageView) itemView.findViewById(R.id.play_button);
        }
    }

    /**
     * Turns a past time in epoch milliseconds into a phrase, checking the largest unit first:
     * years of 365 days, months of 30, weeks, days, hours, minutes, then seconds. For 10 days,
     * 864,000 seconds gives month 0 and week 1, so Last Week; 90,000 seconds gives day 1, so
     * Yesterday.
     */
    public static String getTimeAgo(long time) {

        long now = System.currentTimeMillis();
        // Integer division drops the milliseconds. A future time gives a negative diff, every unit
        // below one, and Just Now.
        long diff = (now - time)/1000; //in seconds

        final long year = diff/(24*60*60*365);
        final long month = diff/(24*60*60*30);
        final long wk = diff/(24*60*60*7);
        final long day = diff/(24*60*60);
        final long hour = diff/(60*60);
        final long minute = diff/60;
        // The seconds branch is only reached when diff is under 60, so this equals diff there; 0
        // or 1 second gives Just Now because the test is strictly greater than 1.
        final long remSecond = diff%(60);

        if(year >= 1L) {
            if(year==1L) {
                return "Last Year";
            } else {
                return String.valueOf(year) + " Years Ago";
            }
        } else if(month >= 1L) {
            if(month==1L) {
                return "Last Month";
            } else {
                return String.valueOf(month) + " Months Ago";
            }
        } else if (wk >= 1L) {
            if(wk==1L) {
                return "Last Week";
            } else {
                return String.valueOf(wk) + " Weeks Ago";
            }
        } else if(day >= 1L) {
            if(day==1L) {
                return "Yesterday";
            } else {
                return String.valueOf(day) + " Days Ago";
            }
        } else if(hour >= 1L) {
            if(hour==1L) {
                return "An Hour Ago";
            } else {
                return String.valueOf(hour) + " Hours Ago";
            }
        } else if (minute >= 1L) {
            if(minute==1L) {
                return "A Minute Ago";
            } else {
                return String.valueOf(minute) + " Minutes Ago";
            }
        } else if(remSecond > 1L) {
            return String.valueOf(remSecond) + " Seconds Ago";
        } else {
            return "Just Now";
        }
    }
}
