package com.tp52.superseries.leaderboard;

import java.util.Comparator;

// Orders boats by race progress.
public class VERaceBoatComparator  implements Comparator<VEBoatRaceData> {
    /**
     * Same ranking as VEBoatRaceData.compareRaceProgress with a as this, so sorting puts leaders
     * first. It never returns 0, even for the same boat.
     */
    @Override
    public int compare(VEBoatRaceData a, VEBoatRaceData b) {
        if ((b.finished) && (a.finished)) {
            // Higher number of seconds means later rounding the last mark
            return b.roundingTimeLastMark > a.roundingTimeLastMark ? -1 : 1;
        } else {
            if (b.currentLeg == a.currentLeg) {
                // Comparing boats on same leg
                if (Math.abs((b.distanceToLeader) - (a.distanceToLeader)) < 1.0) {
                    // Neck and neck (i.e. at same mark), sort instead by team id
                    return b.teamID.ordinal() > a.teamID.ordinal() ? -1 : 1;
                } else {
                    return b.distanceToLeader > a.distanceToLeader ? -1 : 1;
                }
            } else {
                // Not on same leg
                return b.currentLeg < a.currentLeg ? -1 : 1;
            }
        }
    }
}
