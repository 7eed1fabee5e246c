package com.tp52.superseries.leaderboard;

import java.util.Comparator;

public class VERaceDataComparator implements Comparator<VERaceData>  {

    public VERaceDataComparator() {

    }

    /**
     * Ascending by raceNum, then by raceID. Returns 0 only for the same object.
     */
    @Override
    public int compare(VERaceData a, VERaceData b){

        if(a.raceNum > b.raceNum || (a.raceNum == b.raceNum && a.raceID > b.raceID))
        {
            return 1;
        } else if (a == b)
        {
            return 0;
        } else
        {
            return -1;
        }
    }
}
