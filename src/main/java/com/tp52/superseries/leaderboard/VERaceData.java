/*
 * Holds one race's status and timing, where -1, 0 or null mean the value is not yet known.
 * setRaceStartTime derives the start's time of day in seconds, and compareRaceNumber orders races
 * by race number.
 */
package com.tp52.superseries.leaderboard;

import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class VERaceData {
    public float raceStartTimeSecs = -1;
    public int raceID = -1;
    public int raceType = -1;
    public int raceNum = -1;
    public int numberOfLegs = 0;
    public int raceStatus = LeaderboardUtility.VERaceStatus.VERaceStatusNoInfo.ordinal();
    public long raceStartDateTimeSecs = 0;
    public float topMarkRoundingTimeSecs = -1;
    public int topLeg = -1;
    public View leaderBoardView;
    public Boolean markBeingRounded = false;
    public float lastUpdatedTime = -1;
    public Date raceStartDateTime = null;
    public int flightNum;

    /**
     * Returns early when the value is unchanged, so the Date and Calendar work repeats only when
     * the start changes. A start at 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
     */
    public void setRaceStartTime( long lTime_secs ) {
        if (lTime_secs == raceStartDateTimeSecs) {
            return;
        }
        raceStartDateTimeSecs = lTime_secs;
        raceStartDateTime = null;
        raceStartDateTime = new Date(raceStartDateTimeSecs*1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("EEEE d MMMM HH:mm"));
        calendar.setTime(raceStartDateTime);
        raceStartTimeSecs = calendar.get(Calendar.HOUR_OF_DAY)*(float)3600+calendar.get(Calendar.MINUTE)*(float)60+calendar.get(Calendar.SECOND);
    }

    /**
     * Returns -1 when the argument has the larger raceNum, otherwise 1, including for equal
     * numbers, so it never returns 0.
     */
    public int compareRaceNumber(VERaceData inRaceData)
    {
        int ret = -1;
        if( inRaceData.raceNum > raceNum )
        {
            ret =  - 1;
        } else
        {
            ret = 1;
        }
        return ret;
    }

}
