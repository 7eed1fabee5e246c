// Stand-in for com.google.android.youtube.player.YouTubeStandalonePlayer (YouTube Android Player API),
// written from its callers MainRecyclerAdapter and VideoRecyclerAdapter: an Intent that opens the video
// in whatever handles YouTube watch links (the YouTube app, else a browser), carrying every value asked for.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    private static final String EXTRA_DEVELOPER_KEY = "developer_key";
    private static final String EXTRA_APP_PACKAGE = "app_package";
    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_START_TIME_MILLIS = "start_time_millis";
    private static final String EXTRA_AUTOPLAY = "autoplay";
    private static final String EXTRA_LIGHTBOX_MODE = "lightbox_mode";

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId) + "&t=" + (timeMillis / 1000) + "s"));
        intent.putExtra(EXTRA_DEVELOPER_KEY, developerKey);
        intent.putExtra(EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_START_TIME_MILLIS, timeMillis);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        intent.putExtra(EXTRA_LIGHTBOX_MODE, lightboxMode);
        return intent;
    }
}
