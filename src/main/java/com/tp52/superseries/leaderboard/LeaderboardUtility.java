/*
 * Constants and small helpers for the live leaderboard: refresh intervals, display texts and time
 * limits, arithmetic that splits packed race ids into their parts, and a Catmull-Rom interpolation
 * that smooths values between four samples.
 */
package com.tp52.superseries.leaderboard;

public class LeaderboardUtility
{
    //possible race status values
    enum VERaceStatus{VERaceStatusNoInfo, VERaceStatusNormal, VERaceStatusPostponed, VERaceStatusAbandoned, VERaceStatusUnreladvl, VERaceStatusEndOfData, NUM_VERaceStatus};
    //update routine related
    public final class VEIntDataPoint{public float time; public int val;};
    static public class VEFloatDataPoint{public float time; public float val;};
    //defaults
    public static final double VE_REFRESH_VIEW_UPDATEFREQ					= (0.65);   //fairly fast refresh
    public static final double VE_REFRESH_PLACINGS_UPDATEFREQ				= (5.00);
    public static final String VE_POSIIONGAINEDARROW_IMAGE				    = "Distance_Gained.png";   //Arrow Gained
    public static final String VE_POSIIONLOSTARROW_IMAGE			    	= "Distance_Lost.png";   //Arrow Lost

    public static final long VE_REFRESH_VIEW_UPDATEFREQ_ANDROID = 500;   //fairly fast refresh for the android version

    public static final String VE_RACEDATE_FORMAT = "EEEE d MMMM HH:mm";
    public static final String VE_RACECLOCK_FORMAT = "mm:ss";
    public static final String VE_LIVERESULTS_BUTTONTXT_DISTANCE = "Dist.";
    public static final String VE_LIVERESULTS_BUTTONTXT_DELTA = "Delta";
    public static final String VE_LIVERESULTS_BUTTONTXT_SPEED = "Speed";
    public static final String VE_LIVERESULTS_BUTTONTXT_LEG = "Leg";
    public static final String VE_LIVERESULTS_AUDIOBUTTON_UNSELECTED_IMGPATH = "_0024_Audio01.png";
    public static final String VE_LIVERESULTS_AUDIOBUTTON_SELECTED_IMGPATH = "_0022_Audio03.png";
    public static final String VE_LIVERESULTS_AUDIOBUTTON_LOADING_IMGPATH = "_0025_Audio00.png";
    public static final String VE_RACEDATE_TIMEZONE = "GMT";

    public static final int VE_LIVESERVER_CONNECTIONWAITTIME = 3;
    public static final int VE_LVCOUNTDOWN_STARTBEFORE = (60*15);
    public static final int VE_RACEPURGE_TIME = (60*2);
    public static final int VE_ROUNDINGMARKDELTA_DISPLAYTIMESECS = 30;

    /**
     * Compared against the hold counter in LeaderboardListAdapter to decide when the gain or loss
     * arrow is cleared.
     */
    public static final int VE_GAINLOSSARROW_DISPLAYTIME = 30;
    public static final double VE_ROWMOVE_ANIM_LENGTH	= 1.50;

    public static final int VE_RACETYPE_FLEET = 0;
    public static final int VE_RACETYPE_MATCH = 1;
    public static final int VE_MAX_RACELEGS = 32;

    static final int VE_SIMULATION_T_PERIOD   = 2;
    public static final int VE_SIMULATION_N_SAMPLEPOINTS = 4;

    /**
     * Multiplying a speed in cm/s by this gives knots: 100 cm/s is about 1.94 knots.
     */
    public static final float CMPERSEC_TO_KNOTS = (float)(0.01943844492);
    public static final double DISTANCE_COMPARISON_MARGIN	= (1.00);  // 1m
    static final String connectionStringDisplayMessage[] = { "Connecting.. ", "Connected. Waiting for data..","Live Racing will start shortly.", "Receiving Data, stand by..", "Connection Problems, stand by.." };
    static final String raceStatusDisplayMessage[] = { "Waiting for Race Info.. ", "Racing is on for Today.", "Racing Postponed ;(","Racing Abandoned ;(", "Racing Finished." };

    /**
     * A race id packs type, race number and flight as decimal digits. For 10234: type 10234/10000
     * = 1, number (234)/10 = 23, flight 4, and the id without its flight is 1023.
     */
    public static int VE_RACETYPE_FROM_RID(int m){
    	
    	return (m/10000);
    }
    
    public static int VE_RACENUM_FROM_RID(int m){
    	
    	return ((m%10000)/10);
    }
    
    public static int VE_RACEFLIGHT_FROM_RID(int m){
    	
    	return m%10;
    }

    public static int VE_RACEID_IGNOREFLIGHT(int m){
    	
    	return m/10;
    }
    
    //Catmull-Rom interpolation between y1 and y2
    static float interpolatedPoint(float y0, float y1, float y2, float y3, float mu)
    {
        float mu2 = mu * mu;
        float mu3 = mu2 * mu;
        float halfMu = mu * 0.5f;
        return y0 * (-0.5f * mu3 + mu2 - halfMu) + y1 * (1.5f * mu3 - 2.5f * mu2 + 1.0f)
                + y2 * (-1.5f * mu3 + 2.0f * mu2 + halfMu) + y3 * (mu3 * 0.5f - 0.5f * mu2);
    }

}
