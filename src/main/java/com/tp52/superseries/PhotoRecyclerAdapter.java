/*
 * Binds the items of a Photos object to cards in a RecyclerView. Each bind loads the item's first
 * media image with a short zoom-out animation, sets the title and category in the shared Magistral
 * medium typeface, and shows how long ago the item's date was, using getTimeAgo. Cards whose
 * category is PHOTOS open ImageViewActivity with the item's media and log a content view with
 * Answers. The activity passed in is used for image loading, resources and launching, so binding
 * does nothing while it is null.
 */
package com.tp52.superseries;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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
import com.tp52.superseries.custom_classes.ImageViewActivity;
import com.tp52.superseries.data.models.photos.Item;
import com.tp52.superseries.data.models.photos.Item_;
import com.tp52.superseries.data.models.photos.Photos;
import com.tp52.superseries.data.singletons.TypeFaceSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoRecyclerAdapter extends RecyclerView.Adapter<PhotoRecyclerAdapter.ViewHolder> {

    /**
     * May be null, in which case the list shows no cards; when set, its item list must not be
     * null, because getItemCount and onBindViewHolder call size and get on it directly.
     */
    Photos photos;
    AppCompatActivity activity;

    public PhotoRecyclerAdapter(Photos photos, AppCompatActivity activity) {
        this.photos = photos;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        if (photos != null)
            return photos.getItems().size();
        else return 0;
    }

    /**
     * Looks up every view of a photos_list_item card once, so each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mTitle, mTypeText,mTimeSpan;
        public ImageView mImage,mPlay;
        public CardView mCard;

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
    public PhotoRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.photos_list_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(PhotoRecyclerAdapter.ViewHolder holder, final int position) {

        // With a null activity the holder is left untouched, so a recycled card keeps whatever the
        // previous item showed.
        if (activity != null) {
            final Item photoContentItem = photos.getItems().get(position);

            // Starts each image at 120% of its size and shrinks it to 100% over 250 ms, scaling
            // about the view's centre (0.5 of its own width and height).
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setDuration(250);


            // Each item needs at least one media entry, because get(0) is called on the media
            // list; only that first entry is shown, at full size and cropped to fill the card.
            Glide.with(activity).load(photoContentItem.getMedia().getItems().get(0).getFull()).centerCrop().animate(scaleAnimation).into(holder.mImage);

            holder.mTitle.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.mTitle.setTypeface(TypeFaceSingleton.getmagistralMedium());
            holder.mTitle.setText(photoContentItem.getTitle());

            holder.mTypeText.setText(photoContentItem.getCategory());
            holder.mTypeText.setTypeface(TypeFaceSingleton.getmagistralMedium());
            try {

                Date newDate;
                // Dates must match "yyyy-MM-dd HH:mm:ss" and are read in the device's default time
                // zone. If parsing fails, the time text is cleared.
                newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(photoContentItem.getDate());
                String timeAgo = getTimeAgo(newDate.getTime());
                holder.mTimeSpan.setText(timeAgo);

            } catch (ParseException e) {
                e.printStackTrace();
                holder.mTimeSpan.setText("");
            }


            // Other categories get no click listener, and a recycled card drops the one it had.
            if (photoContentItem.getCategory().equalsIgnoreCase("PHOTOS")) {


                holder.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Image View Activity")
                                .putContentType("View Images")
                                .putContentId(photoContentItem.getTitle()));

                        Intent myIntent = new Intent(activity, ImageViewActivity.class);
                        // The whole media object goes to ImageViewActivity under the "photos" key,
                        // so its type must be one an Intent extra can carry.
                        myIntent.putExtra("photos", photoContentItem.getMedia());
                        activity.startActivity(myIntent);
                        // Replaces the default screen transition with a cross-fade.
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            } else {
                holder.mCard.setOnClickListener(null);
            }
        }
    }

    /**
     * Turns an epoch time in milliseconds into a phrase, using the largest unit that fits, with a
     * year of 365 days and a month of 30. Units are checked from years down, so 36 days ago
     * (3,110,400 s) gives months = 1 and returns "Last Month" even though weeks is 5, and 90
     * minutes ago (5,400 s) gives hours = 1 and "An Hour Ago".
     */
    public static String getTimeAgo(long time) {

        long now = System.currentTimeMillis();
        long ago = (now - time) / 1000;
        long years = ago / 31536000;
        long months = ago / 2592000;
        long weeks = ago / 604800;
        long days = ago / (86400);
        long hours = ago / (3600);
        long minutes = ago / 60;
        // Only this value is a remainder; the other units are whole counts truncated toward zero.
        long seconds = ago % 60;

        if (years >= 1) {
            if (years == 1) {
                return "Last Year";
            } else {
                return String.valueOf(years) + " Years Ago";
            }
        } else if (months >= 1) {
            if (months == 1) {
                return "Last Month";
            } else {
                return String.valueOf(months) + " Months Ago";
            }
        } else if (weeks >= 1) {
            if (weeks == 1) {
                return "Last Week";
            } else {
                return String.valueOf(weeks) + " Weeks Ago";
            }
        } else if (days >= 1) {
            if (days == 1) {
                return "Yesterday";
            } else {
                return String.valueOf(days) + " Days Ago";
            }
        } else if (hours >= 1) {
            if (hours == 1) {
                return "An Hour Ago";
            } else {
                return String.valueOf(hours) + " Hours Ago";
            }
        } else if (minutes >= 1) {
            if (minutes == 1) {
                return "A Minute Ago";
            } else {
                return String.valueOf(minutes) + " Minutes Ago";
            }
        } else if (seconds > 1) {
            return String.valueOf(seconds) + " Seconds Ago";
        } else {
            return "Just Now";
        }

    }
}
