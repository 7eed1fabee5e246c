/*
 * Full-screen photo viewer: onCreate reads either a whole gallery under the photos extra or a
 * single photo under the photo extra, then pages through it with PhotoPagerAdapter. The adapter
 * builds each page on demand, loading the full image through Glide into a PhotoView with a caption
 * and, for galleries only, a page count. The close button just goes back. Pages are styled with
 * the typeface held in the activity's magistral field.
 */
package com.tp52.superseries.custom_classes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tp52.superseries.R;
import com.tp52.superseries.data.models.photos.Item_;
import com.tp52.superseries.data.models.photos.Media;
import com.tp52.superseries.data.singletons.TypeFaceSingleton;

import uk.co.senab.photoview.PhotoView;

public class ImageViewActivity extends AppCompatActivity {

    ViewPagerFixed mViewPager;
    Media media;
    Item_ photo;

    private static final String ISLOCKED_ARG = "isLocked";

    Typeface magistral;

    private ImageButton closeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // When both extras are present, photos is read and photo is ignored.
        if (getIntent().hasExtra("photos")) {
            media = getIntent().getParcelableExtra("photos");
        } else if (getIntent().hasExtra("photo")) {
            photo = getIntent().getParcelableExtra("photo");
        }

        mViewPager = (ViewPagerFixed) findViewById(R.id.photo_view_pager);
        if (media != null) {
            mViewPager.setAdapter(new PhotoPagerAdapter(this, media));
        } else {
            mViewPager.setAdapter(new PhotoPagerAdapter(this, photo));
        }



        // Pages kept alive on each side of the current one: 0 for a single photo, 5 for galleries
        // of more than 5 photos, otherwise 1. For example, 8 photos give 5 and 3 photos give 1.
        // The media == null test also keeps media.getItems() from running on a null gallery.
        mViewPager.setOffscreenPageLimit(photo != null || media == null ? 0 : media.getItems().size() > 5 ? 5 : 1);

        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        magistral = TypeFaceSingleton.getmagistralMedium();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_image_view);
    }


    /**
     * Serves either a gallery or a single photo, depending on which constructor was used; a
     * non-null media field selects gallery mode in every method.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private Context mContext;
        Item_ photo;
        Media media;
        LayoutInflater mLayoutInflater;


        public PhotoPagerAdapter(Context context, Media media) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.media = media;
        }
        public PhotoPagerAdapter(Context context, Item_ photo) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.photo = photo;
        }

        @Override
        public int getCount() {
            // Single-photo mode has exactly one page.
            return media != null ? media.getItems().size() : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing identity
            // matches a page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Item_ item;
            if (media != null){
                item = media.getItems().get(position);
            }else {
                item = photo;
            }

            View itemView = mLayoutInflater.inflate(R.layout.photo_item_layout, container, false);
            PhotoView imageView = (PhotoView) itemView.findViewById(R.id.card_image);
            // Loads the item's full-size image; PhotoView supplies pinch zoom over it.
            Glide.with(mContext).load(item.getFull()).into(imageView);

            TextView captionTV = (TextView) itemView.findViewById(R.id.caption);
            TextView pageNumberTV = (TextView) itemView.findViewById(R.id.pageNumber);
            captionTV.setText(item.getCaption());
            captionTV.setTextColor(getResources().getColor(R.color.colorPrimary));
            captionTV.setTypeface(magistral);

            if (media != null){
                // Positions are zero-based, so position 0 of 12 photos reads Photo 1 of 12.
                pageNumberTV.setText("Photo " + String.valueOf(position + 1) + " of " + String.valueOf(media.getItems().size()));
                pageNumberTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                pageNumberTV.setTypeface(magistral);
            }

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of photo_item_layout to be a RelativeLayout; any other
            // root type throws ClassCastException here.
            container.removeView((RelativeLayout) object);
        }
    }

}
