package com.tp52.superseries.leaderboard;

import java.util.Comparator;

// Orders boats by race progress.
public class VERaceBoatComparator  implements Comparator<VEBoatRaceData> {
    /**
     * Same ranking as VEBoatRaceData.compareRaceProgress with a as this, so sorting puts leaders
     * first. Boats that tie, and a boat compared with itself, give 0.
     */
    @Override
    public int compare(VEBoatRaceData a, VEBoatRaceData b) {
        if ((b.finished) && (a.finished)) {
            // Higher number of seconds means later rounding the last mark
            return Float.compare(a.roundingTimeLastMark, b.roundingTimeLastMark);
        } else {
            if (b.currentLeg == a.currentLeg) {
                // Comparing boats on same leg
                if (Math.abs((b.distanceToLeader) - (a.distanceToLeader)) < LeaderboardUtility.DISTANCE_COMPARISON_MARGIN) {
                    // Neck and neck (i.e. at same mark), sort instead by team id
                    return Integer.compare(a.teamID.ordinal(), b.teamID.ordinal());
                } else {
                    return Float.compare(a.distanceToLeader, b.distanceToLeader);
                }
            } else {
                // Not on same leg
                return Integer.compare(b.currentLeg, a.currentLeg);
            }
        }
    }
}
