package com.tp52.superseries.leaderboard;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class VEBoatRaceData {
    public int boatID;
    public TeamBoatConstants.BoatType teamID;
    public double xPos;         //!<Current x position
    public double yPos;         //!<Current y position
    public int currentLeg; //!<The current leg number
    public float raceProgress;       //!<Progress measure for the boat, 0 to 1
    public float distanceToLeader;
    public Boolean finished;
    public int numberOfPenalties;
    public float speed;
    public float[] roundingTimes;
    public int numberOfLegs;
    public float roundingTimeLastMark;
    public float secondsToFrontMark;
    public int placing;
    public float placingHeldSecs;
    public int max_leg_idx; //!<High water mark for the leg index so we don't have to iterate over all legs
    public float legDistance;

    public Drawable currentDrawable; //!<Image to plate in at boat position on map

    public Cerp1d distanceToLeaderCerp;
    public Cerp1d speedCerp;
    public boolean distanceNotDelta;
    public boolean speedNotLeg;
    public int raceID;

    public boolean isAudioPlaying;

    public VEBoatRaceData(int inBoatID) {
        // Indexed by leg; -1 marks a leg with no rounding recorded. addRoundingTime ignores legs
        // 32 and up.
        roundingTimes = new float[LeaderboardUtility.VE_MAX_RACELEGS]; // Arbitrary maximum number of legs...

        boatID = inBoatID;
        // The team id is bits 6 to 14 of the boat id, e.g. boatId 197 >> 6 = 3. A result of 16 or
        // more is past the last enum value and throws.
        teamID = TeamBoatConstants.BoatType.values()[teamIdFromBoatId(boatID)];
        xPos = 0;
        yPos = 0;
        // -1 here and below means not yet known.
        currentLeg = -1;
        raceProgress = 0.0f;
        legDistance = 0;
        distanceToLeader = -1.0f;
        finished = false;
        numberOfPenalties = 0;
        speed = -1.0f;
        roundingTimeLastMark = -1;
        secondsToFrontMark = -1.0f;
        placing = -1;
        placingHeldSecs = -1;
        distanceToLeaderCerp = new Cerp1d();
        speedCerp = new Cerp1d();
        raceID = -1;
        isAudioPlaying = false;

        for (int i = 0; i < LeaderboardUtility.VE_MAX_RACELEGS; ++i) {
            roundingTimes[i] = -1.0f;
        }

        max_leg_idx = -1;
        currentDrawable = null;
    }

    /**
     * A negative leg index is not guarded and fails on the array store. Non-positive times are
     * ignored, so the leg keeps -1.
     */
    public void addRoundingTime(int inCurrentLeg, float inTimeAtMark) {
        if( inCurrentLeg < LeaderboardUtility.VE_MAX_RACELEGS ) {
            if (inTimeAtMark > 0.0) {
                roundingTimes[inCurrentLeg] = inTimeAtMark;
                max_leg_idx = Math.max(max_leg_idx, inCurrentLeg); // Update our index high water mark
            } else {
                Log.d("VEBoatRaceData", "zero time rounding mark packet, ignoring");
            }
        }
    }

    /**
     * Returns the highest leg whose rounding time is at or before time, skipping legs not yet
     * recorded. Returns -1 if there is none. It stops at the first later rounding, relying on
     * times rising with the leg.
     */
    public int getCurrentLeg( float time ) {
        int leg = -1;
        for( int lidx = 0; lidx <= max_leg_idx; ++lidx ) {
            if( roundingTimes[lidx] < 0.0 ) {
                continue;
            }
            if( time >= roundingTimes[lidx] ) {
                leg = lidx;
            } else
                break;
        }
        return leg;
    }

    /**
     * Returns -1 when this boat ranks ahead of a, otherwise 1, never 0. Two finished boats are
     * ordered by earlier last-mark rounding. Otherwise a higher leg ranks ahead, then a smaller
     * distance to the leader. Gaps under 1.0 fall back to the lower team ordinal. A boat finished
     * while the other is not is compared by leg.
     */
    public int compareRaceProgress(VEBoatRaceData a) {
        if ((a.finished) && (finished)) {
            // Higher number of seconds means later rounding the last mark
            return a.roundingTimeLastMark > roundingTimeLastMark ? -1 : 1;
        } else {
            if (a.currentLeg == currentLeg) {
                // Comparing boats on same leg
                if (Math.abs((a.distanceToLeader) - (distanceToLeader)) < LeaderboardUtility.DISTANCE_COMPARISON_MARGIN) {
                    // Neck and neck (i.e. at same mark), sort instead by team id
                    return a.teamID.ordinal() > teamID.ordinal() ? -1 : 1;
                } else {
                    return a.distanceToLeader > distanceToLeader ? -1 : 1;
                }
            } else {
                // Not on same leg
                return a.currentLeg < currentLeg ? -1 : 1;
            }
        }
    }

    /**
     * Mask 0x1ff keeps 9 bits, so the result is 0..511.
     */
    static public int teamIdFromBoatId(int boatId) { return (boatId >> 6) & 0x1ff; }
}
