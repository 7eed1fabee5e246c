/*
 * Runs a race leaderboard screen fed by race packets from a live server or from a replayed file.
 * Parser callbacks hop onto the UI thread and fold each packet into two concurrent maps, one keyed
 * by race ID and one by boat ID. A fixed-rate Timer then moves a display clock to just behind the
 * newest packet time. On each tick it interpolates every boat's speed and gap for that clock,
 * rebuilds the list for the race being shown and re-sorts it. A local broadcast of the server
 * state decides whether live data or a replay feeds the maps, and each switch between the two
 * wipes all race state. The screen also drives a countdown or mark-rounding clock, previous/next
 * race buttons, boat selection shared with the OpenGL view, and a channel-to-URL lookup for the
 * list's audio buttons.
 */
package com.tp52.superseries.leaderboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tp52.superseries.BaseActivity;
import com.tp52.superseries.R;
import com.tp52.superseries.data.URLAPIProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listener for the OpenGL view, the replay processor, the packet parser, the live server and URL
 * API loads, so every data path ends in this one activity and the state it holds.
 */
public class LeaderboardActivity extends BaseActivity implements LeaderboardDelegate,
        VERacingRelayProcessor.VERacingReplayDelegate, VERacingDataParser.VERacingDataDelegate, VERacingServerProcessor.VERacingServerDelegate, URLAPIProcessor.URLAPIProcessorListener {

    private static final String TAG = "LeaderboardActivity";

    /**
     * Config file location that loadConfig fetches; leaderboardAudioPacket also passes it to its
     * fallback config processor.
     */
    static final String VE_CONFIGFILE_URL = "http://racing.example/mobile/mobileconfig_dev.xml";
    private Context mContext;
    private Boolean isActive;

    private VERacingRelayProcessor mReplayProcessor;
    private VERacingServerProcessor mLiveServer;
    /**
     * Built when the activity is constructed, with this activity as its delegate, so the boatData,
     * courseInfoData and other callbacks below receive what it decodes from live packets.
     */
    private VERacingDataParser mLiveParser = new VERacingDataParser(this);
    /**
     * Last state seen by the broadcast receiver. It starts null, which liveServerRunning treats as
     * not running, so the first broadcast with a live state counts as a change.
     */
    private VERacingServerProcessor.VERacingServerState mLastReportedState;
    private ProgressDialog progress; // shown while waiting for the live feed
    private OpenGLView openGLView_;
    public ArrayList<Integer> boatPlacings;
    /**
     * Row views, not boats: changeLeaderboard keeps these so it can clear the old row's
     * background, while mSelectedBoatId holds the selected boat itself.
     */
    public View currentSelected;
    public View prevSelected;

    private View leaderboardView;
    private TextView tvHeartbeatMessage;

    private TextView tvTitle1;
    private TextView tvTitle2;

    /**
     * Seconds of lag kept behind the newest packet time. The refresh loop holds the display clock
     * between 2 and 4 seconds behind mMaxTimeRaceTimeSecs, and a restart puts it 4 seconds behind.
     */
    private int VE_SIMULATION_T_PERIOD = 2;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * always sees the same instance.
     */
    private ArrayList<VEBoatRaceData> mListObjects;
    /**
     * Races by race ID and boats by boat ID, with each boat's raceID linking it to one race. Being
     * concurrent maps, their values() can be iterated while entries are added or removed, without
     * a ConcurrentModificationException.
     */
    private ConcurrentHashMap<Integer, VERaceData> mRaceObjects;
    private ConcurrentHashMap<Integer, VEBoatRaceData> mBoatObjects;

    /**
     * Fixed-rate timer that drives refreshDisplayLoop. It is recreated whenever the display clock
     * has caught up with packet time, and cancelled in onDestroy.
     */
    private Timer mRefreshDisplayTimer;

    private MatchInfoDataProcessor mMatchInfoProcessor;

    private MediaPlayer audioPlayer;

    private String mAudioStringURLPrefix;
    /**
     * Channel ID of the commentary stream. bindAudioStream accepts it alongside boat IDs.
     */
    private final int VE_AUDIOSTERAM_COMMENTARYID = 255;
    private int mCurrentPlayingChannelId;
    private HashMap<Integer, String> mAudioUrlLookupById;

    /**
     * Time of the newest boat packet. It is overwritten by every boat packet rather than kept as a
     * maximum.
     */
    private double mMaxTimeRaceTimeSecs;
    /**
     * Display clock in race seconds. resetRaceStateData sets it to Float.MAX_VALUE, so the next
     * boat packet always restarts the clock and the timer.
     */
    private double mCurrentRaceTimeSecs;
    private double secs_since_placings_refresh;

    /**
     * Column toggles copied onto every listed boat by updateLeaderboardValues, so a button press
     * shows on the next refresh tick.
     */
    private boolean mShowingSpeedNotLeg;
    private boolean mShowingDistanceNotDelta;
    private int mSelectedBoatId;

    /**
     * Race whose boats are listed. Null means no race is shown, and checkRaceID and
     * leaderboardBoatPacket then take the next race they touch as the displayed one.
     */
    private VERaceData mDisplayedRaceData;

    private ListView leaderboardList;
    private LeaderboardListAdapter leaderboardAdapter;

    private TextView clockLabel;
    private LinearLayout clockLayout;
    private ImageButton btnPrevious;
    private ImageButton btnNext;
    private ImageButton btnCommentary;
    private Button btnSpeed, btnDist;

    private ProgressBar audioSpinner;

    private SimpleDateFormat mClockFormatter;
    private SimpleDateFormat mDateFormatter;

    /**
     * lvClockVisible records whether updateClockViews last chose to show the clock. viewLoaded
     * stays false until onResume, and until then the UI work in updateClockViews, updateRaceTitle
     * and setDisplayedRace is skipped.
     */
    Boolean lvClockVisible;
    Boolean viewLoaded;

    /**
     * Highlights row v and scrolls the list to position, or clears the highlight when position is
     * -1. Example: tap row A and then row B; currentSelected becomes B, prevSelected still holds A
     * so A's background is cleared, then prevSelected becomes B and B is painted with the accent
     * colour.
     */
    void changeLeaderboard(View v, int position)
    {
        // A position of -1 comes from a second tap on the highlighted row or from deselecting boat
        // -1. It only acts when a row is highlighted, and both references are dropped afterwards.
        if (position == -1 && currentSelected != null)
        {
            Log.e("LEADERBOARD", "Clearing current");
            currentSelected.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));

            if (prevSelected != null)
            {
                Log.e("LEADERBOARD", "Clearing prev");
                currentSelected.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }

            currentSelected = null;
            prevSelected = null;

            return;
        }

        if (currentSelected != v)
        {
            currentSelected = v;

            if (prevSelected != null && prevSelected != currentSelected)
            {
                Log.e("LEADERBOARD", "Clearing previous");
                prevSelected.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }

            // After any change prevSelected equals currentSelected, so it holds the row to clear
            // on the next change.
            prevSelected = currentSelected;
            leaderboardList.smoothScrollToPosition(position);
            Log.e("LEADERBOARD", "Clearing selected, index: " + position);
        }

        if (currentSelected != null)
            currentSelected.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
    }

    /**
     * Binds views and wires listeners. It must run after setContentView, and before anything
     * touches the list, the buttons or audioSpinner; setAudioSpooling below already uses the
     * spinner.
     */
    private void initViews()
    {
        clockLabel = (TextView) findViewById(R.id.tvLvClockText);
        btnPrevious = (ImageButton) findViewById(R.id.btnLeaderboardPrevious);
        btnNext = (ImageButton) findViewById(R.id.btnLeaderboardNext);
        btnSpeed = (Button) findViewById(R.id.btnSpeedLeg);
        btnDist = (Button) findViewById(R.id.btnDist);
        btnCommentary = (ImageButton) findViewById(R.id.btnCommentary);
        clockLayout = (LinearLayout) findViewById(R.id.lvClockLayout);

        audioSpinner = (ProgressBar) findViewById(R.id.ivAudioSpinner);

        tvTitle1 = (TextView) findViewById(R.id.tvRaceName);
        tvTitle1.setText("");

        openGLView_ = (OpenGLView) findViewById(R.id.openGLView);
        openGLView_.setDelegate(this);

        tvHeartbeatMessage = (TextView) findViewById(R.id.tvHeartbeatMessage);

        leaderboardView = findViewById(R.id.leaderboardView);
        leaderboardList = (ListView) findViewById(R.id.leaderboardList);

        final ImageView expandButton = (ImageView) findViewById(R.id.imageButton);
        expandButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.expand_button_style));
        expandButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the button's selected state. Selected hides the 3D view and the clock.
                // Unselected shows the 3D view again but restores the clock only if
                // updateClockViews last decided it should be visible.
                boolean selected = !v.isSelected();

                v.setSelected(selected);

                if (v.isSelected())
                {
                    openGLView_.setVisibility(View.GONE);
                    clockLabel.setVisibility(View.GONE);
                    clockLayout.setVisibility(View.GONE);
                }
                else
                {
                    openGLView_.setVisibility(View.VISIBLE);

                    if (lvClockVisible)
                    {
                        clockLabel.setVisibility(View.VISIBLE);
                        clockLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // On tablets the 3D view and its expand toggle are hidden.
        if (getResources().getBoolean(R.bool.isTablet))
        {
            openGLView_.setVisibility(View.GONE);
            expandButton.setVisibility(View.GONE);
        }

        leaderboardList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("LEADERBOARD", "Scroll State Changed to: " + scrollState);

                // isScrolling is set by any scroll callback and cleared only once the list settles
                // idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    isScrolling = false;
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isScrolling = true;
            }
        });

        leaderboardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When present, the row tag is the boat ID as text. The boat sent to the 3D view
                // is instead read from the adapter item at the tapped position.
                Integer boatID = -1;

                if (view.getTag() != null)
                {
                    boatID = Integer.valueOf(view.getTag().toString());
                    leaderboardAdapter.getAudioStreamUrl(Integer.parseInt(view.getTag().toString()));
                }

                VEBoatRaceData data = (VEBoatRaceData) parent.getAdapter().getItem(position);

                openGLView_.selectBoat(data.boatID, true);

                // A second tap on the highlighted row clears the highlight; a tap on any other row
                // highlights it and scrolls to it.
                if (currentSelected == view)
                    changeLeaderboard(currentSelected, -1);
                else
                    changeLeaderboard(view, position);

            }
        });

        // Created once here and released in onDestroy.
        audioPlayer = new MediaPlayer();
        setAudioSpooling(false);

        // Defaults: speed and distance columns, and no selected boat (-1).
        mShowingSpeedNotLeg = true;
        mShowingDistanceNotDelta = true;
        mSelectedBoatId = -1;

        btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag and the label change here. The values switch on the next refresh
                // tick.
                mShowingSpeedNotLeg = !mShowingSpeedNotLeg;
                String title = mShowingSpeedNotLeg ? "Speed" : "Leg";
                btnSpeed.setText(title);
            }
        });

        btnDist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowingDistanceNotDelta = !mShowingDistanceNotDelta;
                String title = mShowingDistanceNotDelta ? "Dist." : "Delta";
                btnDist.setText(title);
            }
        });

        setupNextPreviousButtons();
    }

    /**
     * Keeps the audioSpooling flag and the spinner in step: visible while spooling, invisible
     * otherwise.
     */
    private void setAudioSpooling(Boolean spooling)
    {
        audioSpooling = spooling;

        audioSpinner.setVisibility(audioSpooling ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The order matters. The progress dialog and views come first, then the maps and adapter, and
     * the state receiver is registered here, before onResume's delayed setLiveRacingServer sends
     * the current server state by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        isActive = true;
        setContentView(R.layout.activity_leaderboard);

        super.callBaseFunctions();

        NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        // setOnApplyWindowInsetsListener exists from API level 20 (KITKAT_WATCH). The listener
        // returns the insets unchanged.
        if (null != nav_view && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nav_view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    return windowInsets;
                }
            });
        }
        nav_view.setNavigationItemSelectedListener(this);
        nav_view.setCheckedItem(R.id.leaderboard_section);

        viewLoaded = false;

        String replayFileUrl = "";
        if (ConfigDataSingleton.getInstance().liveResultsConfig != null)
            replayFileUrl = ConfigDataSingleton.getInstance().liveResultsConfig.get("replayfileurl");
        String title = "Please Wait";
        String message = "Retrieving live feed...";

        // Indeterminate dialog. It is dismissed when a live state arrives, when a replay starts
        // playing, or in onDestroy.
        progress = ProgressDialog.show(LeaderboardActivity.this, title, message, true);

        initViews();

        // init the leaderboard data
        mRaceObjects = new ConcurrentHashMap<Integer, VERaceData>();
        mBoatObjects = new ConcurrentHashMap<Integer, VEBoatRaceData>();

        // Starts as an empty copy of the empty boat map. It is filled later by
        // updateLeaderboardValues.
        mListObjects = new ArrayList<VEBoatRaceData>(mBoatObjects.values());

        leaderboardAdapter = new LeaderboardListAdapter(getApplicationContext(), R.layout.list_item_leaderboard, mListObjects);
        leaderboardList.setAdapter(leaderboardAdapter);

        // initialise commentary channel
        mCurrentPlayingChannelId = VERacingDataParser.VE_AUDIOCHANNEL_UNASSIGNED_ID;

        // setup date formatters
        mClockFormatter = new SimpleDateFormat("mm:ss");
        // GMT keeps the formatter from adding a local offset, so a Date built from elapsed
        // milliseconds prints as a duration. Example: 125 seconds becomes Date(125000) and formats
        // as "02:05".
        mClockFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        // setup audio channel lookup
        mAudioUrlLookupById = new HashMap<Integer, String>();

        // Listen for server state changes
        IntentFilter intentFilter = new IntentFilter("RacingServerProcessor");
        LocalBroadcastManager.getInstance(this).registerReceiver(mServerStateReceiver, intentFilter);

        // Posting defers loadMatchInfo until after onCreate returns, on the main thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadMatchInfo();
            }
        });

        // bind the commentary audio stream
        if (ConfigDataSingleton.getInstance().liveStreams != null)
        {
            mAudioStringURLPrefix = ConfigDataSingleton.getInstance().liveStreams.get("urlprefix");
            bindAudioStream(0, VE_AUDIOSTERAM_COMMENTARYID);
        }

        // connect audio buttons to audio channel lookup
        leaderboardAdapter.audioUrls = mAudioUrlLookupById;

        lvClockVisible = false;
        // viewLoaded is still false at this point, so updateClockViews returns before changing any
        // view.
        updateClockViews(false, true);

        // Landscape fills the parent; portrait uses a fixed 646dp on tablets and 256dp on phones.
        // onConfigurationChanged repeats this logic, so the two blocks must stay in step.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)openGLView_.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            openGLView_.setLayoutParams(layoutParams);
         }
        else
        {
            if (getResources().getBoolean(R.bool.isTablet))
            {
                layoutParams.height = (int)dpToPixel(646); //606 + 40
                openGLView_.setLayoutParams(layoutParams);
            }
            else
            {
                layoutParams.height = (int)dpToPixel(256); //216 + 40
                openGLView_.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display density. Example: 256dp at
     * density 2.0 gives 512px, and callers cast the result to int, which truncates.
     */
    public float dpToPixel(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Android calls this only for configuration changes the activity is declared to handle itself.
     * It re-applies the same height rules as onCreate for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)openGLView_.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            openGLView_.setLayoutParams(layoutParams);
        }
        else
        {
            if (getResources().getBoolean(R.bool.isTablet))
            {
                layoutParams.height = (int)dpToPixel(646); //606 + 40
                openGLView_.setLayoutParams(layoutParams);
            }
            else
            {
                layoutParams.height = (int)dpToPixel(256); //216 + 40
                openGLView_.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (openGLView_ != null)
            openGLView_.onResume();

        // The 50 ms delay runs the attach after onResume returns. If loadConfig has not yet
        // created the server, nothing is attached and no state broadcast is sent from this path.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if ( RacingServerProcessorSingleton.getInstance().racingServerProcessor!= null)
                    setLiveRacingServer(RacingServerProcessorSingleton.getInstance().racingServerProcessor);

            }
        };
        new Handler().postDelayed(r, 50);

        viewLoaded = true;
        isActive = true;
        // Re-sorts whatever the list holds and re-applies the boat selection.
        updateLeaderboardPlacings();
    }

    @Override
    public void onPause()
    {
        if (openGLView_ != null)
            openGLView_.onPause();

        // isActive is cleared before super.onPause, mirroring onResume, where it is set after
        // super.onResume.
        isActive = false;

        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("AC", "Low memory warning");
    }

    /**
     * Detaching the delegate stops live packets from reaching a stopped activity. The receiver
     * stays registered, so the next state broadcast, for example from onResume's attach, sets the
     * delegate again.
     */
    @Override
    protected void onStop()
    {
        isActive = false;

        if (mLiveServer != null) {
            mLiveServer.setRaceDataDelegate(null);
        }
        super.onStop();
    }

    /**
     * Undoes what onCreate set up: the receiver, the dialog, the timer, the replay and the media
     * player.
     */
    @Override
    protected void onDestroy() {
        // Removes server state inspector
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServerStateReceiver);
        // Removes any PROGRESS DIALOGUE
        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
        // Ends the refresh and replay timers, whose threads would otherwise keep running and hold
        // this activity.
        if (mRefreshDisplayTimer != null)
        {
            mRefreshDisplayTimer.cancel();
            mRefreshDisplayTimer = null;
        }
        if (mReplayProcessor != null)
        {
            mReplayProcessor.stopReplayData();
        }
        audioPlayer.release();
        super.onDestroy();
    }
    
    /**  --------------------------------------------------------------------------
    ### Live Server Data Management
     */

    private BroadcastReceiver mServerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("AC", "State changed");
            // The intent must carry a "ServerState" extra holding a VERacingServerState; a null
            // state counts as not running.
            VERacingServerProcessor.VERacingServerState newState = (VERacingServerProcessor.VERacingServerState) intent.getExtras().get("ServerState");
            // Race data is cleared only when the running/not-running status flips. Example: a null
            // previous state followed by a live state gives false versus true, so the board is
            // hidden and all races and boats are dropped.
            if (liveServerRunning(mLastReportedState) != liveServerRunning(newState)) {
                displayLeaderboard(false);
                resetRaceStateData();
            }
            if (mLiveServer != null && liveServerRunning(newState) == true) {
                // run the leaderboard with live data
                mLiveServer.setRaceDataDelegate(LeaderboardActivity.this);
                if (progress.isShowing()) progress.dismiss();
                if (mReplayProcessor!=null)
                {
                    mReplayProcessor.stopReplayData();
                    mReplayProcessor=null;
                }
            } else {
                // load a replay
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The alert is shown for every non-live broadcast, even when a replay is
                        // already running.
                        showAlert();
                    }
                });

                if (mLiveServer != null) {
                    mLiveServer.setRaceDataDelegate(null);
                }
                // run the leaderboard with replay data
                if(mReplayProcessor==null)
                {
                    mReplayProcessor = new VERacingRelayProcessor(LeaderboardActivity.this,LeaderboardActivity.this,mContext);
                    String replayUrlString = "http://racing.example/mobiledev/finalRace.bin";

                    if (ConfigDataSingleton.getInstance().liveResultsConfig!= null)
                        replayUrlString = ConfigDataSingleton.getInstance().liveResultsConfig.get("replayfileurl");

                    mReplayProcessor.startReplayingData(replayUrlString);
                }
            }

            mLastReportedState = newState;
        }
    };

    /**
     * Exactly two states count as live: connected, and live data available. Null and every other
     * state count as not running.
     */
    private boolean liveServerRunning(VERacingServerProcessor.VERacingServerState serverState) {
        return serverState == VERacingServerProcessor.VERacingServerState.VERacingServerStateConnectedWarpBox ||
                serverState == VERacingServerProcessor.VERacingServerState.VERacingServerStateLiveDataAvailable;
    }

    /**
     * Null clears all race data, shows the heartbeat message, records not-connected as the last
     * state and drops the replay reference. A non-null server is handed to attachLiveServer.
     */
    public void setLiveRacingServer(VERacingServerProcessor liveServer)
    {
        mLiveServer = liveServer;
        if (mLiveServer == null)
        {
            mLastReportedState = VERacingServerProcessor.VERacingServerState.VERacingServerStateNotConnected;
            resetRaceStateData();
            displayLeaderboard(false);
            if (mReplayProcessor !=null)
            {
                mReplayProcessor = null;
            }
            return;
        }
        attachLiveServer();
    }

    /**
     * Marks the server as attached and clears race state, then broadcasts the server's current
     * state. The receiver therefore decides between live and replay at once instead of waiting for
     * the next state change.
     */
    void attachLiveServer() {
        if (!mLiveServer.hasLeaderboardAttached) {
            mLiveServer.hasLeaderboardAttached = true;
        }
        // start realtime leaderboard processing
        resetRaceStateData();

        // send an update, so we get connected immediately
        Intent stateChangeIntent = new Intent("RacingServerProcessor");
        stateChangeIntent.putExtra("ServerState", mLiveServer.serverState);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(stateChangeIntent);
    }

    // Called when the main screen is created: loads the VirtualEye config into ConfigDataSingleton
    // and, once per process, keeps a connected live race server in RacingServerProcessorSingleton.
    public static void loadConfig(final Context context)
    {
        // The server is built only in the finished callback, so a failed config load leaves the
        // singleton empty. It is built with the application context rather than the context passed
        // in.
        new ConfigDataProcessor(new URLAPIProcessor.URLAPIProcessorListener() {
            @Override
            public void apiProcesserFinished(URLAPIProcessor processor, String data) {
                ConfigDataSingleton.getInstance().refreshWithConfigData((ConfigDataProcessor) processor);
                if (RacingServerProcessorSingleton.getInstance().racingServerProcessor == null) {
                    RacingServerProcessorSingleton.getInstance().racingServerProcessor = new VERacingServerProcessor(context.getApplicationContext());
                    RacingServerProcessorSingleton.getInstance().racingServerProcessor.connect();
                }
            }

            @Override
            public void apiProcesserError(URLAPIProcessor processor, String error) {

            }
        }, VE_CONFIGFILE_URL, "android", true, context);
    }

    /**
     * Loads the match info file named in the live results config, passing this activity along.
     * apiProcesserFinished then refreshes the title, and updateRaceTitle looks race names up in
     * this processor.
     */
    void loadMatchInfo() {
         if (ConfigDataSingleton.getInstance().liveResultsConfig!=null)
         {
             mMatchInfoProcessor = new MatchInfoDataProcessor(LeaderboardActivity.this,ConfigDataSingleton.getInstance().liveResultsConfig.get("matchinfofile"));
             mMatchInfoProcessor.loadData();
         }

    }

    /**
     * Only the playing state matters: it dismisses the waiting dialog, unless the activity is
     * finishing.
     */
    @Override
    public void racingReplayStateChanged(VERacingRelayProcessor.VERacingReplayState state)
    {
        if (state != null)
        {
            if (state == VERacingRelayProcessor.VERacingReplayState.VERacingReplayPlaying)
            {
                if(isFinishing()){
                    return;
                }
                if (progress != null)
                {
                    if (progress.isShowing()) progress.dismiss();
                }
            }
        }
    }

    /**
     * Passes the downloaded replay file's path to the 3D view so it replays the same data.
     */
    @Override
    public void racingReplayStart(String replayFilePath)
    {
        if (openGLView_ != null)
            openGLView_.startReplay(replayFilePath);
    }

    /**
     * Checks isFinishing before building the dialog and again just before showing it, so no dialog
     * is shown for an activity that is going away.
     */
    private void showAlert()
    {
        Activity activity = this;
        while (activity.getParent() != null)
        {
            activity = activity.getParent();
        }
        if(isFinishing()){
            return;
        }
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(LeaderboardActivity.this);
        String message = "When the LIVE LEADERBOARD icon is colored yellow or green in the main menu, "+
                " you can return to this mode to experience live racing coverage, as it happens on the water.\n\n"+
                "Right now there is no live coverage available, so here is a replay of a previous event.";


        alertDialogBuilder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if(!isFinishing()){
            alertDialog.show();
        }
    }

    ////-------------------------------------------------------
    //#pragma mark VERacingDataProcesserDelegate
    ////-------------------------------------------------------

    @Override
    public void leaderboardBoatPacket(int boatID, int raceID, float raceTimeSecs, float x, float y, int speedCmPerSec, int distanceMetersThousandths)
    {
        mMaxTimeRaceTimeSecs = raceTimeSecs;
        checkRaceID(raceID);
        VEBoatRaceData boatData = mBoatObjects.get(boatID); //mBoatObjects is the dictionaryStore
        if(boatData == null)
        {
            boatData = new VEBoatRaceData(boatID);
            mBoatObjects.put(boatID, boatData);
            displayLeaderboard(true);
        }
        else if (boatData.raceID != raceID)
        {
            // the boat moved to another race: purge the old race and skip this packet
            purgeRace(boatData.raceID);
            if(mDisplayedRaceData == null)
            {
                VERaceData raceData = mRaceObjects.get(raceID);
                setDisplayedRace(raceData);
            }
            return;
        }
        boatData.xPos = x;
        boatData.yPos = y;
        boatData.raceID = raceID;
        // Speed arrives in centimetres per second and is stored in knots, as a sample at the
        // packet's race time for later interpolation.
        boatData.speedCerp.addSample(speedCmPerSec * LeaderboardUtility.CMPERSEC_TO_KNOTS, raceTimeSecs); //convert from cm/s to kt
        // The distance arrives in thousandths of a metre. Example: 12345 is stored as 12.345
        // metres.
        boatData.distanceToLeaderCerp.addSample(distanceMetersThousandths / 1000.0f, raceTimeSecs);
        // display time has caught up with the newest data: step it back and restart the refresh timer
        if(mCurrentRaceTimeSecs >= mMaxTimeRaceTimeSecs)
        {
            // This runs after a reset, when the clock is Float.MAX_VALUE, or whenever the clock
            // has caught up with the data. Example: for a packet at 600 s the clock restarts at
            // 596 s and a fresh timer starts ticking at once.
            mCurrentRaceTimeSecs = mMaxTimeRaceTimeSecs - (2 * VE_SIMULATION_T_PERIOD);

            if ( mRefreshDisplayTimer !=null)
            {
                mRefreshDisplayTimer.cancel();
                mRefreshDisplayTimer.purge();
                mRefreshDisplayTimer = null;
            }
            mRefreshDisplayTimer = new Timer();
            mRefreshDisplayTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    refreshDisplayLoop();
                }

            }, 0, LeaderboardUtility.VE_REFRESH_VIEW_UPDATEFREQ_ANDROID);

        }
    }

    /**
     * Penalties for unknown boats are dropped; a penalty packet never creates a boat.
     */
    @Override
    public void leaderboardPenaltyPacket(int boatID, int numberOfPenalties)
    {
        VEBoatRaceData boatData = mBoatObjects.get(boatID);
        if(boatData!=null)
        {
            boatData.numberOfPenalties = numberOfPenalties;
        }
    }

    /**
     * Creates the race if it is new, then stores its start time, truncated to whole seconds, and
     * its leg count.
     */
    @Override
    public void leaderboardCourseInfoPacket(int raceID, float scheduledStartTimeSecs, int numberOfLegs)
    {
        checkRaceID(raceID);
        VERaceData raceData = mRaceObjects.get(raceID);
        // An end of flight race (number 999) is not stored, so there is nothing to update.
        if (raceData != null)
        {
            raceData.setRaceStartTime((long)scheduledStartTimeSecs);
            raceData.numberOfLegs = numberOfLegs;
        }
        purgeOldRaces();  //purge all race data more than 120 seconds old.
    }

    /**
     * Rounding times for unknown boats are dropped. Known boats store the time against the mark
     * index, and getCurrentLeg later reads it back.
     */
    @Override
    public void leaderboardRoundingMarkPacket(int boatID, int markIndex, float timeSecs)
    {
        VEBoatRaceData boatData = mBoatObjects.get(boatID);
        if(boatData!=null)
        {
            boatData.addRoundingTime(markIndex,timeSecs);
        }
    }

    /**
     * Rebinds audio buttons to the announced channel IDs, but only when a stream URL prefix is
     * configured. The lookup is cleared first, so channels that are no longer announced disappear,
     * and that includes the commentary binding made in onCreate.
     */
    @Override
    public void leaderboardAudioPacket(int numberOfChannels, int[] channelIDs)
    {
        ConfigDataProcessor configDataProcessor;
        if (ConfigDataSingleton.getInstance() == null)
        {
            //ConfigDataSingleton should already be initialised at this point. If not do so
            configDataProcessor = new ConfigDataProcessor(null,VE_CONFIGFILE_URL,"android",false,mContext);
            configDataProcessor.reInitFromCache();
        }
        if (mAudioStringURLPrefix !=null)
        {
            if (mAudioUrlLookupById != null)
            {
                mAudioUrlLookupById.clear();
            }
            Boolean needToSwitch = false;
            if (mCurrentPlayingChannelId != VERacingDataParser.VE_AUDIOCHANNEL_UNASSIGNED_ID)
            {
                needToSwitch = true;
            }
            // The count is capped at VE_MAX_AUDIO_CHANNELS, and channelIDs must hold at least that
            // many entries. Example: channels [3, 255] map boat 3 to the prefix plus "0" and
            // commentary to the prefix plus "1".
            for (int channelIndex=0; channelIndex < Math.min(numberOfChannels,VERacingDataParser.VE_MAX_AUDIO_CHANNELS); channelIndex++)
            {
                bindAudioStream(channelIndex,channelIDs[channelIndex]);
                int channelId = channelIDs[channelIndex];
                if(channelId == mCurrentPlayingChannelId)
                {
                    needToSwitch = false;
                }
            }
            leaderboardAdapter.audioUrls = mAudioUrlLookupById;
        }
    }

    /**
     * Called when a boat is picked in the 3D view, so the list highlight follows the 3D selection.
     */
    @Override
    public void leaderboardBoatSelected(int boatID)
    {
        updateLeaderboardSelection(boatID);
    }

    @Override
    public void racingServerLivePacket(byte[] liveDataPkt)
    {
        // Each raw live packet goes to both the 3D view and the parser, which calls back into the
        // handlers below.
        if (openGLView_!= null)
            openGLView_.processLivePacket(liveDataPkt);
        mLiveParser.parseData(liveDataPkt);
    }


