// Stand-in for com.crashlytics.android.answers.Answers (Fabric's usage analytics), written from its
// callers (the activities and adapters): each logged event is written to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "ContentView " + event.attributes);
    }

    public void logShare(ShareEvent event) {
        Log.i(TAG, "Share " + event.attributes);
    }
}
