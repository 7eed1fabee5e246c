/*
 * Sets up process-wide services when the application starts: two native libraries load when the
 * class is initialised, then onCreate starts crash reporting and hands one lazily built
 * OkHttpClient to both downloaders before initialising typefaces from the assets.
 */
package com.tp52.superseries;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.tp52.superseries.data.AsyncURLDownloader;
import com.tp52.superseries.data.URLDownloader;
import com.tp52.superseries.data.singletons.TypeFaceSingleton;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

public class SuperSeriesApplication extends Application{
    OkHttpClient httpClient_;

    static {
        // A missing library is only logged, and start-up continues.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("leaderboard");
        }
        catch (UnsatisfiedLinkError e) {
            Log.e("LIBRARIES", e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        AsyncURLDownloader.init(httpClient());
        URLDownloader.init(httpClient());
        TypeFaceSingleton.init(getAssets());
    }

    /**
     * Builds the client on the first call only, with 60-second read and connect timeouts and a 10
     * MiB (10 × 1024 × 1024 = 10,485,760 bytes) response cache in the app cache directory; later
     * calls return the same instance.
     */
    OkHttpClient httpClient() {
        if (httpClient_ == null) {
            httpClient_ = new OkHttpClient();

            httpClient_.setReadTimeout(60, TimeUnit.SECONDS);
            httpClient_.setConnectTimeout(60, TimeUnit.SECONDS);

            httpClient_.setCache(new Cache(getCacheDir(), 10 * 1024 * 1024));
        }

        return httpClient_;
    }
}
