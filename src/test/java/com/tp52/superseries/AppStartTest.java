/*
 * Robolectric tests walk the splash screen through startup: it loads settings and content from the
 * feed server that AppHost starts for the class, then opens MainActivity. Each test builds a
 * SplashScreenActivity, drives the main looper through AppHost until a screen starts or a dialog
 * shows, and checks the started intent or the dialog's texts. The version test puts back the
 * settings fields it edits. The unreachable-feed test stores its restarted server in the shared
 * field, so @AfterClass stops that new server.
 */
package com.tp52.superseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;

import com.tp52.superseries.data.singletons.MainPageContentSingleton;
import com.tp52.superseries.data.singletons.SettingsSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** J1, J2, J3: the app starts at the splash, which loads settings and content and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHost {
    @Test
    public void splashOpensMainScreenWithOneTabPerSection() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // waitForStart returns the first screen started; the assertNull after it checks that the
        // splash started no second one.
        Intent next = AppHost.waitForStart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppHost.nextStarted());

        MainActivity main = AppHost.<MainActivity>open(next).get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Expects one tab per content type parsed by MainPageContentSingleton, with News first.
        assertEquals(MainPageContentSingleton.getInstance().contentTypes.size(), tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText());
    }

    @Test
    public void versionAboveMinimumStopsAndAboveMaximumOffersAnUpdateThatCanBeSkipped() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waiting for the main screen means the settings feed has been applied, so the saved min
        // and max are the feed's values.
        AppHost.waitForStart();
        SettingsSingleton settings = SettingsSingleton.getInstance();
        String min = settings.android_min_version, max = settings.android_max_version;
        try {
            // The upgrade dialog shows that checkMinMaxversion treats this build as below a
            // minimum of 2.16.1.
            settings.android_min_version = "2.16.1";
            splash.checkMinMaxversion();
            assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please Upgrade"));

            settings.android_min_version = "2.9.0";
            settings.android_max_version = "2.16.0.1";
            splash.checkMinMaxversion();
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(AppHost.texts(update.getWindow().getDecorView()).contains("Update available"));
            assertNull(AppHost.nextStarted());

            // The negative button skips the update, and the splash goes on to MainActivity.
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
        } finally {
            settings.android_min_version = min;
            settings.android_max_version = max;
        }
    }

    /** Runs the app for the given number of 100 ms ticks and checks that it starts no screen. */
    static void assertNothingStarts(int ticks) throws InterruptedException {
        // Each tick checks first, then advances the looper clock 100 ms and sleeps 50 ms so
        // background downloads can complete. The last check covers the final tick.
        for (int i = 0; i < ticks; i++) {
            assertNull(AppHost.nextStarted());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void dueRatePromptShowsOnceAndHoldsTheMainScreenUntilItIsAnswered() throws Exception {
        // Makes the rate prompt due: an install date 30 days back (30*24*60*60*1000 =
        // 2,592,000,000 ms) and 20 launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("install_date", System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000).putInt("launch_times", 20).commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Over 20 ticks, about 2 s of looper time, no screen starts and exactly one dialog is
        // shown.
        assertNothingStarts(20);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(rate.getWindow().getDecorView()).contains("Rate this app"));

        // Answering the prompt releases the main screen; the ten ticks after it check that it is
        // not started a second time.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
        assertNothingStarts(10);
    }

    @Test
    public void withoutConnectionTheSplashOffersRetryAndSettings() throws Exception {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        AppHost.waitForStart();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both mobile and Wi-Fi info makes the connection test find no network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        splash.performConnectionTest();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("No Internet Connection"));

        // The neutral button opens the system settings screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent settings = AppHost.waitForStart();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

        // The splash is stopped as the settings screen would cover it, and it must not be
        // finishing, so it can resume afterwards.
        controller.pause().stop();
        assertFalse(splash.isFinishing());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi is connected before the result and restart, so the splash's next check passes and
        // it opens MainActivity.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
    }

    @Test
    public void unreachableSettingsFeedShowsRetryThatGoesOn() throws Exception {
        // Stopping the server makes the settings download fail, which brings the failure dialog.
        server.stop();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(failed.getWindow().getDecorView()).contains("Refreshing Content Failed"));

        // The server is restarted before Retry is pressed, so the retried download succeeds.
        server = AppHost.startServer();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
    }
}
