/*
 * Gives each screen subclass the same chrome: the toolbar as action bar, a status bar in the dark
 * primary colour, a portrait lock on phones, and a navigation drawer toggle. A drawer selection
 * always closes the drawer first. Home and teams are deferred: their Intent is stored in
 * currentIntent, and the toggle's onDrawerClosed starts it with no transition animation and then
 * clears it. Every other item starts its screen at once. Subclasses call setContentView with a
 * layout holding toolbar and drawer_layout before callBaseFunctions, and register this activity as
 * the drawer's item listener.
 */
package com.tp52.superseries;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.arl.VirtualEye.UnityPlayerActivity;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.tp52.superseries.leaderboard.LeaderboardActivity;

public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Destination queued by onNavigationItemSelected and consumed by onDrawerClosed; null means
     * nothing is waiting to start.
     */
    Intent currentIntent;

    /**
     * Must run after setContentView, because it looks up the toolbar and drawer views in the
     * current content.
     */
    protected void callBaseFunctions() {
        // Enforce portrait mode only for phones.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar first means the getSupportActionBar calls below act on this
        // toolbar.
        setSupportActionBar(toolbar);

        Window window = getWindow();

        // Let the window draw the status bar background in the app's dark primary colour
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The platform only honours setStatusBarColor when system bar backgrounds are drawn and
        // the translucent status flag is off, so both flags are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's home button, so the up arrow opens and closes the
        // drawer; the two strings are its accessibility descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Starting here rather than on selection lets the closing animation finish first;
                // clearing it stops a later close, such as a swipe, from starting the same screen
                // again.
                if (currentIntent != null) {
                    startActivity(currentIntent);
                    overridePendingTransition(0, 0);
                    currentIntent = null;
                }
            }
        };

        drawer.setDrawerListener(toggle);
        // Matches the toolbar icon to whether the drawer is open right now.
        toggle.syncState();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Home and teams return true, which makes the item show as selected, and wait for
        // onDrawerClosed. The other items start immediately and fall through to false.
        switch(id) {
            case R.id.home:
                currentIntent = new Intent(this, MainActivity.class);
                return true;
            case R.id.teams:
                currentIntent = new Intent(this, TeamListActivity.class);
                return true;
            case R.id.events_section:
                startActivity(new Intent(this, EventsActivity.class));
                break;
            case R.id.results:
                startActivity(new Intent(this, ResultsActivity.class));
                break;
            case R.id.Partner_section:
                startActivity(new Intent(this, PartnersActivity.class));
                break;
            case R.id.photos_section:
                startActivity(new Intent(this, PhotosActivity.class));
                break;
            case R.id.videos_section:
                startActivity(new Intent(this, VideoActivity.class));
                break;
            case R.id.Contact_section:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.VE_section:
                // Logs an analytics content view before opening UnityPlayerActivity.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("VirtualEye Activity")
                        .putContentType("View Activity"));

                startActivity(new Intent(this, UnityPlayerActivity.class));
                break;
            case R.id.PrivacyPolicy_section:
                // Opens the privacy policy page in whichever app handles ACTION_VIEW for this web
                // address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.regatta-app.example/cookies-privacy-policy/"));
                startActivity(browserIntent);

                break;
            case R.id.leaderboard_section:
                startActivity(new Intent(this, LeaderboardActivity.class));
                break;
            default:
                break;
        }
        return false;
    }
}
