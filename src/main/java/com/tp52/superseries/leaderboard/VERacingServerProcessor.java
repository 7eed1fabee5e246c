/*
 * Keeps a TCP connection to a race data server on a background thread and splits the incoming
 * bytes into packets that end with a two-byte end sequence. Each packet goes through
 * processPacket. Heartbeat and boat packets raise or lower serverState through a ring of recent
 * reports. Every state change is broadcast locally as a "RacingServerProcessor" intent. All
 * packets except heartbeats go to the race data delegate. connect starts the reader thread;
 * stopPolling, or removing the last connection listener, closes the socket, which ends that
 * thread.
 */
package com.tp52.superseries.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public class VERacingServerProcessor {
    /**
     * reportPacketState compares ordinals, so a constant declared later ranks higher and wins over
     * an earlier one.
     */
    public enum VERacingServerState {
        VERacingServerStateNotConnected,
        VERacingServerStateConnectedLive,
        VERacingServerStateConnectedWarpBox,
        VERacingServerStateLiveDataAvailable,
        VERacingServerStateError,
        NUM_VERacingServerState,
    }

    /**
     * Each header is the end sequence's first byte followed by a packet id from
     * VERacingDataParser. The constructor copies them into the byte arrays that processPacket
     * compares against.
     */
    static char[] gServerHeartBeatPacketHeader = {0x10, VERacingDataParser.kPacketIDServerHeartbeat};
    static char[] gWarpBoxHeartBeatPacketHeader = {0x10, VERacingDataParser.kPacketIDWarpboxHeartbeatV2};
    static char[] gBoatDataPacketHeader = {0x10, VERacingDataParser.kPacketIDBoat};
    static char[] gBoatV2DataPacketHeader = {0x10, VERacingDataParser.kPacketIDBoatPacketV2};
    static char[] gPacketEndSequence = {0x10, 0x03};

    /**
     * Size of the state-report ring, and the run of lower reports that must be exceeded before the
     * state may drop.
     */
    private final int VEPACKETWAIT_COUNT = 20;
    private final int CONNECTION_POLLFREQ_SECS = 10000;

    private Context mContext;

    private Socket connection;

    public boolean hasLeaderboardAttached;

    private Timer mConnectionPollTimer;

    /**
     * Read buffer size, which is also the largest packet that can be framed.
     */
    private final int VERACEDATA_MAX_PACKET_SIZE = 4096;

    private byte[] packetEndSequence = new byte[gPacketEndSequence.length];
    private byte[] serverHeartBeatHeader = new byte[gServerHeartBeatPacketHeader.length];
    private byte[] warpBoxHeartBeatHeader = new byte[gWarpBoxHeartBeatPacketHeader.length];
    private byte[] boatDataHeader = new byte[gBoatDataPacketHeader.length];
    private byte[] boatV2DataHeader = new byte[gBoatV2DataPacketHeader.length];

    /**
     * Ring holding the last VEPACKETWAIT_COUNT states passed to reportPacketState, written at
     * writePos.
     */
    private VERacingServerState[] lastStateReports;
    private int packetWaitCount = VEPACKETWAIT_COUNT;
    private int writePos = 0;
    /**
     * Counts consecutive reports ranked below the current state; an equal or higher report resets
     * it.
     */
    private int lowerStateCount = 0;

    public VERacingServerState serverState = VERacingServerState.VERacingServerStateNotConnected;

    private ArrayList<VERacingServerConnectionListener> mConnectionListeners;

    private VERacingServerDelegate mRaceDataDelegate;

    public boolean connected;

    public VERacingServerProcessor(Context ctx) {
        this.mConnectionListeners = new ArrayList<VERacingServerConnectionListener>();

        this.mContext = ctx;

        this.packetEndSequence[0] = (byte) gPacketEndSequence[0];
        this.packetEndSequence[1] = (byte) gPacketEndSequence[1];

        this.serverHeartBeatHeader[0] = (byte) gServerHeartBeatPacketHeader[0];
        this.serverHeartBeatHeader[1] = (byte) gServerHeartBeatPacketHeader[1];

        this.warpBoxHeartBeatHeader[0] = (byte) gWarpBoxHeartBeatPacketHeader[0];
        this.warpBoxHeartBeatHeader[1] = (byte) gWarpBoxHeartBeatPacketHeader[1];

        this.boatDataHeader[0] = (byte) gBoatDataPacketHeader[0];
        this.boatDataHeader[1] = (byte) gBoatDataPacketHeader[1];

        this.boatV2DataHeader[0] = (byte) gBoatV2DataPacketHeader[0];
        this.boatV2DataHeader[1] = (byte) gBoatV2DataPacketHeader[1];

        this.lastStateReports = new VERacingServerState[this.packetWaitCount];

        this.mRaceDataDelegate = null;
    }

    /**
     * Broadcasts only on an actual change, so repeated reports of the same state send nothing.
     */
    public void setServerState(VERacingServerState newState) {
        if(this.serverState == newState)
            return;

        this.serverState = newState;
        notifyListeners();
    }

    public void setRaceDataDelegate(VERacingServerDelegate delegate) {
        this.mRaceDataDelegate = delegate;
    }

    public void addConnectionListener(VERacingServerConnectionListener listener) {
        if(this.mConnectionListeners == null)
            return;
        if(this.mConnectionListeners.contains(listener))
            return;

        this.mConnectionListeners.add(listener);
    }

    /**
     * Closing the socket makes the reader thread's blocked read throw, which ends that thread in
     * the Error state.
     */
    public void removeConnectionListener(VERacingServerConnectionListener listener) {
        this.mConnectionListeners.remove(listener);

        if(this.mConnectionListeners.size() == 0) {
            try {
                this.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface VERacingServerConnectionListener {
        void racingServerConnectionStateChange(VERacingServerState newState);
    }

    /**
     * An interrupt alone does not unblock a socket read, so the socket is closed as well. Nothing
     * happens if the thread has ended or never opened a socket.
     */
    public void stopPolling() {
        if(t.isAlive()) {
            if(connection != null) {
                t.interrupt();
                try {
                    this.connection.close();
                    this.connected = false;
                } catch (IOException e) {
                    Log.e("ACMOBILE", "Error closing connection on app close");
                }
            }
        }
    }

    /**
     * State reaches listeners through LocalBroadcastManager, not the listener list; the enum
     * travels as a Serializable extra.
     */
    public void notifyListeners() {
        Intent updatedServerStateData = new Intent("RacingServerProcessor");
        updatedServerStateData.putExtra("ServerState", serverState);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(updatedServerStateData);
    }

    private Thread t;

    /**
     * Uses the host and port from the config's virtualEyeConnection map when that map exists,
     * otherwise built-in defaults. A non-numeric configured port throws NumberFormatException
     * before any thread starts.
     */
    public void connect() {
        String host = "203.0.113.61";
        Integer port = 4001;
        if(ConfigDataSingleton.getInstance().virtualEyeConnection != null) {
            host = ConfigDataSingleton.getInstance().virtualEyeConnection.get("host");
            String configPort = ConfigDataSingleton.getInstance().virtualEyeConnection.get("port");
            port = Integer.parseInt(configPort);
        }
        Log.i("Host", host);
        Log.i("Port", port.toString());
        connect(host, port);
    }

    private void connect(final String host, final Integer port) {

        // Kept in t so stopPolling can interrupt it. A failed connect only sets connected to false
        // and returns, leaving serverState unchanged.
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection = new Socket(host, port);
                    connection.setKeepAlive(true);
                    connected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    connected = false;
                    return;
                }
                InputStream in = null;

                try {
                    byte[] buffer = new byte[VERACEDATA_MAX_PACKET_SIZE];
                    in = connection.getInputStream();
                    int readSize = in.read(buffer, 0, VERACEDATA_MAX_PACKET_SIZE);
                    int outOffset = 0;
                    while (readSize != -1) {
                        // readEnd counts the carried-over bytes plus the newly read ones;
                        // nextPacketPtr marks where the current unframed packet begins.
                        int readEnd = outOffset + readSize;
                        int readPtr = 0;
                        int nextPacketPtr = 0;
                        // Split the buffered bytes into packets terminated by the end sequence
                        while (readPtr < readEnd) {
                            while (readPtr < readEnd && buffer[readPtr] != packetEndSequence[0]) {
                                readPtr++;
                            }

                            // If the end sequence's first byte is the last byte read, no packet is
                            // framed. That byte stays in the carried-over tail and is matched
                            // after the next read.
                            if (readPtr < readEnd) {
                                readPtr++;
                                if (readPtr < readEnd) {
                                    if (buffer[readPtr] == packetEndSequence[1]) {
                                        readPtr++;
                                        int packetLen = readPtr - nextPacketPtr;
                                        byte[] packetData = new byte[packetLen];
                                        System.arraycopy(buffer, nextPacketPtr, packetData, 0, packetLen);
                                        processPacket(packetData);
                                        nextPacketPtr = readPtr;
                                    } else if (buffer[readPtr] == packetEndSequence[0]) {
                                        readPtr++;
                                    }
                                }
                            }
                        }

                        // Keep the incomplete trailing packet at the start of the buffer. A full
                        // buffer with no end sequence holds no packet that could fit, so it is dropped.
                        outOffset = Math.max(readEnd - nextPacketPtr, 0);
                        if (outOffset == VERACEDATA_MAX_PACKET_SIZE)
                            outOffset = 0;
                        // Example: with 100 bytes buffered and the last packet ending at 70, 30
                        // bytes move to the front and the next read fills from offset 30.
                        System.arraycopy(buffer, nextPacketPtr, buffer, 0, outOffset);
                        readSize = in.read(buffer, outOffset, (VERACEDATA_MAX_PACKET_SIZE - outOffset));
                        // Checked only after a read returns, so an interrupt takes effect then.
                        if (t.isInterrupted())
                            return;
                    }
                    // The server closed the connection.
                    stopPolling();
                    setServerState(VERacingServerState.VERacingServerStateNotConnected);
                    connected = false;
                } catch (SocketException e) {
                    // SocketException is a subclass of IOException, so it must be caught first.
                    Log.i("AC", e.getMessage());
                    stopPolling();
                    setServerState(VERacingServerState.VERacingServerStateError);
                    connected = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    stopPolling();
                    setServerState(VERacingServerState.VERacingServerStateError);
                    connected = false;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.i("AC", e.getMessage());
                    stopPolling();
                    setServerState(VERacingServerState.VERacingServerStateNotConnected);
                    connected = false;
                } catch (NullPointerException e) {
                    setServerState(VERacingServerState.VERacingServerStateNotConnected);
                    stopPolling();
                    connected = false;
                }
            }
        });

        t.start();
    }

    /**
     * Every framed packet ends with the two-byte end sequence, so it holds at least two bytes and
     * the header copy stays in range. Heartbeats only update state and return. Boat packets update
     * state and are then forwarded like every other packet.
     */
    void processPacket(byte[] packet) {
        byte[] pktHeader = new byte[gServerHeartBeatPacketHeader.length];
        System.arraycopy(packet, 0, pktHeader, 0, gServerHeartBeatPacketHeader.length);

        if(Arrays.equals(pktHeader, this.serverHeartBeatHeader)) {
            this.reportPacketState(VERacingServerState.VERacingServerStateConnectedLive);
            return;
        }

        if(Arrays.equals(pktHeader, this.warpBoxHeartBeatHeader)) {
            this.reportPacketState(VERacingServerState.VERacingServerStateConnectedWarpBox);
            return;
        }

        if(Arrays.equals(pktHeader, this.boatDataHeader) || Arrays.equals(pktHeader, this.boatV2DataHeader)) {
            this.reportPacketState(VERacingServerState.VERacingServerStateLiveDataAvailable);
        }

        if(this.mRaceDataDelegate != null)
            this.mRaceDataDelegate.racingServerLivePacket(packet);
    }

    /**
     * A report ranked at or above the current state applies at once. Lower reports are only
     * counted; after more than VEPACKETWAIT_COUNT in a row, the state becomes the highest rank in
     * the ring, which is full by then. For example, at LiveDataAvailable, 21 server heartbeats in
     * a row fill the ring with ConnectedLive, and the state drops to ConnectedLive.
     */
    void reportPacketState(VERacingServerState ps) {
        this.lastStateReports[this.writePos] = ps;
        this.writePos = (this.writePos + 1) % this.packetWaitCount;

        if(this.serverState.ordinal() <= ps.ordinal()) {
            this.setServerState(ps);
            lowerStateCount = 0;
            return;
        }
        else {
            lowerStateCount++;
        }

        if(lowerStateCount > this.packetWaitCount) {
            VERacingServerState highestState = VERacingServerState.VERacingServerStateNotConnected;
            for(int i=0;i<this.packetWaitCount;i++) {
                if(highestState.ordinal() < this.lastStateReports[i].ordinal()) {
                    highestState = this.lastStateReports[i];
                }
            }
            this.setServerState(highestState);
            lowerStateCount = 0;
        }
    }

    public interface VERacingServerDelegate {
        void racingServerLivePacket(byte[] packet);
    }
}
