/*
 * Gates app start-up through a chain of checks before opening MainActivity: onCreate fetches
 * remote settings, settingsListener_ runs checkMinMaxversion, which either stops at an upgrade
 * prompt or moves on to performConnectionTest, which then calls load. load may show a rate prompt
 * and then asks MainPageContentSingleton for cached content. refreshListener_ follows that with a
 * refresh from source and starts MainActivity once. The boolean fields are shared between these
 * callbacks and the lifecycle methods, and they decide whether a content result is acted on, held
 * back for the rate prompt, or ignored. Failures at each stage show a dialog whose buttons
 * re-enter the chain.
 */
package com.tp52.superseries;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.kobakei.ratethisapp.RateThisApp;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.singletons.EventsSingleton;
import com.tp52.superseries.data.singletons.MainPageContentSingleton;
import com.tp52.superseries.data.singletons.SettingsSingleton;
import com.tp52.superseries.data.singletons.TeamContentSingleton;

/**
 *
 * The activity shown when the application starts.
 *
 */

public class SplashScreenActivity extends Activity {

    private static final String TAG = "SplashScreenActivity";

    /**
     * Set once MainActivity has been launched so later content results, including the source
     * refresh reply, do not launch it again; performConnectionTest resets it to false before each
     * load.
     */
    boolean hasMainStarted;

    /**
     * True while the rate prompt is showing or after its Yes button; content results are dropped
     * in that state unless dismissedDialog is also true.
     */
    boolean waitForRate = false;
    /**
     * Set by the rate prompt's No or Cancel buttons; after that load never shows the prompt again
     * here, and waitForRate no longer holds results back.
     */
    boolean dismissedDialog = false;
    /**
     * False until refreshListener_ has accepted its first result and never reset, so every later
     * accepted result is treated as the source refresh reply.
     */
    boolean fromSource = false;
    /**
     * Keeps onPause from finishing the activity while the system settings screen is open, so
     * onActivityResult can test the connection again.
     */
    boolean openedSettings = false;

