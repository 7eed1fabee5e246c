package com.tp52.superseries.leaderboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tp52.superseries.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import standin.HostServer;

@RunWith(RobolectricTestRunner.class)
public class ReplayExplore {
    @Test
    public void run() throws Exception {
        HostServer host = HostServer.start(Integer.getInteger("http.proxyPort"), new File("stubs/data"));
        LeaderboardActivity.loadConfig(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && RacingServerProcessorSingleton.getInstance().racingServerProcessor == null; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); }
        ActivityController<LeaderboardActivity> c = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        LeaderboardActivity a = c.get();
        a.findViewById(R.id.imageButton).performClick();
        long end = System.currentTimeMillis() + Long.getLong("secs", 150) * 1000;
        int n = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100);
            if (++n % 50 == 0) {
                if (n % 200 == 0) a.findViewById(R.id.btnSpeedLeg).performClick();
                if (n % 300 == 0) a.findViewById(R.id.btnDist).performClick();
                if (n % 250 == 0) a.findViewById(R.id.btnLeaderboardNext).performClick();
                if (n % 500 == 0) a.findViewById(R.id.btnLeaderboardPrevious).performClick();
                ListView list = a.findViewById(R.id.leaderboardList);
                StringBuilder sb = new StringBuilder("T" + n / 10 + " " + ((TextView) a.findViewById(R.id.tvRaceName)).getText() + " clock=" + ((TextView) a.findViewById(R.id.tvLvClockText)).getText() + " prevEn=" + a.findViewById(R.id.btnLeaderboardPrevious).isEnabled() + " nextEn=" + a.findViewById(R.id.btnLeaderboardNext).isEnabled() + " |");
                for (int r = 0; r < list.getChildCount(); r++) {
                    View v = list.getChildAt(r);
                    ImageView d = v.findViewById(R.id.llDeltaImage);
                    sb.append(" [").append(((TextView) v.findViewById(R.id.llPlace)).getText()).append(' ')
                      .append(((TextView) v.findViewById(R.id.llTeam)).getText()).append(' ')
                      .append(((TextView) v.findViewById(R.id.llSpeed)).getText()).append(' ')
                      .append(((TextView) v.findViewById(R.id.llDistance)).getText())
                      .append(v.findViewById(R.id.llPenaltyImage).getVisibility() == View.VISIBLE ? " PEN" : "")
                      .append(d.getDrawable() == null ? "" : shadowOf(d.getDrawable()).getCreatedFromResId() == R.drawable.distance_gained ? " UP" : " DOWN").append(']');
                }
                System.out.println(sb);
            }
        }
        host.stop();
    }
}
