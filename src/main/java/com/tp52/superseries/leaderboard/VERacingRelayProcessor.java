/*
 * Replays a recorded race: it downloads race data, saves it in app-private storage, parses it
 * through VERacingDataParser with itself as the parser's delegate, then sends the parsed packets
 * to racingDelegate in time order on a repeating timer. Parsing fills per-id packet lists for
 * boats, buoys, rounding marks and penalties, and sets the start time. Each timer tick advances
 * playbackTime and sends every packet that time has reached. A per-id index is kept so no packet
 * is sent twice going forward. startReplayingData must run first, because pause, unpause and stop
 * act on the timer that the loaded replay creates.
 */
package com.tp52.superseries.leaderboard;

import android.content.Context;
import android.util.Log;

import com.tp52.superseries.data.AsyncURLDownloader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VERacingRelayProcessor implements VERacingDataParser.VERacingDataDelegate {
    /**
     * Reported through racingReplayStateChanged: NoData at construction and after stop, Loading
     * while the file is fetched, Playing once a timer runs, and Paused after pauseReplayData.
     */
    public enum VERacingReplayState {
        VERacingReplayNoData,
        VERacingReplayLoading,
        VERacingReplayPaused,
        VERacingReplayPlaying,
        VERacingReplayError,
    }

    private final String VERACEDATA_REPLAYRACE_FILE = "ReplayRace.bin";
    private final String VERACEDATA_REPLAYRACEMETADATA_FILE = "ReplayRace.plist";
    private final String VERACEMETADATA_REPLAYDATAURL = "ReplayDataURL";
    private final String VERACEMETADATA_REPLAYDATASIZE = "ReplayDataSize";
    private final String VERACEMETADATA_INFOMESSAGESHOWN = "InfoMessageShown";

    /**
     * Timer period in milliseconds. Each tick adds playbackSpeed times
     * VEPLAYBACK_PACKET_CHECK_FREQ_DEC to playbackTime, so at speed 1 every 500 ms tick adds 500 /
     * 1000 = 0.5.
     */
    private final long VEPLAYBACK_PACKET_CHECK_FREQ = 500;
    private final float VEPLAYBACK_PACKET_CHECK_FREQ_DEC = VEPLAYBACK_PACKET_CHECK_FREQ / 1000.0f;

    private Context mContext;
    private String replayMetaFile = String.format("/data/data/com.americascup.acmobile_phone/files/%s", VERACEDATA_REPLAYRACEMETADATA_FILE);
    private String replayFile = String.format("/data/data/com.americascup.acmobile_phone/files/%s", VERACEDATA_REPLAYRACE_FILE);
    /**
     * Length of the last download, set in the download callback before replayRaceDataFromFile
     * sizes its read buffer from it. If the stored file is shorter, readFully fails and the replay
     * is abandoned; if it is longer, only the first mFileSize bytes are parsed.
     */
    private int mFileSize;

    private Timer playbackTimer;

    /**
     * Replay clock compared with each packet's time; it is rewritten on the timer thread every
     * tick.
     */
    public double playbackTime;
    /**
     * Multiplier on each tick's step. A negative value runs the clock backwards, and only the
     * boat-packet scan follows it that way.
     */
    public double playbackSpeed;
    public VERacingReplayState replayState;

    /**
     * Every course info packet parsed; only the last one is sent, once, when the replay starts.
     */
    private ArrayList<VERacingDataParser.VERacingDataCourseInfoPacket> mCourseInfoPackets;
    /**
     * Packets grouped by boat or buoy id, each list in the order the parser delivered them. The
     * tick scans stop at the first packet still ahead of the clock, so they rely on that order
     * rising in time.
     */
    private HashMap<Integer, ArrayList<VERacingDataParser.VERacingDataBoatPacket>> mBoatPackets;
    private HashMap<Integer, ArrayList<VERacingDataParser.VERacingDataBuoyPacket>> mBuoyPackets;
    private HashMap<Integer, ArrayList<VERacingDataParser.VERacingRoundingMarkPacket>> mRoundingMarkPackets;
    private HashMap<Integer, ArrayList<VERacingDataParser.VERacingDataPenalty>> mPenaltyPackets;

    /**
     * Per-id index of the next packet to send in the matching list, keyed the same way. A missing
     * entry means index 0, and boat indexes can reach -1 after running backwards.
     */
    private HashMap<Integer, Integer> mBoatPacketIdxs;
    private HashMap<Integer, Integer> mBuoyPacketIdxs;
    private HashMap<Integer, Integer> mRoundingMarkPacketIdxs;
    private HashMap<Integer, Integer> mPenaltyPacketIdxs;

    /**
     * Each first packet for a new id lowers this to its time minus 10 if that is earlier, so the
     * earliest first packet decides where playback starts.
     */
    private double minPlaybackTime = Double.MAX_VALUE;
    private double maxPlaybackTime;

    public interface VERacingReplayDelegate {
        void racingReplayStart(String path);

        void racingReplayStateChanged(VERacingReplayState state);

        void racingReplayStop();
    }

    /**
     * delegate receives lifecycle events; racingDelegate receives the replayed packets.
     */
    public VERacingReplayDelegate delegate;
    public VERacingDataParser.VERacingDataDelegate racingDelegate;

    public VERacingRelayProcessor(VERacingReplayDelegate del, VERacingDataParser.VERacingDataDelegate rdel, Context ctx) {
        this.delegate = del;
        this.racingDelegate = rdel;
        this.mContext = ctx;
        this.replayState = VERacingReplayState.VERacingReplayNoData;
        mCourseInfoPackets = new ArrayList<VERacingDataParser.VERacingDataCourseInfoPacket>();
        mBoatPackets = new HashMap<Integer, ArrayList<VERacingDataParser.VERacingDataBoatPacket>>();
        mBuoyPackets = new HashMap<Integer, ArrayList<VERacingDataParser.VERacingDataBuoyPacket>>();
        mRoundingMarkPackets = new HashMap<Integer, ArrayList<VERacingDataParser.VERacingRoundingMarkPacket>>();
        mPenaltyPackets = new HashMap<Integer, ArrayList<VERacingDataParser.VERacingDataPenalty>>();
        mBoatPacketIdxs = new HashMap<Integer, Integer>();
        mBuoyPacketIdxs = new HashMap<Integer, Integer>();
        mRoundingMarkPacketIdxs = new HashMap<Integer, Integer>();
        mPenaltyPacketIdxs = new HashMap<Integer, Integer>();
    }

    /**
     * Only sets Loading and, when the metadata file is absent from app storage, downloads
     * raceMetaUrl as the race data. Playback starts later, inside the download callback, so
     * nothing plays until that finishes. If the metadata file exists, the state simply stays
     * Loading.
     */
    public void startReplayingData(String raceMetaUrl) {
        File dataFile = this.mContext.getFileStreamPath(VERACEDATA_REPLAYRACEMETADATA_FILE);

        this.replayState = VERacingReplayState.VERacingReplayLoading;
        this.delegate.racingReplayStateChanged(replayState);

        if(!dataFile.exists()) {
            downloadReplayFile(raceMetaUrl);
        }
    }

    /**
     * Ignored while Loading. Stopping the timer leaves playbackTime and the indexes untouched, so
     * unpause resumes from the same point. Unlike the other transitions, this one does not call
     * racingReplayStateChanged.
     */
    public void pauseReplayData() {
        if(this.replayState == VERacingReplayState.VERacingReplayLoading) {
            return;
        }
        // Already paused, or no replay playing: there is no timer to cancel.
        if(playbackTimer == null) {
            return;
        }

        playbackTimer.cancel();
        playbackTimer.purge();
        playbackTimer = null;

        this.replayState = VERacingReplayState.VERacingReplayPaused;
    }

    public void unpauseReplayData() {
        if(this.replayState == VERacingReplayState.VERacingReplayLoading)
            return;

        // Resumes only from Paused with no live timer, so repeated calls never start a second
        // timer.
        if(this.replayState == VERacingReplayState.VERacingReplayPaused && playbackTimer == null) {
            // The new timer has no initial delay, so the first tick runs at once.
            playbackTimer = new Timer();
            playbackTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    playbackTimerUpdate();
                }
            }, 0, VEPLAYBACK_PACKET_CHECK_FREQ);
            this.replayState = VERacingReplayState.VERacingReplayPlaying;
            this.delegate.racingReplayStateChanged(this.replayState);
        }
    }

    /**
     * Reports NoData and then racingReplayStop. The parsed packets stay in memory until the next
     * load clears them.
     */
    public void stopReplayData() {
        if(this.playbackTimer != null) {
            this.playbackTimer.cancel();
            this.playbackTimer.purge();
            this.playbackTimer = null;
        }

        this.replayState = VERacingReplayState.VERacingReplayNoData;
        this.delegate.racingReplayStateChanged(this.replayState);
        this.delegate.racingReplayStop();
    }

    /**
     * On success the callback writes the bytes to the private replay file, records their length in
     * mFileSize and starts playback from that file. Open or write failures only print a stack
     * trace, which leaves the state at Loading.
     */
    private void downloadReplayFile(String url) {
        AsyncURLDownloader aDown = new AsyncURLDownloader(new AsyncURLDownloader.DataLoadedRawListener() {
            @Override
            public void DataUpdated(byte[] data) {
                try {
                    FileOutputStream fOS = mContext.openFileOutput(VERACEDATA_REPLAYRACE_FILE, Context.MODE_PRIVATE);

                    try {
                        mFileSize = data.length;
                        fOS.write(data);
                        fOS.close();

                        replayRaceDataFromFile(VERACEDATA_REPLAYRACE_FILE);
                    } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ConnectionError(String error) {

            }
        });

        aDown.startAsyncRawDataRequest(url);
    }

    /**
     * Reads the whole file back, resets the stored packets, then parses synchronously: parseData
     * calls boatData, buoyData and the other methods below, which fill the lists and lower
     * minPlaybackTime. The start time is known only after parsing, so the clock and timer are set
     * up last. A read failure returns before anything is reset.
     */
    private void replayRaceDataFromFile(String filePath) {
        byte[] buffer = new byte[this.mFileSize];

        try {
            DataInputStream in = new DataInputStream(mContext.openFileInput(VERACEDATA_REPLAYRACE_FILE));

            try {
                in.readFully(buffer);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // A replay started again drops the previous one: its timer, packets and indexes.
        if(this.playbackTimer != null) {
            this.playbackTimer.cancel();
        }
        this.mCourseInfoPackets.clear();
        this.mBoatPackets.clear();
        this.mBuoyPackets.clear();
        this.mRoundingMarkPackets.clear();
        this.mPenaltyPackets.clear();
        this.mBoatPacketIdxs.clear();
        this.mBuoyPacketIdxs.clear();
        this.mRoundingMarkPacketIdxs.clear();
        this.mPenaltyPacketIdxs.clear();
        this.minPlaybackTime = Double.MAX_VALUE;

        VERacingDataParser dParser = new VERacingDataParser(this);
        dParser.parseData(buffer);

        // Raise course info packet to live display
        if(this.mCourseInfoPackets.size() > 0) {
            VERacingDataParser.VERacingDataCourseInfoPacket latestCourseInfoPkt = this.mCourseInfoPackets.get(this.mCourseInfoPackets.size() - 1);
            this.racingDelegate.courseInfoData(latestCourseInfoPkt);
        }

        // Start ten units before the earliest first packet. For example, a first boat packet at
        // 1000 gives 990, and at speed 1 that packet is sent on the 20th tick (990 + 20 × 0.5).
        this.playbackTime = this.minPlaybackTime;
        this.playbackSpeed = 1.0;

        try {
            playbackTimer = new Timer();
            playbackTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    playbackTimerUpdate();
                }
            }, 0, VEPLAYBACK_PACKET_CHECK_FREQ);
        } catch(IllegalStateException ex) {
            Log.e("REPLAY TIMER","already running");
        }

        this.replayState = VERacingReplayState.VERacingReplayPlaying;
        this.delegate.racingReplayStateChanged(this.replayState);
        File replayRaceFile = new File(mContext.getFilesDir(), VERACEDATA_REPLAYRACE_FILE);
        this.delegate.racingReplayStart(replayRaceFile.getAbsolutePath());
    }

    // Data processing code begins here
    @Override
    public void boatData(VERacingDataParser.VERacingDataBoatPacket packet) {
        // Packets with a non-positive time are dropped, so they neither reach the replay nor
        // affect the start time.
        if(packet.time <= 0)
            return;

        Integer boatId = (int)packet.BID;

        ArrayList<VERacingDataParser.VERacingDataBoatPacket> boatPackets = this.mBoatPackets.get(boatId);

        if(boatPackets == null) {
            boatPackets = new ArrayList<VERacingDataParser.VERacingDataBoatPacket>();
            this.minPlaybackTime = Math.min(this.minPlaybackTime, packet.time - 10.0);
        }

        boatPackets.add(packet);
        // The put matters only for a newly created list; for an existing list it stores the same
        // object again.
        this.mBoatPackets.put(boatId, boatPackets);
    }

    @Override
    public void audioPacket(VERacingDataParser.VEAudioPacket packet) {

    }

    @Override
    public void buoyData(VERacingDataParser.VERacingDataBuoyPacket packet) {
        // Buoy and penalty packets are kept whatever their time, unlike boat and rounding-mark
        // packets.
        Integer buoyId = (int)packet.buoyID;

        ArrayList<VERacingDataParser.VERacingDataBuoyPacket> buoyPackets = this.mBuoyPackets.get(buoyId);

        if(buoyPackets == null) {
            buoyPackets = new ArrayList<VERacingDataParser.VERacingDataBuoyPacket>();
            this.minPlaybackTime = Math.min(this.minPlaybackTime, packet.time - 10.0);
        }

        buoyPackets.add(packet);
        this.mBuoyPackets.put(buoyId, buoyPackets);
    }

    @Override
    public void penaltyData(VERacingDataParser.VERacingDataPenalty packet) {
        Integer boatId = (int)packet.boatID;

        ArrayList<VERacingDataParser.VERacingDataPenalty> penaltyPackets = this.mPenaltyPackets.get(boatId);

        if(penaltyPackets == null) {
            penaltyPackets = new ArrayList<VERacingDataParser.VERacingDataPenalty>();
            this.minPlaybackTime = Math.min(this.minPlaybackTime, packet.time - 10.0);
        }

        penaltyPackets.add(packet);
        this.mPenaltyPackets.put(boatId, penaltyPackets);
    }

    @Override
    public void courseInfoData(VERacingDataParser.VERacingDataCourseInfoPacket packet) {
        this.mCourseInfoPackets.add(packet);
    }

    @Override
    public void roundingMarkData(VERacingDataParser.VERacingRoundingMarkPacket packet) {
        if(packet.time <= 0)
            return;

        Integer boatId = (int)packet.BID;

        ArrayList<VERacingDataParser.VERacingRoundingMarkPacket> markPackets = this.mRoundingMarkPackets.get(boatId);

        if(markPackets == null) {
            markPackets = new ArrayList<VERacingDataParser.VERacingRoundingMarkPacket>();
            this.minPlaybackTime = Math.min(this.minPlaybackTime, packet.time - 10.0);
        }

        markPackets.add(packet);
        this.mRoundingMarkPackets.put(boatId, markPackets);
    }

    // Data playback synchronization: advances the playback clock and forwards
    // every stored packet whose time has been reached

    private void playbackTimerUpdate() {
        // Runs on the Timer's thread. At speed 2, each tick adds 1.0.
        this.playbackTime += this.playbackSpeed * VEPLAYBACK_PACKET_CHECK_FREQ_DEC;

        // Rounding-mark and penalty packets are scanned inside this boat loop, so they are sent
        // only for ids that also have boat packets.
        for(Integer boatid : this.mBoatPackets.keySet()) {
            Integer lastPktIdx = this.mBoatPacketIdxs.get(boatid);
            ArrayList<VERacingDataParser.VERacingDataBoatPacket> pkts = this.mBoatPackets.get(boatid);

            if(lastPktIdx == null) {
                lastPktIdx = 0;
                this.mBoatPacketIdxs.put(boatid, lastPktIdx);
            }

            // After a rewind past the first packet the index is -1; going forward starts again at 0.
            int ri = this.playbackSpeed > 0 ? Math.max(lastPktIdx, 0) : lastPktIdx;
            // Example going forward: times 1, 2, 3, index 0 and clock 2.5 send the first two
            // packets and store 2. Going backward from index 2 with clock 1.5, the scan sends 3
            // and then 2, and stores 0.
            while(ri >= 0 && ri < pkts.size()) {
                VERacingDataParser.VERacingDataBoatPacket aPkt = pkts.get(ri);
                if(this.playbackSpeed > 0) {
                    if(aPkt.time <= playbackTime) {
                        ri++;
                    }
                    else {
                        break;
                    }
                }
                else {
                    if(aPkt.time >= playbackTime) {
                        ri--;
                    }
                    else {
                        break;
                    }
                }

                this.racingDelegate.boatData(aPkt);
                // The index is saved after each send, so the next tick resumes right after the
                // last packet sent.
                this.mBoatPacketIdxs.put(boatid, ri);
            }

            lastPktIdx = this.mRoundingMarkPacketIdxs.get(boatid);
            ArrayList<VERacingDataParser.VERacingRoundingMarkPacket> markPkts = this.mRoundingMarkPackets.get(boatid);

            if(lastPktIdx == null) {
                lastPktIdx = 0;
                this.mRoundingMarkPacketIdxs.put(boatid, lastPktIdx);
            }

            // The rounding-mark, penalty and buoy scans only move forward, whatever the sign of
            // playbackSpeed.
            ri = lastPktIdx;

            if(markPkts != null) {
                while(ri < markPkts.size()) {
                    VERacingDataParser.VERacingRoundingMarkPacket aPkt = markPkts.get(ri);
                    if(aPkt.time <= playbackTime) {
                        ri++;
                    }
                    else {
                        break;
                    }
                    this.racingDelegate.roundingMarkData(aPkt);
                    this.mRoundingMarkPacketIdxs.put(boatid, ri);
                }
            }

            lastPktIdx = this.mPenaltyPacketIdxs.get(boatid);
            ArrayList<VERacingDataParser.VERacingDataPenalty> penaltyPkts = this.mPenaltyPackets.get(boatid);

            if(lastPktIdx == null) {
                lastPktIdx = 0;
                this.mPenaltyPacketIdxs.put(boatid, lastPktIdx);
            }

            ri = lastPktIdx;

            if(penaltyPkts != null) {
                while(ri < penaltyPkts.size()) {
                    VERacingDataParser.VERacingDataPenalty aPkt = penaltyPkts.get(ri);
                    if (aPkt.time <= playbackTime) {
                        ri++;
                    } else {
                        break;
                    }
                    this.racingDelegate.penaltyData(aPkt);
                    this.mPenaltyPacketIdxs.put(boatid, ri);
                }
            }
        }

        // Buoys get their own loop because they are keyed by buoy id, not boat id.
        for(Integer buoyId : this.mBuoyPackets.keySet()) {
            Integer lastPktIdx = this.mBuoyPacketIdxs.get(buoyId);
            ArrayList<VERacingDataParser.VERacingDataBuoyPacket> pkts = this.mBuoyPackets.get(buoyId);

            if(lastPktIdx == null) {
                lastPktIdx = 0;
                this.mBuoyPacketIdxs.put(buoyId, lastPktIdx);
            }

            int ri = lastPktIdx;
            if(pkts != null) {
                while (ri < pkts.size()) {
                    VERacingDataParser.VERacingDataBuoyPacket aPkt = pkts.get(ri);
                    if (aPkt.time <= playbackTime) {
                        ri++;
                    } else {
                        break;
                    }
                    this.racingDelegate.buoyData(aPkt);
                    this.mBuoyPacketIdxs.put(buoyId, ri);
                }
            }
        }
    }
}