    // Listener for the content being loaded onto the splashscreen
    URLAPIProcessor.URLAPIProcessorListener refreshListener_ = new URLAPIProcessor.URLAPIProcessorListener() {
        @Override
        public void apiProcesserFinished(URLAPIProcessor api, String data) {
            Log.e("SplashScreen", "Got MainContent Data");
            // Once the rate dialog has been dismissed, a response is handled even if a rate prompt
            // is pending, but only until Main has started.
            if (!hasMainStarted && (!waitForRate || dismissedDialog)) {
                // With a non-null cache result fromSource is false, so MainActivity starts at once
                // and a source refresh is requested; its reply then finds hasMainStarted true and
                // is dropped. With a null cache result only the source refresh is requested, and
                // its reply starts MainActivity.
                if (data != null) {
                    // A "sameCache" reply skips this branch only when it comes from the source
                    // refresh; the else-if below then starts MainActivity instead, so any accepted
                    // non-null source reply starts it.
                    if (!fromSource || !data.equals("sameCache")) {
                        Intent mainContent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        hasMainStarted = true;
                        Log.e("SplashScreen", "Starting Main Activity Not same Cache");
                        startActivity(mainContent);
                    }
                    // The first response comes from the cache. It is followed by a refresh from
                    // source through this same listener, whose result arrives with fromSource
                    // already true; it starts Main only if nothing has started it yet.
                    if (!fromSource) {
                        Log.e("SplashScreen", "Calling Refresh From source for Comparison");
                        MainPageContentSingleton.refreshFromSource(this, SplashScreenActivity.this);
                    } else if (!hasMainStarted) {
                        Intent mainContent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        hasMainStarted = true;
                        startActivity(mainContent);
                        Log.e("SplashScreen", "Starting Main Activity from Cache");
                    }
                } else {
                    // A null reply from the source refresh also lands here and requests another
                    // refresh.
                    Log.e("SplashScreen", "Data is null calling refresh from source");
                    MainPageContentSingleton.refreshFromSource(this, SplashScreenActivity.this);
                }
                fromSource = true;
            }
        }

        @Override
        public void apiProcesserError(URLAPIProcessor api, String message) {
            // Errors after MainActivity has started are ignored. Cancel restarts from the cache
            // through load, which may show the rate prompt again; Retry repeats only the source
            // refresh.
            if (!hasMainStarted) {
                new AlertDialog.Builder(SplashScreenActivity.this).setCancelable(false).setTitle("Refreshing Content Failed").setMessage(message).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface,
                            int buttonIndex
                    ) {
                        dialogInterface.dismiss();

                        load();

                        return;
                    }
                }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int buttonIndex) {
                        dialogInterface.dismiss();

                        // Try again.

                        MainPageContentSingleton.refreshFromSource(refreshListener_, SplashScreenActivity.this);

                        return;
                    }
                }).create().show();
            }
        }
    };

    // Listener for the settings data
    URLAPIProcessor.URLAPIProcessorListener settingsListener_ = new URLAPIProcessor.URLAPIProcessorListener() {
        @Override
        public void apiProcesserFinished(URLAPIProcessor api, String data) {
            if (data != null) {
                Log.e("SplashScreen", "Got Version Data");
                // A non-null result while the singleton is not yet loaded leaves the screen
                // waiting, with no dialog and no next step.
                if (SettingsSingleton.getInstance().isLoaded()) {
                    checkMinMaxversion();
                }
            }
            else
                loadSettingsError("No data found");
        }

        @Override
        public void apiProcesserError(URLAPIProcessor api, String message) {
            loadSettingsError(message);
        }
    };

    // Sets the splashscreen layout and starts loading the settings
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        loadSettings();
    }

    // Counts the launch for the rate my app dialog, which load() shows if it is due
    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.onStart(this);
    }

    // Loads data if loading was held back for the rate dialog
    @Override
    protected void onResume() {
        super.onResume();
        if (waitForRate){
            waitForRate = false;
            load();
        }
    }


    /**
     * Compares the installed version name with the minimum and maximum from SettingsSingleton.
     * Below the minimum, a non-cancelable dialog offers only the store page and this handler does
     * not continue the chain; below the maximum, the user may open the store or cancel and go on
     * to the connection test; otherwise the test runs directly.
     */
    public void checkMinMaxversion() {
        try {
            // gets current version name of the app
            String version = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;

            // Compares current version to minimum allowed
            if(versionCompare(SettingsSingleton.getInstance().android_min_version, version) == 1) {

                // Shows the dialog that notifies the user that they should upgrade
                AlertDialog.Builder alert = new AlertDialog.Builder(SplashScreenActivity.this);
                alert.setTitle("Please Upgrade");
                alert
                        .setCancelable(false)
                        .setMessage(SettingsSingleton.getInstance().update_min_text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens up app in store
                        String appPackageName = getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        startActivity(intent);
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alert.create();
                // show it
                alertDialog.show();
            }
            // Compares current version to max version allowed
            else if(versionCompare(SettingsSingleton.getInstance().android_max_version, version) == 1) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SplashScreenActivity.this);
                alert.setTitle("Update available");
                alert
                        .setCancelable(false)
                        .setMessage(SettingsSingleton.getInstance().update_max_text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Opens up store to where the app is located
                        String appPackageName = getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        startActivity(intent);
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performConnectionTest();
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alert.create();
                // show it
                alertDialog.show();
            }
            else {
                Log.e("SplashScreen", "Checked MinMaxVersion");
                performConnectionTest();
            }
        }

        catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is only logged and no later step of the chain
            // runs.
            Log.e("SplashActivity","NameNotFoundException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Method that compares the Version numbers
    public Integer versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        while (i < vals1.length && i < vals2.length &&vals1[i].equals(vals2[i])) {
            i++;
        }
        if (i < vals1.length && i < vals2.length) {
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }



    /**
     * Without a connected mobile, Wi-Fi or Ethernet network this shows a dialog whose Retry runs
     * the test again and whose Settings opens the system settings; with one it clears
     * hasMainStarted and continues to load.
     */
    public void performConnectionTest() {
        if (!isNetworkAvailable(this, new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET})) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();

            dialog.setTitle("No Internet Connection");
            dialog.setMessage("This app requires an internet connection to function");

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                    dialogInterface.dismiss();

                    // Try again.

                    performConnectionTest();

                    return;
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                    dialogInterface.dismiss();

                    // Open the system settings

                    openedSettings = true;
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);

                    return;
                }
            });

            dialog.show();
        }
        else {
            Log.e("SplashScreen", "Checked Connection");

            getSharedPreferences("Settings", Context.MODE_PRIVATE);

            hasMainStarted = false;

            load();
        }
    }

    /**
     * Returns true at the first listed type that reports a connection, in array order; an empty
     * array, or any exception during the lookup, gives false.
     */
    public static boolean isNetworkAvailable(Context context, int[] networkTypes) {
        try {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int networkType : networkTypes) {
                android.net.NetworkInfo netInfo = conMan.getNetworkInfo(networkType);
                if (netInfo != null && netInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception in splashscreen Network check: " + ex.getMessage());
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Runs once connectivity is confirmed and again whenever the rate prompt is closed with No or
     * Cancel. The cache request at the end goes out even while the prompt is showing;
     * refreshListener_ drops its result until the prompt is dismissed, and the No/Cancel callbacks
     * call load again to repeat the request. A missing "Language" preference gives index 0.
     */
    public void load() {
        Log.e("SplashScreen", "Entered Load");

        // Shows the dialog if it should
        RateThisApp.init(new RateThisApp.Config(5, 10));

        if (RateThisApp.shouldShowRateDialog() && !dismissedDialog) {
            Log.e("SplashScreen", "Should show Rate dialog");
            RateThisApp.showRateDialog(this);
            waitForRate = true;
        }

        // Listens for clicks
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
            waitForRate = true;
            }

            @Override
            public void onNoClicked() {
                waitForRate = false;
                dismissedDialog = true;
                // The repeated cache request is now accepted because dismissedDialog is true, and
                // the prompt is not shown again for the same reason.
                load();
            }

            @Override
            public void onCancelClicked() {
                waitForRate = false;
                dismissedDialog = true;
                load();
            }
        });
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        TeamContentSingleton.setLanguage(settings.getInt("Language", 0));
        EventsSingleton.setLanguage(settings.getInt("Language", 0));
        Log.e("SplashScreen", "Calling RefreshFromCache");
        MainPageContentSingleton.refreshFromCache(refreshListener_);
    }

    private void loadSettings() {
        SettingsSingleton.refreshFromSource(settingsListener_);
    }

    private void loadSettingsError(String message) {
        // Retry is the only button and the dialog cannot be cancelled, so the user can only repeat
        // the settings request.
        new AlertDialog.Builder(SplashScreenActivity.this).setCancelable(false).setTitle("Refreshing Content Failed").setMessage(message)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int buttonIndex) {
                        dialogInterface.dismiss();

                        // Try again.

                        loadSettings();
                    }
                }).create().show();
    }

    // Closes the activity once it leaves the foreground, except for the system settings
    @Override
    protected void onPause()
    {
        super.onPause();

        // Leaving for any other screen, MainActivity included, finishes this activity so Back does
        // not return to it; only the trip to system settings keeps it alive.
        if (!openedSettings)
            finish();
    }

    // Tests the connection again on return from the system settings
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code and result are not checked; any return clears the flag and runs the
        // test again.
        openedSettings = false;
        performConnectionTest();
    }

    /**
     * Pairs a label with an icon value; toString returns only the label. The icon is unboxed from
     * Integer, so a null icon throws NullPointerException.
     */
    public static class Item {
        public final String text;
        public final int icon;
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString() {
            return text;
        }
    }
}
