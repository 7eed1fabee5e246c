/*
 * Holds one process-wide set of configuration tables as public fields that any screen can read
 * through getInstance. refreshWithConfigData copies field references from a ConfigDataProcessor
 * into this object, then passes the new team list to TeamBoatConstants so its built-in team data
 * is replaced. Every field is null until the first refresh. liveSchedule, historicRaces,
 * newsTickerString, schedulePageEntries, schedulePage, event, mainHeadings and frontpageVideo are
 * never assigned by the refresh, so they keep whatever value they had.
 */
package com.tp52.superseries.leaderboard;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigDataSingleton {

    public HashMap<String,String> newsFeeds;
    public HashMap<String,String> shopData;
    public HashMap<String,String> videoFeeds;
    public HashMap<String,String> liveResultsConfig;
    public ArrayList<Schedule> liveSchedule;
    public HashMap<String,String> historicRaces;
    public ArrayList<HashMap<String,String>> historicRacesArray;
    public ArrayList<HashMap<String,String>> liveVideoStreams;
    public ArrayList<HashMap<String,String>> resultPages;
    public HashMap<String,String> virtualEyeConnection;
    public ArrayList<HashMap<String,String>> resultsLiveLine;
    public String newsTickerString;
    public HashMap<String,String> newsTickerConfig;
    public ArrayList<HashMap<String,String>> schedulePageEntries;
    public HashMap<String,String> schedulePage;
    public HashMap<String,String> event;
    public HashMap<String,String> lvClockData;
    public HashMap<String,String> mainHeadings;
    public ArrayList<HashMap<String,String>> teamInfo;
    public HashMap<String,String> matchRacingResults;
    public HashMap<String,String> frontpageVideo;
    public HashMap<String,String> acSocial;
    public HashMap<String,String> mapData;
    public ArrayList<HashMap<String,String>> audioStreams;
    public HashMap<String,HashMap<String,String>> versionInfo;
    public HashMap<String,String> liveStreams;
    public ArrayList<String> disabledFeatures;

    /**
     * Created eagerly during class initialisation, so getInstance never returns null and needs no
     * locking.
     */
    private static final ConfigDataSingleton instance = new ConfigDataSingleton();

    private ConfigDataSingleton(){

    }

    public static ConfigDataSingleton getInstance(){
        return instance;
    }

    /**
     * Plain reference assignment, not copying, so later changes to the processor's collections are
     * visible through this object. teamInfo is assigned before the TeamBoatConstants override
     * runs, and that override reads the newly assigned value.
     */
    public void refreshWithConfigData(ConfigDataProcessor incomingData){

        audioStreams = incomingData.audioStreams;
        mapData = incomingData.mapData;
        liveResultsConfig = incomingData.liveResultsConfig;
        matchRacingResults = incomingData.matchRacingResults;
        // The source field has a different name here: resultsLiveLineConfig.
        resultsLiveLine = incomingData.resultsLiveLineConfig;
        acSocial = incomingData.acSocial;
        shopData = incomingData.shopData;
        teamInfo = incomingData.teamInfo;
        videoFeeds = incomingData.videoFeeds;
        newsFeeds = incomingData.newsFeeds;
        lvClockData = incomingData.lvClockData;
        virtualEyeConnection = incomingData.virtualEyeConnection;
        newsTickerConfig = incomingData.newsTickerConfig;
        resultPages = incomingData.resultPages;
        liveVideoStreams = incomingData.liveVideoStreams;
        historicRacesArray = incomingData.historicRacesArray;
        versionInfo = incomingData.versionInfo;
        liveStreams = incomingData.liveStreams;
        disabledFeatures = incomingData.disabledFeatures;

        // Override hard coded team data with the config team data

        TeamBoatConstants.overrideTeamDataFromConfig(teamInfo);

    }
}