//------ data processor delegate ends here

///  --------------------------------------------------------------------------
/// #pragma mark AudioStream
///  --------------------------------------------------------------------------

    void bindAudioStream(int buttonIndex, long channelId)
    {
        // The stream URL is the prefix followed by the button index, not the channel ID. Only boat
        // IDs below the VE_NUM_BOATIDS ordinal and the commentary ID are stored. The unassigned ID
        // is skipped without a log, and any other ID is logged and skipped.
        final String audioStream = String.format("%s%d", mAudioStringURLPrefix,buttonIndex);
        if( (channelId <  TeamBoatConstants.BoatType.VE_NUM_BOATIDS.ordinal()) || (channelId == VE_AUDIOSTERAM_COMMENTARYID))
        {
            mAudioUrlLookupById.put((int) channelId, audioStream);
        }
        else if(channelId != VERacingDataParser.VE_AUDIOCHANNEL_UNASSIGNED_ID)
        {
            Log.e("AC","Unrecognised audio id. Skipping");
        }
    }

    Boolean audioSpooling;
///  --------------------------------------------------------------------------
/// #pragma mark Helper methods
///  --------------------------------------------------------------------------

    void checkRaceID(int raceID)
    {
        VERaceData raceData = mRaceObjects.get(raceID);
        if(raceData==null)
        {
            raceData= new VERaceData();
            raceData.raceID = raceID;
            raceData.raceType = LeaderboardUtility.VE_RACETYPE_FROM_RID(raceID);
            raceData.raceNum = LeaderboardUtility.VE_RACENUM_FROM_RID(raceID);
            raceData.flightNum = LeaderboardUtility.VE_RACEFLIGHT_FROM_RID(raceID);

            // When either the shown race or the new race has type 0, all state is wiped before the
            // new race is stored.
            if (mDisplayedRaceData != null && (mDisplayedRaceData.raceType == 0 || raceData.raceType == 0))
            {
                resetRaceStateData();
            }

            // Number 999 marks the end of a flight. Every race of that flight is purged, and the
            // 999 race itself is never stored.
            if(raceData.raceNum == 999)
            {
                // end of flight packet: purge all races for this flight
                purgeAllRacesForFlight(raceData.flightNum);
                return;
            }

            mRaceObjects.put(raceID, raceData);

            //ensure we have a valid displayed race object
            if(mDisplayedRaceData == null)
            {
                setDisplayedRace(raceData);
            }
            else
            {
                // A new race while another is shown may now need the previous/next buttons.
                updateRaceSwitchButtons();
            }
        }
        else
        {
            // The last-updated time comes from the newest boat packet time, which purgeOldRaces
            // compares against. Races whose last-updated time is negative are never purged by age.
            raceData.lastUpdatedTime = (float)mMaxTimeRaceTimeSecs;
            // the displayed race was purged: show this one
            if(mDisplayedRaceData == null)
            {
                setDisplayedRace(raceData);
            }
        }

    }

    /**
     * Collects stale IDs first and purges them in a second loop. Example: with the newest time at
     * 230 s and a race last updated at 100 s, the gap of 130 s is compared with VE_RACEPURGE_TIME.
     */
    void purgeOldRaces()
    {
        ArrayList<Integer> raceIdsToRemove = new ArrayList<Integer>();

        for (VERaceData raceData : mRaceObjects.values())
        {
            if(raceData.lastUpdatedTime >= 0 && (mMaxTimeRaceTimeSecs - raceData.lastUpdatedTime > LeaderboardUtility.VE_RACEPURGE_TIME))
            {
                raceIdsToRemove.add(raceData.raceID);
            }
        }
        for (int raceIdToRemove : raceIdsToRemove) //we iterate removals on race data in separate block.
        {
            purgeRace(raceIdToRemove);
        }
    }

    /**
     * Purges every stored race whose flight number matches. It uses the same collect-then-remove
     * order as purgeOldRaces.
     */
    void purgeAllRacesForFlight(int flightNum)
    {
        ArrayList<Integer> raceIdsToRemove = new ArrayList<Integer>();

        for (VERaceData raceData : mRaceObjects.values())
        {
            if(raceData.flightNum == flightNum)
            {
                raceIdsToRemove.add(raceData.raceID);
            }
        }
        for (Integer raceIdToRemove :raceIdsToRemove)
        {
            purgeRace(raceIdToRemove);
        }
    }

    /**
     * Removes the race's boats and then the race itself. If it was the shown race, the display is
     * cleared, and the next packet for a stored race then becomes the shown race.
     */
    void purgeRace(int raceID)
    {
        ArrayList<Integer> boatIdsToRemove = new ArrayList<Integer>();

        //remove all boat objects
        for (VEBoatRaceData boatData : mBoatObjects.values())
        {
            if(boatData.raceID == raceID)
            {
                boatIdsToRemove.add(boatData.boatID);
            }
        }
        for (int boatIdToRemove : boatIdsToRemove)
        {
            mBoatObjects.remove(boatIdToRemove);
        }
        VERaceData raceObjectToRemove = mRaceObjects.get(raceID);
        if (mDisplayedRaceData != null && mDisplayedRaceData.equals(raceObjectToRemove))
        {
            setDisplayedRace(null);
        }
        mRaceObjects.remove(raceID);
    }

    /**
     * Clears both maps, the shown race and the clock state, then updates the UI to match. The
     * clock is set to Float.MAX_VALUE so the next boat packet restarts the refresh timer; this
     * method does not cancel the timer.
     */
    void resetRaceStateData()
    {
        mCurrentRaceTimeSecs = Float.MAX_VALUE;
        mRaceObjects.clear();
        mDisplayedRaceData = null;
        lvClockVisible = false;
        boatPlacings=null;
        mBoatObjects.clear();
        displayLeaderboard(false);
        updateClockViews(false, true);
        updateRaceSwitchButtons();
    }

    /**
     * Accepts null. Once views are loaded it hides the old race's own leaderboard view, if any,
     * and shows the new one. It then refreshes the clock, the race buttons and the title.
     */
    void setDisplayedRace(VERaceData newValue)
    {
        if (viewLoaded)
        {
            if (mDisplayedRaceData != null)
                if (mDisplayedRaceData.leaderBoardView != null)
                    mDisplayedRaceData.leaderBoardView.setVisibility(View.INVISIBLE);
            if (newValue!=null)
                if (newValue.leaderBoardView != null)
                    newValue.leaderBoardView.setVisibility(View.VISIBLE);
        }
        mDisplayedRaceData = newValue;
        updateClockViews(false, true);
        updateRaceSwitchButtons();
        updateRaceTitle();
    }

    /**
     * Runs on the UI thread, and does nothing until viewLoaded is true. Before the start it shows
     * a countdown, but only while 0 < countdown < VE_LVCOUNTDOWN_STARTBEFORE. After the start it
     * shows a clock only while a mark is being rounded, and that clock counts from the leader's
     * rounding time.
     */
    void updateClockViews(Boolean condensed, Boolean refresh)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        if (!viewLoaded)
            return;

        String clockStr = "";
        boolean showClock = false;
        if (mDisplayedRaceData != null)
            if (mDisplayedRaceData.raceStartDateTime != null)
            {
                // After a reset the clock is Float.MAX_VALUE, which counts as started here. The
                // clock then stays hidden unless a mark is being rounded.
                if(mCurrentRaceTimeSecs > mDisplayedRaceData.raceStartTimeSecs)
                {
                    //race has started
                    double elapsedTimeSecs = mCurrentRaceTimeSecs - mDisplayedRaceData.raceStartTimeSecs;
                    Date elapsedTime = new Date((long)elapsedTimeSecs*1000);
                    mClockFormatter.format(elapsedTime);
                    if (mDisplayedRaceData.markBeingRounded)
                    {
                        // show time since the leader rounded the mark
                        showClock = true;
                        double markElapsedTimeSecs = mCurrentRaceTimeSecs - mDisplayedRaceData.topMarkRoundingTimeSecs;
                        Date markElapsedTime = new Date((long)markElapsedTimeSecs*1000);
                        // Example: the leader rounded at 1200 s and the clock reads 1265 s, so the
                        // label shows "01:05".
                        clockStr = mClockFormatter.format(markElapsedTime);
                    }
                }
                else
                {
                    //race not started: countdown to the start
                    double countdownSecs = mDisplayedRaceData.raceStartTimeSecs - mCurrentRaceTimeSecs;
                    Date countdown = new Date((long)countdownSecs*1000);
                    // Example: the start is at 1000 s and the clock reads 940 s, so the countdown
                    // is 60 s and shows "01:00".
                    clockStr = mClockFormatter.format(countdown);

                    if(countdownSecs > 0 && countdownSecs < LeaderboardUtility.VE_LVCOUNTDOWN_STARTBEFORE) //15 mins
                    {
                        showClock = true;
                    }
                }
            }
        clockLabel.setText(clockStr);

        final LinearLayout lvClockLayout = (LinearLayout) findViewById(R.id.lvClockLayout);
        // Animates only when visibility changes, unless refresh forces it.
        if (showClock != lvClockVisible || refresh)
        {
            lvClockVisible = showClock;

            // Slide-out sets GONE when the animation ends; slide-in sets VISIBLE as it starts, so
            // the layout is visible while it animates in.
            if (!lvClockVisible)
            {
                Animation slideOut = AnimationUtils.loadAnimation(LeaderboardActivity.this,
                        R.anim.slide_out);
                lvClockLayout.startAnimation(slideOut);

                slideOut.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationEnd(Animation animation)
                    {
                        lvClockLayout.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation animation) {}

                    public void onAnimationStart(Animation arg0) {}
                });
            }
            else
            {
                Animation slideIn = AnimationUtils.loadAnimation(LeaderboardActivity.this,
                        R.anim.slide_in);
                lvClockLayout.startAnimation(slideIn);

                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation arg0) {
                        lvClockLayout.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animation arg0) {}

                    public void onAnimationEnd(Animation arg0) {}
                });
            }
        }
            }
        });
    }

    /**
     * Sorts the stored races with VERaceDataComparator and hides both buttons when there is at
     * most one race. Example with three races: showing index 0 disables previous; showing index 2
     * disables next, since 2 > 3 - 2. A shown race missing from the map gives index -1, which
     * disables previous.
     */
    void updateRaceSwitchButtons()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        //hide the nav buttons if we have just one race. Leave the title if we have one race
        Boolean hideButtons = true;
        Boolean disablePreviousRoundingButton = false;
        Boolean disableNextRoundingButton = false;
        List<VERaceData> races = new ArrayList<>(mRaceObjects.values());
        Collections.sort(races, new VERaceDataComparator());
        int raceCount = races.size();
        if (raceCount > 1)
        {
            hideButtons = false;
            int index;
            if (mDisplayedRaceData != null)
            {
                index = races.indexOf(mDisplayedRaceData);
            }
            else
            {
                index = 0;
            }
            disablePreviousRoundingButton = (index < 1);
            disableNextRoundingButton = (index > races.size() - 2);

            btnPrevious.setEnabled(!disablePreviousRoundingButton);
            btnNext.setEnabled(!disableNextRoundingButton);
        }

        btnPrevious.setVisibility(hideButtons? View.INVISIBLE : View.VISIBLE);
        btnNext.setVisibility(hideButtons? View.INVISIBLE : View.VISIBLE);

            }
        });
    }

    /**
     * Builds the title from the config's replay or live title text, with the regatta name appended
     * in live mode only. The name is looked up by raceID / 10: race 1234 uses key "123".
     */
    void updateRaceTitle()
    {
        runOnUiThread(new Runnable() {
            public void run() {
        if (!viewLoaded)
            return;

        if (mDisplayedRaceData==null)
            return;

        String title1 = "";
        String regattaTitle = "";
        if (ConfigDataSingleton.getInstance().liveResultsConfig != null)
        {
            if (mReplayProcessor != null) title1 = ConfigDataSingleton.getInstance().liveResultsConfig.get("replaytitletxt");
            else title1 = ConfigDataSingleton.getInstance().liveResultsConfig.get("livetitletxt");
        }
        if (mDisplayedRaceData.raceID >= 0)
        {
            if (mReplayProcessor==null){
                int number = mDisplayedRaceData.raceID / 10;

                if (mMatchInfoProcessor != null)
                {
                    String regattaName = mMatchInfoProcessor.getMatchName(String.valueOf(number));
                    if (regattaName != null) regattaTitle = regattaName;
                }
            }
        }
        if(tvTitle1 != null) tvTitle1.setText(String.format("%s%s", title1, regattaTitle));

            }
        });
    }

    /**
     * The list and the heartbeat message are always shown one at a time: one is visible and the
     * other invisible.
     */
    void displayLeaderboard(boolean on)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        leaderboardView.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        tvHeartbeatMessage.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /// --------------------------------------------------------------------------
    //region #pragma mark Refresh Timer
    /// --------------------------------------------------------------------------
    boolean isScrolling = false;

    /**
     * Called on the Timer thread; the work is posted to the UI thread so it shares a thread with
     * the packet handlers.
     */
    void refreshDisplayLoop() {
        runOnUiThread(new Runnable() {
                          public void run() {
             // Example: with the newest packet at 600 s, a clock at 596.5 s and an increment of
             // 0.5 s, the clock moves to 597 s. Whatever the increment, the clamps keep it between
             // 596 s and 598 s, so it stops at 598 s when packets stop.
             double timeIncrement = LeaderboardUtility.VE_REFRESH_VIEW_UPDATEFREQ; // race time advanced per tick, scaled by the replay speed
             if (mReplayProcessor != null)
             {
                 timeIncrement *= mReplayProcessor.playbackSpeed;
             }

            // keep the display time just behind the newest received data
            mCurrentRaceTimeSecs =  Math.min(mCurrentRaceTimeSecs + timeIncrement,mMaxTimeRaceTimeSecs - (VE_SIMULATION_T_PERIOD * 1));
            mCurrentRaceTimeSecs = Math.max(mCurrentRaceTimeSecs,mMaxTimeRaceTimeSecs - (VE_SIMULATION_T_PERIOD * 2));

            // Interpolated boat values are updated even before the view is loaded.
            updateBoatDataForRaceTime((float)mCurrentRaceTimeSecs);

            if(viewLoaded)
            {
                updateLeaderboardValues();
                updateClockViews(true, false);

                secs_since_placings_refresh = LeaderboardUtility.VE_REFRESH_PLACINGS_UPDATEFREQ;//forces a placings refresh on every tick

                secs_since_placings_refresh += LeaderboardUtility.VE_REFRESH_VIEW_UPDATEFREQ;

                                      if(secs_since_placings_refresh > LeaderboardUtility.VE_REFRESH_PLACINGS_UPDATEFREQ)
                {
                                      updateLeaderboardPlacings();
                    secs_since_placings_refresh = 0;
                }
            }
                                      }
                     });
    }

    /**
     * For each race: it works out every boat's leg, finish flag and interpolated gap and speed at
     * time; then the highest leg any boat has reached; then the earliest rounding time among boats
     * on that leg; then each boat's seconds behind that rounding. The cost grows with races times
     * boats.
     */
    void updateBoatDataForRaceTime(float time)
    {
        for (VERaceData raceData : mRaceObjects.values())
        {
            ArrayList<VEBoatRaceData> boatData = new ArrayList<VEBoatRaceData>(mBoatObjects.size());
            for (VEBoatRaceData vbrd : mBoatObjects.values())
            {
                if(vbrd.raceID == raceData.raceID)
                {
                    boatData.add(vbrd);
                }
            }

            //Find the leading leg
            raceData.topLeg = -1;
            for (VEBoatRaceData vbrd : boatData)
            {
                vbrd.currentLeg = vbrd.getCurrentLeg(time);
                // A boat counts as finished once its current leg equals the race's leg count and
                // is above zero.
                vbrd.finished = (vbrd.currentLeg == raceData.numberOfLegs && vbrd.currentLeg > 0);
                vbrd.distanceToLeader = vbrd.distanceToLeaderCerp.getValueForTime(time);
                vbrd.speed = vbrd.speedCerp.getValueForTime(time);
                if(vbrd.currentLeg > -1)
                {
                    // roundingTimes is indexed by the current leg, so it must hold at least
                    // currentLeg + 1 entries.
                    vbrd.roundingTimeLastMark = vbrd.roundingTimes[vbrd.currentLeg];
                }
                raceData.topLeg = Math.max(raceData.topLeg, vbrd.currentLeg);
            }

            //find the leading rounding mark time
            raceData.topMarkRoundingTimeSecs = Float.MAX_VALUE;
            raceData.markBeingRounded = false;
            for (VEBoatRaceData vbrd : boatData)
            {
                // Any boat behind the top leg, including one still at leg -1, marks the race as
                // having a mark being rounded. updateClockViews uses that to show the rounding
                // clock.
                if(raceData.topLeg == vbrd.currentLeg)
                {
                    if(vbrd.currentLeg > -1)
                    {
                        raceData.topMarkRoundingTimeSecs = Math.min(vbrd.roundingTimes[vbrd.currentLeg], raceData.topMarkRoundingTimeSecs);
                    }
                }
                else
                {
                    raceData.markBeingRounded = true;
                }
            }

            //find the distance down leg
            for (VEBoatRaceData vbrd : boatData)
            {
                vbrd.secondsToFrontMark = -1;
                if (vbrd.currentLeg < 0) {continue;}
                // Example: leaders rounded at 300 s and 304 s and time is 320 s. A trailing boat
                // gets 20; the second leader gets 4 and the first leader 0.
                if (vbrd.currentLeg < raceData.topLeg)
                    vbrd.secondsToFrontMark = time - raceData.topMarkRoundingTimeSecs;
                else
                    vbrd.secondsToFrontMark = (vbrd.roundingTimes[vbrd.currentLeg] - raceData.topMarkRoundingTimeSecs);
            }
        }
    }

    /// --------------------------------------------------------------------------
    //endregion #pragma mark Refresh Timer


    //Leaderboard Helper Methods
    ////----------------------------------------------------

    //Sort the Leaderboard placing thereof.
    void updateLeaderboardPlacings()
    {
        //leaderboardItems sort by Placing
        Collections.sort(mListObjects, new VERaceBoatComparator());
        // The list is sorted in place with VERaceBoatComparator, then the selection is re-applied
        // because rows may have moved.
        leaderboardAdapter.notifyDataSetChanged();

        updateLeaderboardSelection(mSelectedBoatId);
    }

    void updateLeaderboardValues() // rebuild the list from the boats of the displayed race
    {
        try
        {
            // Rebuilt from all boats each tick, keeping only boats of the displayed race and
            // copying the current display toggles and leg count onto them. With no displayed race
            // the list is left empty.
            mListObjects.clear();
            for (VEBoatRaceData vbrd : mBoatObjects.values())
            {
                if(mDisplayedRaceData != null && vbrd.raceID == mDisplayedRaceData.raceID)
                {
                    vbrd.speedNotLeg = mShowingSpeedNotLeg;
                    vbrd.distanceNotDelta = mShowingDistanceNotDelta;
                    vbrd.numberOfLegs = mDisplayedRaceData.numberOfLegs;
                    mListObjects.add(vbrd);
                }
            }
            // Notifies only after the refill, so the adapter rebinds every row from the new
            // contents.
            leaderboardAdapter.notifyDataSetChanged();
        }
        catch (NullPointerException e)
        {

        }
    }

    /**
     * Scans only the rows on screen and returns a child index, not an adapter position. It returns
     * -1 when the boat's row is not visible. Each row's boat ID is read from its boatID text view.
     */
    int findLeaderboardViewPosition(int boatID)
    {
        int boatIDExtracted = -1;
        for(int childIndex=0;childIndex < leaderboardList.getChildCount();childIndex++)
        {
            View child = leaderboardList.getChildAt(childIndex);
            TextView tv = (TextView) child.findViewById(R.id.boatID);

            try {
                boatIDExtracted = Integer.parseInt(tv.getText().toString());
            } catch(NumberFormatException e) {
                Log.e("LEADERBOARDACTIVITY","NumberFormatException: " + e);
            }

            if(boatIDExtracted !=-1 && boatIDExtracted == boatID)
            {
                return childIndex;
            }
        }
        return -1;
    }

    /**
     * Scroll state kept between scrollListView calls; updateLeaderboardSelection resets it once
     * the wanted row is found.
     */
    View lastVisibileChild = null;
    View firstVisibleChild = null;
    int prevPos = -1;
    boolean scrollUp = false;

    /**
     * Issues one smooth scroll per call. It heads toward the end of the list until the scrollUp
     * flag is set, then steps back one position per call toward the top, using prevPos and
     * scrollUp kept in fields.
     */
    void scrollListView(ListView listView)
    {
        int pos = listView.getLastVisiblePosition();
        View firstChild = listView.getChildAt(listView.getFirstVisiblePosition());
        View lastChild = listView.getChildAt(pos);

        if (lastVisibileChild == lastChild) scrollUp = true;

        if (scrollUp)
        {
            if (prevPos > 0) prevPos--;
            listView.smoothScrollToPosition(prevPos);

            if (firstVisibleChild == firstChild)
            {
                scrollUp = false;
                prevPos = -1;
            }
        }
        else
        {
            if (prevPos == -1) prevPos = listView.getCount();
            listView.smoothScrollToPosition(prevPos);
        }
    }

    /**
     * Boat -1 clears the highlight. Re-selecting the same boat while its row is off screen only
     * clears all visible rows, so no row shows a stale highlight. Otherwise it scrolls until the
     * boat's row is on screen and highlights it, with the adapter position taken as first visible
     * position plus child index; for example 5 + 2 = 7.
     */
    void updateLeaderboardSelection(int boatID)
    {
        if(boatID == -1)
        {
            changeLeaderboard(currentSelected, -1);
            mSelectedBoatId = -1;
            return;
        }

        if (boatID == mSelectedBoatId)
        {
            if (findLeaderboardViewPosition(boatID) == -1)
            {
                for(int childIndex=0;childIndex < leaderboardList.getChildCount();childIndex++)
                {
                    View child = leaderboardList.getChildAt(childIndex);
                    child.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                }
                return;
            }
        }

        for(int boatIndex=0; boatIndex < leaderboardList.getAdapter().getCount();boatIndex++)
        {
            VEBoatRaceData vbrd = (VEBoatRaceData)leaderboardList.getAdapter().getItem(boatIndex);

            if(vbrd.boatID == boatID)
            {
                int index = -1;
                View theView = null;

                // scroll the list until the boat's row is visible
                for (int count = 0; count < leaderboardList.getCount(); count++)
                {
                    index = findLeaderboardViewPosition(boatID);
                    Log.e("LEADERBOARD", "theposition: " + index);

                    if (index == -1)
                    {
                        scrollListView(leaderboardList);

                        continue;
                    }
                    else
                    {
                        theView = leaderboardList.getChildAt(index);
                        scrollUp = false;
                        lastVisibileChild = null;
                        firstVisibleChild = null;
                        prevPos = -1;
                        break;
                    }
                }

                // index counts visible rows; the list scrolls by adapter position.
                if (theView != null)
                    changeLeaderboard(theView, leaderboardList.getFirstVisiblePosition() + index);

                // mSelectedBoatId changes only when the boat is in the adapter, so picking a boat
                // from another race leaves the old ID in place.
                mSelectedBoatId = boatID;
            }
        }
    }

    @Override
    public void apiProcesserFinished(URLAPIProcessor processor, String data)
    {
        // The match info load has finished, so the title can now include the regatta name.
        updateRaceTitle();
    }

    @Override
    public void apiProcesserError(URLAPIProcessor processor, String error)
    {

    }

    /**
     * Both buttons step through races in VERaceDataComparator order. Next with no race shown finds
     * index -1 and moves to the first race. Example: with three races and index 1 shown, next
     * shows index 2; pressed again at index 2, it does nothing.
     */
    private void setupNextPreviousButtons() {
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDisplayedRaceData == null) return;
                List<VERaceData> races = new ArrayList<>(mRaceObjects.values());
                Collections.sort(races, new VERaceDataComparator());
                int index = races.indexOf(mDisplayedRaceData);
                if (index - 1 < 0) return;
                VERaceData previousRaceData = races.get(--index);
                setDisplayedRace(previousRaceData);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<VERaceData> races = new ArrayList<>(mRaceObjects.values());
                Collections.sort(races, new VERaceDataComparator());
                int index = races.indexOf(mDisplayedRaceData);
                if (index + 1 > races.size() - 1) return;
                VERaceData nextRaceData = races.get(++index);
                setDisplayedRace(nextRaceData);
            }
        });
    }


    /**
     * Each parser callback below posts its work to the UI thread, so map updates and view changes
     * happen on the same thread as the refresh loop. The parser's wider fields are narrowed to int
     * or float before the leaderboard handlers are called.
     */
    @Override
    public void audioPacket(final VERacingDataParser.VEAudioPacket vd)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copies the channel IDs into an int array of the same length. The channel count
                // is passed on separately, and the handler caps it.
                int[] channelIDs = new int[vd.channel_ids.length];
                for (int i = 0; i < channelIDs.length; i++)
                    channelIDs[i] = (int) vd.channel_ids[i];
                leaderboardAudioPacket((int) vd.n_channels, channelIDs);
            }
        });
    }

    @Override
    public void courseInfoData(final VERacingDataParser.VERacingDataCourseInfoPacket vd)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The course info handler creates the race if needed and triggers the age-based
                // purge.
                leaderboardCourseInfoPacket((int) vd.RID, vd.start_time, (int) vd.n_legs);
            }
        });
    }

    @Override
    public void roundingMarkData(final VERacingDataParser.VERacingRoundingMarkPacket vd)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Boat ID, mark index and time are cast before being stored on the boat.
                leaderboardRoundingMarkPacket((int) vd.BID, (int) vd.markID, (float) vd.time);
            }
        });
    }

    @Override
    public void penaltyData(final VERacingDataParser.VERacingDataPenalty vd)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only boats already in the map take the penalty count.
                leaderboardPenaltyPacket((int) vd.boatID, (int) vd.numberOfPenalities);
            }
        });
    }

    /**
     * Buoy packets are ignored by the leaderboard.
     */
    @Override
    public void buoyData(VERacingDataParser.VERacingDataBuoyPacket data) {

    }

    @Override
    public void boatData(final VERacingDataParser.VERacingDataBoatPacket vd)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This handler sets the newest packet time and may restart the refresh timer.
                leaderboardBoatPacket((int) vd.BID, (int) vd.RID, (float) vd.time, (float) vd.x, (float) vd.y, (int) vd.speed, (int) vd.distance_from_leader);
            }
        });
    }

    /**
     * Replay stop needs no leaderboard change.
     */
    @Override
    public void racingReplayStop()
    {

    }

}
