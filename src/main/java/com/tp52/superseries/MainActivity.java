/*
 * Builds the main screen: after the base setup it marks home as checked in the navigation drawer
 * and fills a tab strip from MainPageContentSingleton's section list. Each tab is a
 * MainPageFragment given its section name and this activity, and the section name is also the tab
 * title.
 */
package com.tp52.superseries;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tp52.superseries.data.singletons.MainPageContentSingleton;
import com.tp52.superseries.leaderboard.LeaderboardActivity;

import java.util.ArrayList;

/**
 * Main screen: one tab per main-content section, each a MainPageFragment grid of that section.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);

        super.callBaseFunctions();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home);

        // The list is read once, when the screen is created.
        final ArrayList<String> sections = MainPageContentSingleton.getInstance().contentTypes;

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                MainPageFragment fragment = new MainPageFragment();
                fragment.setData(sections.get(position), MainActivity.this);
                return fragment;
            }

            @Override
            public int getCount() {
                // A null list yields zero pages, so the pager never calls getItem or getPageTitle
                // with a position into it.
                return sections == null ? 0 : sections.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return sections.get(position);
            }
        });

        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        LeaderboardActivity.loadConfig(this);
    }
}
