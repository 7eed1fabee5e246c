/*
 * Shows one team, chosen by the "teamIndex" extra from the list in TeamContentSingleton, as a grid
 * of items from TeamRecyclerAdapter beneath a header view holding the team image, name, flag and
 * bow number. onCreate does all the work: it fixes orientation and the status bar, logs a content
 * view, sizes grid cells by adapter view type and fills the header before attaching the adapter.
 * Up and Back both leave through onBackPressed, which plays the exit animation.
 */
package com.tp52.superseries;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.tp52.superseries.data.models.teams.Item;
import com.tp52.superseries.data.singletons.TeamContentSingleton;

public class TeamActivity extends AppCompatActivity {

    // The team being displayed
    Item team;

    GridLayoutManager mLayoutManager;

    /**
     * Read in onCreate and used by the span lookup, so full-row spans match the grid's column
     * count.
     */
    Boolean isTablet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);



        // Phones are held in portrait; tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        // Drawing system bar backgrounds and clearing translucency are both needed for the status
        // bar color set below to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        Bundle extras = getIntent().getExtras();

        // A missing "teamIndex" extra gives 0, so the first team is shown; absent extras, or an
        // index outside the list, throw instead.
        team = TeamContentSingleton.getInstance().teams.getItems().get(extras.getInt("teamIndex"));

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Team Activity")
                .putContentType("View Team")
                .putContentId(team.getTitle()));

        isTablet = getResources().getBoolean(R.bool.isTablet);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.crew_recycler_view);
        final TeamRecyclerAdapter adapter = new TeamRecyclerAdapter(team, this);
        if(isTablet)
            mLayoutManager = new GridLayoutManager(this, 4);
        else
            mLayoutManager = new GridLayoutManager(this, 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Types 2 and 3 span the full row (4 cells on tablets, 2 on phones) and every
                // other type takes one cell; on a phone two type-1 items share a row while a
                // type-2 item sits alone.
                switch (adapter.getItemViewType(position)){
                    case 1:
                        return 1;
                    case 2:
                        if(isTablet)
                            return 4;
                        else
                            return 2;
                    case 3:
                        if(isTablet)
                            return 4;
                        else
                            return 2;
                    default:
                        return 1;
                }
            }
        });
            mRecyclerView.setLayoutManager(mLayoutManager);
            // Inflated against the list without attaching it; the adapter receives it as its
            // header further down.
            View parallaxView = getLayoutInflater().inflate(R.layout.team_parallax_two, mRecyclerView, false);

                ImageView teamImage = (ImageView) parallaxView.findViewById(R.id.topImage);
                String imageUrl = team.getMedia().getFull();

                Glide.with(this)
                        .load(imageUrl)
                        .into(teamImage);

            TextView teamName = (TextView) parallaxView.findViewById(R.id.teamTitle);
            teamName.setText(team.getTitle());
            ImageView flagImage = (ImageView)parallaxView.findViewById(R.id.teamFlag);

            // The divider is looked up in the activity layout, not the header; Color.parseColor
            // throws IllegalArgumentException if the team color string is not in a format it
            // accepts.
            findViewById(R.id.colorDivider).setBackgroundColor(Color.parseColor(team.getDetails().getTeamColor()));

            int selectImageRef = -1;
            // Maps the country code to an index here and the index to a flag drawable in the next
            // switch, so both switches must agree when a country is added. Codes are matched
            // exactly, so "GB" falls to the default.
            switch (team.getDetails().getCountry()) {
                case "gb":
                    selectImageRef = 2;
                    break;
                case "it":
                    selectImageRef = 3;

                    break;
                case "us":
                    selectImageRef = 7;

                    break;
                case "de":
                    selectImageRef = 1;

                    break;
                case "ru":
                    selectImageRef = 4;

                    break;
                case "hr":
                    selectImageRef = 9;

                    break;
                case "se":
                    selectImageRef = 5;

                    break;
                case "fr":
                    selectImageRef = 8;

                    break;
                case "br":
                    selectImageRef = 0;

                    break;
                case "tr":
                    selectImageRef = 6;

                    break;
                case "za":
                    selectImageRef = 10;

                    break;
                default:
                    break;
            }

            switch (selectImageRef) {
                case 0:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.br));
                    break;
                case 1:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.de));
                    break;
                case 2:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gb));
                    break;
                case 3:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.it));
                    break;
                case 4:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ru));
                    break;
                case 5:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.se));
                    break;
                case 6:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tr));
                    break;
                case 7:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.us));
                    break;
                case 8:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fr));
                    break;
                case 9:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hr));
                    break;
                case 10:
                    flagImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.za));
                    break;
                default:
                    // Unknown codes hide the flag; INVISIBLE rather than GONE keeps its space in
                    // the header.
                    flagImage.setVisibility(View.INVISIBLE);
                    break;
            }

            TextView bownumber = (TextView) parallaxView.findViewById(R.id.teamScore);

            bownumber.setText(team.getDetails().getBownumber());

            adapter.setParallaxHeader(parallaxView, mRecyclerView);

            mRecyclerView.setAdapter(adapter);


    }

    // Allows the up caret to work
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed so it plays the same exit animation as Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Plays the exit animation
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super, which finishes the activity; 0 gives no animation to the screen being
        // revealed while this one leaves with slide_out.
        overridePendingTransition(0, R.anim.slide_out);
    }
}
