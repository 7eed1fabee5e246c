package com.tp52.superseries.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tp52.superseries.AppHost;
import com.tp52.superseries.MainActivity;
import com.tp52.superseries.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HostServer;
import standin.RaceServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    HostServer host;
    RaceServer race;
    ActivityController<LeaderboardActivity> screen;

    @Before
    public void noRaceServerYet() {
        RacingServerProcessorSingleton.getInstance().racingServerProcessor = null;
    }

    @After
    public void close() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        if (race != null) race.stop();
        if (host != null) host.stop();
    }

    /** The texts of one view of each shown leaderboard row, top down. */
    List<String> rows(int id) {
        ListView list = screen.get().findViewById(R.id.leaderboardList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    String title() {
        return ((TextView) screen.get().findViewById(R.id.tvRaceName)).getText().toString();
    }

    @Test
    public void drawerOpensReplayWhenNoLiveServer() throws Exception {
        host = AppHost.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitUntil(() -> RacingServerProcessorSingleton.getInstance().racingServerProcessor != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.leaderboard_section, 0);
        screen = AppHost.open(AppHost.nextStarted());
        screen.get().findViewById(R.id.imageButton).performClick();

        AppHost.waitUntil(() -> rows(R.id.llTeam).size() == 3);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("here is a replay"));
        assertEquals("REPLAY Palma, races 1 and 2", title());
        assertTrue(rows(R.id.llTeam).containsAll(Arrays.asList("ALB", "BOR", "CIR")));
        assertTrue(rows(R.id.llSpeed).get(0).endsWith("knts"));
    }

    @Test
    public void liveServerShowsLiveRaceWithMatchName() throws Exception {
        host = AppHost.startServer();
        race = RaceServer.start(4005, AppHost.DATA);
        LeaderboardActivity.loadConfig(RuntimeEnvironment.getApplication());
        AppHost.waitUntil(() -> RacingServerProcessorSingleton.getInstance().racingServerProcessor != null
                && RacingServerProcessorSingleton.getInstance().racingServerProcessor.serverState
                == VERacingServerProcessor.VERacingServerState.VERacingServerStateLiveDataAvailable);
        screen = Robolectric.buildActivity(LeaderboardActivity.class).setup();

        AppHost.waitUntil(() -> title().startsWith("LIVE Palma Race "));
        AppHost.waitUntil(() -> rows(R.id.llTeam).size() > 0);
        // the wait dialog is gone and no replay notice came up
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Opens the leaderboard with a live server that is not connected, so only the packets fed here show. */
    LeaderboardActivity openWithoutData() throws Exception {
        final VERacingServerProcessor server = new VERacingServerProcessor(RuntimeEnvironment.getApplication());
        RacingServerProcessorSingleton.getInstance().racingServerProcessor = server;
        screen = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        AppHost.waitUntil(() -> server.hasLeaderboardAttached);
        screen.get().findViewById(R.id.imageButton).performClick();
        return screen.get();
    }

    static VERacingDataParser.VERacingDataBoatPacket boat(int race, int boat, double time, int speedCmPerSec, int distanceMm) {
        VERacingDataParser.VERacingDataBoatPacket p = new VERacingDataParser.VERacingDataBoatPacket();
        p.RID = race;
        p.BID = boat;
        p.time = time;
        p.speed = speedCmPerSec;
        p.distance_from_leader = distanceMm;
        return p;
    }

    static VERacingDataParser.VERacingRoundingMarkPacket mark(int boat, int mark, double time) {
        VERacingDataParser.VERacingRoundingMarkPacket p = new VERacingDataParser.VERacingRoundingMarkPacket();
        p.BID = boat;
        p.markID = mark;
        p.time = time;
        return p;
    }

    /** Race 10011 of 4 legs: boat 193 on leg 2 leading with a penalty, 65 on leg 2 40.5 m back, 129 on leg 1 5.5 m back. */
    LeaderboardActivity race1() throws Exception {
        LeaderboardActivity a = openWithoutData();
        VERacingDataParser.VERacingDataCourseInfoPacket course = new VERacingDataParser.VERacingDataCourseInfoPacket();
        course.RID = 10011;
        course.n_legs = 4;
        a.courseInfoData(course);
        a.boatData(boat(10011, 65, 1000, 500, 40500));
        a.boatData(boat(10011, 129, 1000, 300, 5500));
        a.boatData(boat(10011, 193, 1000, 600, 0));
        for (int leg = 0; leg < 3; leg++) {
            a.roundingMarkData(mark(65, leg, 900 + 40 * leg));
            a.roundingMarkData(mark(193, leg, 900 + 30 * leg));
        }
        a.roundingMarkData(mark(129, 0, 900));
        a.roundingMarkData(mark(129, 1, 950));
        VERacingDataParser.VERacingDataPenalty penalty = new VERacingDataParser.VERacingDataPenalty();
        penalty.boatID = 193;
        penalty.numberOfPenalities = 1;
        a.penaltyData(penalty);
        return a;
    }

    @Test
    public void boatsRankByLegThenDistanceWithPenaltyAndGainLossArrows() throws Exception {
        LeaderboardActivity a = race1();
        AppHost.waitUntil(() -> rows(R.id.boatID).equals(Arrays.asList("193", "65", "129")));
        assertEquals(Arrays.asList("1", "2", "3"), rows(R.id.llPlace));
        assertEquals(Arrays.asList("11knts", "9knts", "5knts"), rows(R.id.llSpeed));
        assertEquals(Arrays.asList("", "+40m", "+5m"), rows(R.id.llDistance));
        ListView list = a.findViewById(R.id.leaderboardList);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.llPenaltyImage).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.llPenaltyImage).getVisibility());

        a.roundingMarkData(mark(65, 3, 1001));
        a.boatData(boat(10011, 65, 1006, 500, 0));
        AppHost.waitUntil(() -> rows(R.id.boatID).equals(Arrays.asList("65", "193", "129")));
        assertEquals(R.drawable.distance_gained, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.llDeltaImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.distance_lost, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.llDeltaImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void speedLegAndDistDeltaButtonsSwitchColumns() throws Exception {
        LeaderboardActivity a = race1();
        AppHost.waitUntil(() -> rows(R.id.boatID).size() == 3);
        a.findViewById(R.id.btnSpeedLeg).performClick();
        a.findViewById(R.id.btnDist).performClick();
        assertEquals("Leg", ((TextView) a.findViewById(R.id.btnSpeedLeg)).getText().toString());
        assertEquals("Delta", ((TextView) a.findViewById(R.id.btnDist)).getText().toString());
        AppHost.waitUntil(() -> rows(R.id.llSpeed).equals(Arrays.asList("3/4", "3/4", "2/4")));
        // 65 rounded mark 2 at 980 s, 20 s after the leader did
        assertEquals(Arrays.asList("", "+0:20"), rows(R.id.llDistance).subList(0, 2));
    }

    @Test
    public void previousAndNextSwitchRaces() throws Exception {
        LeaderboardActivity a = openWithoutData();
        a.boatData(boat(10011, 65, 1000, 500, 0));
        a.boatData(boat(10011, 129, 1000, 500, 9000));
        a.boatData(boat(10021, 257, 1000, 500, 0));
        View previous = a.findViewById(R.id.btnLeaderboardPrevious);
        View next = a.findViewById(R.id.btnLeaderboardNext);
        AppHost.waitUntil(() -> rows(R.id.boatID).size() == 2);
        assertFalse(previous.isEnabled());

        next.performClick();
        AppHost.waitUntil(() -> rows(R.id.boatID).equals(Arrays.asList("257")));
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());

        previous.performClick();
        AppHost.waitUntil(() -> rows(R.id.boatID).equals(Arrays.asList("65", "129")));
    }
}
