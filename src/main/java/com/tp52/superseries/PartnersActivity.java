/*
 * Lists partners in a one-column RecyclerView, each row showing a section title and a Glide-loaded
 * logo. Data comes from PartnersSingleton in two steps: onCreate asks for the cached copy, and the
 * listener, on that first reply, asks for the source copy; fromSource records that the first reply
 * has arrived. load() reads the singleton, installs a fresh layout manager and adapter, and hides
 * the progress bar. callBaseFunctions runs after the layout is set, and this activity serves as
 * the navigation listener with the Partners entry checked.
 */
package com.tp52.superseries;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.models.partners.Partner;
import com.tp52.superseries.data.models.partners.Partners;
import com.tp52.superseries.data.singletons.PartnersSingleton;

import java.util.ArrayList;

public class PartnersActivity extends BaseActivity{

    GridLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;

    /**
     * False until the first listener reply, which answers the cache request.
     */
    boolean fromSource = false;
    ProgressBar loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners);

        super.callBaseFunctions();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Partners Activity")
                .putContentType("View Activity")
        );

        loading = (ProgressBar) findViewById(R.id.loading);
        mRecyclerView = (RecyclerView) findViewById(R.id.partners_recycler_view);

        // Starts the cache-then-source sequence that refreshListener_ handles.
        PartnersSingleton.refreshFromCache(refreshListener_);

        // Set behavior of Navigation drawer
        final NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        // setOnApplyWindowInsetsListener exists from API 20; returning the insets untouched
        // replaces the drawer's own inset handling.
        if (nav != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nav.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view,
                                                        WindowInsets windowInsets) {
                    return windowInsets;
                }
            });
        }
        nav.setNavigationItemSelectedListener(this);

        // pre-select Partners section
        nav.setCheckedItem(R.id.Partner_section);
    }

    /**
     * Cache reply: a non-null result is loaded and then the source is asked. Source reply: the
     * list is reloaded unless the result is sameCache and an adapter is already set. For example,
     * cached data is shown, then the source answers sameCache and the list is kept as it is. A
     * null result asks the source again.
     */
    URLAPIProcessor.URLAPIProcessorListener refreshListener_ = new URLAPIProcessor.URLAPIProcessorListener() {
        @Override
        public void apiProcesserFinished(URLAPIProcessor processor, String result) {
            if (result != null) {
                if (!fromSource || !result.equals("sameCache") || mRecyclerView.getAdapter() == null) {
                    load();
                }
                if (!fromSource) {
                    PartnersSingleton.refreshFromSource(this);
                }

            } else if (result == null) {
                PartnersSingleton.refreshFromSource(this);
            }
            fromSource = true;
        }

        @Override
        public void apiProcesserError(URLAPIProcessor processor, String errString) {
        }
    };

    public void load(){

        // The singleton's partners object must be set once a non-null result arrives; a null
        // partner list inside it gives an empty adapter.
        Partners items = PartnersSingleton.getInstance().partners;

        // Rebuilt on every call together with the adapter, replacing whatever the list showed.
        mLayoutManager = new GridLayoutManager(this, 1);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        PartnerRecyclerAdapter mAdapter = new PartnerRecyclerAdapter(items.getPartners(), this);
        mRecyclerView.setAdapter(mAdapter);

        // Hidden on the first load; later loads leave it hidden.
        loading.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------------------------------------
    //[RecyclerView Adapter] -- Partner Adapter
    // ---------------------------------------------------------------------------------------------
    public class PartnerRecyclerAdapter extends RecyclerView.Adapter<PartnerRecyclerAdapter.ViewHolder> {

        AppCompatActivity activity;
        /**
         * May be null, in which case getItemCount reports zero rows.
         */
        ArrayList<Partner> partners;

        public PartnerRecyclerAdapter(ArrayList<Partner> items, AppCompatActivity activity) {

            this.partners = items;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {

            if (partners != null) {
                return partners.size();
            } else {
                return 0;
            }
        }

        @Override
        public PartnerRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_item, parent, false);
            return new PartnerRecyclerAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PartnerRecyclerAdapter.ViewHolder holder, final int position) {

            // With a null activity the row stays as inflated.
            if(activity!=null) {

                final Partner item = partners.get(position);

                holder.mSection.setText(item.getSection());

                // fitCenter scales the logo to fit inside the view without cropping it.
                Glide.with(activity)
                        .load(item.getImage())
                        .fitCenter()
                        .into(holder.mImage);

            }
        }

        /**
         * Finds the two row views once per inflated layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView   mImage;
            public TextView mSection;

            public ViewHolder(View itemView) {

                super(itemView);

                mImage    = (ImageView) itemView.findViewById(R.id.partnerImage);
                mSection   = (TextView) itemView.findViewById(R.id.section_title);

            }
        }
    }

}
