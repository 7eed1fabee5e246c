package com.tp52.superseries;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.HostServer;
import standin.RaceServer;

/**
 * Starts the app as a phone's launcher does, with the stand-in servers of stubs/ running (the
 * race server on the port that the sample VirtualEye config names), lets it
 * run for run.seconds (default 15) and prints each screen and dialog that it opens with the texts
 * it shows, and each intent that leaves the app. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        HostServer server = AppHost.startServer();
        RaceServer race = RaceServer.start(4005, AppHost.DATA);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Intent next = launcher.setClassName(app, entry.activityInfo.name);

            ActivityController<Activity> screen = null;
            Dialog dialog = null;
            List<String> shown = null;
            long end = System.currentTimeMillis() + Long.getLong("run.seconds", 15) * 1000;
            while (System.currentTimeMillis() < end) {
                if (next != null) {
                    if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                        if (screen != null) {
                            screen.pause().stop();
                        }
                        screen = AppHost.open(next);
                        shown = null;
                        System.out.println("== screen " + next.getComponent().getShortClassName());
                    } else {
                        System.out.println("== intent leaving the app: " + next);
                    }
                }
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest != dialog && latest.isShowing()) {
                    dialog = latest;
                    System.out.println("== dialog " + AppHost.texts(dialog.getWindow().getDecorView()));
                }
                List<String> texts = AppHost.texts(screen.get().getWindow().getDecorView());
                if (!texts.equals(shown)) {
                    shown = texts;
                    System.out.println("   shows " + texts);
                }
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = AppHost.nextStarted();
            }
        } finally {
            race.stop();
            server.stop();
        }
    }
}
