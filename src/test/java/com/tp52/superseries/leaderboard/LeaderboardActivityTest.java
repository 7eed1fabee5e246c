/*
 * Drives the leaderboard screen under Robolectric in two ways. Some tests use servers started
 * through AppHost and RaceServer. Others feed hand-built course, boat, rounding-mark and penalty
 * packets straight into a LeaderboardActivity whose server processor is never connected. Row
 * checks read the laid-out list children through rows(), and AppHost.waitUntil polls each expected
 * state, because the screen and the replay update from timer threads. The processor singleton is
 * shared across tests, so it is cleared before each one and every screen and server a test starts
 * is shut down after it.
 */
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

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.HostServer;
import standin.RaceServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /**
     * Set only by the tests that start them, so close() stops just those; a test that stops one
     * itself sets it back to null.
     */
    HostServer host;
    RaceServer race;
    ActivityController<LeaderboardActivity> screen;

    @Before
    public void noRaceServerYet() {
        // The singleton outlives each test in the same JVM; without this, a processor left by an
        // earlier test would be found by the next screen or would satisfy its waits at once.
        RacingServerProcessorSingleton.getInstance().racingServerProcessor = null;
    }

    @After
    public void close() throws Exception {
        // The screen goes first, through its full lifecycle, so its own shutdown runs while the
        // servers are still up.
        if (screen != null) screen.pause().stop().destroy();
        if (race != null) race.stop();
        if (host != null) host.stop();
    }

    /** The texts of one view of each shown leaderboard row, top down. */
    List<String> rows(int id) {
        ListView list = screen.get().findViewById(R.id.leaderboardList);
        List<String> texts = new ArrayList<>();
        // getChildCount counts only the rows currently laid out, not every adapter item, so a long
        // list gives just its visible part; the view under id must be a TextView.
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
        // setup() has run create, start and resume, and this holds until that start-up has put a
        // processor into the singleton.
        AppHost.waitUntil(() -> RacingServerProcessorSingleton.getInstance().racingServerProcessor != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.leaderboard_section, 0);
        // The menu action starts the leaderboard as a new activity, so it is picked up here rather
        // than built directly.
        screen = AppHost.open(AppHost.nextStarted());
        screen.get().findViewById(R.id.imageButton).performClick();

        // the replay starts 10 s before its first packets
        idle(5000);
        AppHost.waitUntil(() -> rows(R.id.llTeam).size() == 3);
        // getLatestAlertDialog gives the last dialog created, here the notice raised when no live
        // server is found.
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
        // Built only after the live state is reached, so the screen opens on live data instead of
        // the replay.
        screen = Robolectric.buildActivity(LeaderboardActivity.class).setup();

        AppHost.waitUntil(() -> title().startsWith("LIVE Palma Race "));
        AppHost.waitUntil(() -> rows(R.id.llTeam).size() > 0);
        // the wait dialog is gone and no replay notice came up
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Runs the main looper for the given time. */
    static void idle(long millis) throws InterruptedException {
        // The deadline is wall-clock time, so packets and timers keep arriving in real time while
        // waitUntil polls.
        long end = System.currentTimeMillis() + millis;
        AppHost.waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Opens the leaderboard with a live server that is not connected, so only the packets fed here show. */
    LeaderboardActivity openWithoutData() throws Exception {
        final VERacingServerProcessor server = new VERacingServerProcessor(RuntimeEnvironment.getApplication());
        // Placed in the singleton before the activity is built, so the screen attaches to this
        // unconnected processor and the test becomes the only source of packets.
        RacingServerProcessorSingleton.getInstance().racingServerProcessor = server;
        screen = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        // Ensures the screen has registered itself before any packet is fed in.
        AppHost.waitUntil(() -> server.hasLeaderboardAttached);
        screen.get().findViewById(R.id.imageButton).performClick();
        return screen.get();
    }

    /**
     * Speed is in cm/s and distance in mm, judging by the displays. For example, 600 cm/s is 6
     * m/s, about 11.7 knots, shown as 11knts, and 40500 mm shows as +40m, so both are cut down,
     * not rounded.
     */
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
        // 65 and 193 round marks 0 to 2 but 129 only 0 and 1, so 129 ranks last although its 5.5 m
        // gap is smaller than 65's 40.5 m, while 193 and 65 share a leg and are ordered by
        // distance.
        for (int leg = 0; leg < 3; leg++) {
            // Mark times come out as 900, 940, 980 for 65 and 900, 930, 960 for 193; the time
            // delta column is computed from these.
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
        // Waits on the order because a refresh timer redraws the rows, not the arrival of a
        // packet.
        AppHost.waitUntil(() -> rows(R.id.boatID).equals(Arrays.asList("193", "65", "129")));
        assertEquals(Arrays.asList("1", "2", "3"), rows(R.id.llPlace));
        assertEquals(Arrays.asList("11knts", "9knts", "5knts"), rows(R.id.llSpeed));
        assertEquals(Arrays.asList("", "+40m", "+5m"), rows(R.id.llDistance));
        ListView list = a.findViewById(R.id.leaderboardList);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.llPenaltyImage).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.llPenaltyImage).getVisibility());

        // Rounding mark 3 puts 65 a leg ahead of 193, so the two swap places, and the arrows show
        // 65 gaining and 193 losing.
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
        // Each button toggles its column. The speed column then shows marks rounded over n_legs
        // (3/4 for the two leaders, 2/4 for 129), and the distance column shows the time behind
        // the leader.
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
        // Two races: 10011 with boats 65 and 129, and 10021 with 257. The screen starts on 10011,
        // so previous is disabled, and next reaches 10021, after which next is disabled.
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

    static VERacingDataParser.VERacingDataCourseInfoPacket course(int race, int legs) {
        VERacingDataParser.VERacingDataCourseInfoPacket p = new VERacingDataParser.VERacingDataCourseInfoPacket();
        p.RID = race;
        p.n_legs = legs;
        return p;
    }

    @Test
    public void purgedRaceGivesWayToTheNextRaceWithData() throws Exception {
        LeaderboardActivity a = openWithoutData();
        a.boatData(boat(10011, 65, 1000, 500, 0));
        a.boatData(boat(10021, 257, 1000, 500, 0));
        a.boatData(boat(10011, 65, 1001, 500, 0));
        AppHost.waitUntil(() -> rows(R.id.boatID).equals(Arrays.asList("65")));

        // race 10011 was last updated 199 s before the newest packet, so it is purged
        a.boatData(boat(10021, 257, 1200, 500, 0));
        a.courseInfoData(course(10021, 4));
        a.boatData(boat(10021, 257, 1202, 500, 0));
        AppHost.waitUntil(() -> rows(R.id.boatID).equals(Arrays.asList("257")));

        // race number 999 ends flight 1
        a.courseInfoData(course(19991, 0));
        AppHost.waitUntil(() -> rows(R.id.boatID).isEmpty());
    }

    @Test
    public void selectingAShownRowKeepsTheListWhereItIs() throws Exception {
        LeaderboardActivity a = openWithoutData();
        // Thirty boats, 64 to 93, 10 m apart on one leg, so boat 86 sits at list position 22, two
        // below the first shown row once the list is scrolled to 20.
        for (int i = 0; i < 30; i++) {
            a.boatData(boat(10011, 64 + i, 1000, 500, 10000 * i));
        }
        ListView list = a.findViewById(R.id.leaderboardList);
        // getCount is the adapter size, and getChildCount above zero means a layout has run; both
        // are needed before setSelection can take effect.
        AppHost.waitUntil(() -> list.getCount() == 30 && list.getChildCount() > 0);
        list.setSelection(20);
        AppHost.waitUntil(() -> list.getFirstVisiblePosition() == 20);

        a.leaderboardBoatSelected(86);
        // Gives any scroll the selection might post a second to happen before the position is
        // checked.
        idle(1000);
        assertEquals(20, list.getFirstVisiblePosition());
    }

    @Test
    public void leavingTheLeaderboardEndsItsTimers() throws Exception {
        // Threads already alive are recorded, so only timers started by this test are collected.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The host server serves the replay, whose timer is one of the two waited for.
        host = AppHost.startServer();
        race1();
        Set<Thread> timers = new HashSet<>();
        // the refresh timer of the rows and the timer of the replay
        AppHost.waitUntil(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // java.util.Timer names its thread Timer- followed by a number, and that thread
                // ends once the timer is cancelled, which the last wait relies on.
                if (t.getName().startsWith("Timer-") && !before.contains(t)) timers.add(t);
            }
            return timers.size() >= 2;
        });
        screen.pause().stop().destroy();
        // Cleared so close() does not destroy the screen a second time.
        screen = null;
        AppHost.waitUntil(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void liveServerClosingEndsTheConnection() throws Exception {
        host = AppHost.startServer();
        race = RaceServer.start(4005, AppHost.DATA);
        LeaderboardActivity.loadConfig(RuntimeEnvironment.getApplication());
        AppHost.waitUntil(() -> RacingServerProcessorSingleton.getInstance().racingServerProcessor != null
                && RacingServerProcessorSingleton.getInstance().racingServerProcessor.serverState
                == VERacingServerProcessor.VERacingServerState.VERacingServerStateLiveDataAvailable);
        VERacingServerProcessor server = RacingServerProcessorSingleton.getInstance().racingServerProcessor;
        // Drops the connection from the server side; the processor must notice and reset both its
        // flag and its state. race is nulled so close() does not stop it again.
        race.stop();
        race = null;
        AppHost.waitUntil(() -> !server.connected
                && server.serverState == VERacingServerProcessor.VERacingServerState.VERacingServerStateNotConnected);
    }

    @Test
    public void configParsedAgainKeepsOneCopyOfEachList() throws Exception {
        ConfigDataProcessor config = new ConfigDataProcessor(null, LeaderboardActivity.VE_CONFIGFILE_URL, "android", false, RuntimeEnvironment.getApplication());
        // The first parse comes from the sample config text, then reInitFromCache parses again; 6
        // teams rather than twice that shows the second parse replaced the lists instead of
        // appending to them.
        config.DataUpdated(new String(Files.readAllBytes(AppHost.DATA.toPath().resolve("racing.example/mobile/mobileconfig_dev.xml"))));
        config.reInitFromCache();
        assertEquals(6, config.teamInfo.size());
    }

    /** A replay whose delegate calls, the boat packets among them, go to the list. */
    static VERacingRelayProcessor relay(List<Object> calls) {
        // One proxy implements both delegate interfaces, so control callbacks and data packets
        // land in the same list. It returns null for every method, which Java turns into a
        // NullPointerException for a primitive return type, so only void or object-returning
        // methods can be called on it.
        Object delegate = Proxy.newProxyInstance(VERacingRelayProcessor.class.getClassLoader(),
                new Class<?>[]{VERacingRelayProcessor.VERacingReplayDelegate.class, VERacingDataParser.VERacingDataDelegate.class},
                (proxy, method, args) -> {
                    // Only the first argument is kept; calls without arguments are not recorded.
                    if (args != null) calls.add(args[0]);
                    return null;
                });
        return new VERacingRelayProcessor((VERacingRelayProcessor.VERacingReplayDelegate) delegate,
                (VERacingDataParser.VERacingDataDelegate) delegate, RuntimeEnvironment.getApplication());
    }

    static boolean sent(List<Object> calls, int boat, double time) {
        for (Object o : calls) {
            // Times are compared exactly as doubles, so the packet must carry the very time it was
            // stored with.
            if (o instanceof VERacingDataParser.VERacingDataBoatPacket
                    && ((VERacingDataParser.VERacingDataBoatPacket) o).BID == boat
                    && ((VERacingDataParser.VERacingDataBoatPacket) o).time == time) return true;
        }
        return false;
    }

    @Test
    public void replayStartsBeforeItsFirstPacketAndPlaysAgainAfterStop() throws Exception {
        host = AppHost.startServer();
        // Copy-on-write because the replay's timer thread adds to the list while this thread reads
        // and clears it.
        List<Object> calls = new CopyOnWriteArrayList<>();
        VERacingRelayProcessor replay = relay(calls);
        // Two runs check that a stopped replay can be started again from the same file.
        for (int run = 0; run < 2; run++) {
            replay.startReplayingData("http://racing.example/mobiledev/finalRace.bin");
            AppHost.waitUntil(() -> replay.replayState == VERacingRelayProcessor.VERacingReplayState.VERacingReplayPlaying);
            // the first packets of the recording are at 46050 s
            assertTrue(replay.playbackTime < 46050);
            // Clearing first ensures the packet found below was sent after the jump.
            calls.clear();
            // Jumping the clock past the first packets avoids waiting out the lead-in in real
            // time.
            replay.playbackTime = 46060;
            AppHost.waitUntil(() -> sent(calls, 65, 46050));
            replay.stopReplayData();
        }
    }

    @Test
    public void replayPausesWithoutTimerAndResendsARewoundBoat() throws Exception {
        List<Object> calls = new CopyOnWriteArrayList<>();
        VERacingRelayProcessor replay = relay(calls);
        // Pausing with nothing loaded leaves the state at NoData rather than Paused.
        replay.pauseReplayData();
        assertEquals(VERacingRelayProcessor.VERacingReplayState.VERacingReplayNoData, replay.replayState);

        // Packets handed to the replay directly become its recording, at 100 s and 200 s.
        replay.boatData(boat(10011, 65, 100, 500, 0));
        replay.boatData(boat(10011, 65, 200, 500, 0));
        // Set directly so unpause has a paused replay to resume without loading a file.
        replay.replayState = VERacingRelayProcessor.VERacingReplayState.VERacingReplayPaused;
        // at speed 0 the clock stands at 50 s and the boat rewinds past its first packet
        replay.playbackTime = 50;
        replay.playbackSpeed = 0;
        replay.unpauseReplayData();
        AppHost.waitUntil(() -> sent(calls, 65, 100));
        calls.clear();
        // At speed 1000 the clock runs far ahead, so both stored packets are sent again.
        replay.playbackSpeed = 1000;
        AppHost.waitUntil(() -> sent(calls, 65, 100) && sent(calls, 65, 200));
        replay.stopReplayData();
    }
}
