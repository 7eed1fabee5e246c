// Stand-in for com.kobakei.ratethisapp.RateThisApp (the "rate this app" prompt library), written from
// the calls in SplashScreenActivity: it counts launches and asks the user to rate the app once due.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // Used until init() is called (the splash screen asks before it calls init()).
    private static Config sConfig = new Config(7, 10);
    private static Callback sCallback;
    private static long sInstallDate;
    private static int sLaunchTimes;
    private static boolean sOptOut;

    /** When to prompt: after daysUntilPrompt days since the first launch and launchTimes launches. */
    public static class Config {
        final int daysUntilPrompt;
        final int launchTimes;

        public Config(int daysUntilPrompt, int launchTimes) {
            this.daysUntilPrompt = daysUntilPrompt;
            this.launchTimes = launchTimes;
        }
    }

    /** Told which button of the prompt was pressed. */
    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static void init(Config config) {
        sConfig = config;
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    /** Counts one launch; the first launch ever records the install date. */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sInstallDate = prefs.getLong(KEY_INSTALL_DATE, 0);
        if (sInstallDate == 0) {
            sInstallDate = System.currentTimeMillis();
        }
        sLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        sOptOut = prefs.getBoolean(KEY_OPT_OUT, false);
        prefs.edit().putLong(KEY_INSTALL_DATE, sInstallDate).putInt(KEY_LAUNCH_TIMES, sLaunchTimes).apply();
    }

    public static boolean shouldShowRateDialog() {
        if (sOptOut || sInstallDate == 0) {
            return false;
        }
        // A prompt here needs both the launch count and the days since install to be reached; the
        // RateThisApp library prompts once either one is reached.
        return sLaunchTimes >= sConfig.launchTimes
                && System.currentTimeMillis() - sInstallDate >= sConfig.daysUntilPrompt * DAY_MILLIS;
    }

    public static void showRateDialogIfNeeded(Context context) {
        if (shouldShowRateDialog()) {
            showRateDialog(context);
        }
    }

    /** Rate opens the store page and No stop the prompts for good; Later (or back) starts the count again. */
    public static void showRateDialog(final Context context) {
        // The texts are fixed English strings here, whereas the library takes them from its string
        // resources.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Enjoying the app? Please take a moment to rate it in the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        optOut(context);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                        if (sCallback != null) {
                            sCallback.onYesClicked();
                        }
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        optOut(context);
                        if (sCallback != null) {
                            sCallback.onNoClicked();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        restartCount(context);
                        if (sCallback != null) {
                            sCallback.onCancelClicked();
                        }
                    }
                })
                .show();
    }

    private static void optOut(Context context) {
        sOptOut = true;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static void restartCount(Context context) {
        sInstallDate = System.currentTimeMillis();
        sLaunchTimes = 0;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_INSTALL_DATE, sInstallDate).putInt(KEY_LAUNCH_TIMES, 0).apply();
    }
}
