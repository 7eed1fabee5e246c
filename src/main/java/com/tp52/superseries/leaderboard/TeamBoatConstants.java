/*
 * Holds static lookup tables indexed by team id 0 to 14, where entries past 6 are placeholders,
 * plus an enum whose ordinals follow the same ids. overrideTeamDataFromConfig writes config values
 * into these shared arrays in place, so every later reader sees the overridden values.
 */
package com.tp52.superseries.leaderboard;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamBoatConstants {

    /**
     * Empty strings stand for teams with no skipper name.
     */
    public static String[] SkipperNames = {"",
            "James Spithill",
            "Nathan Outteridge",
            "Dean Barker",
            "Massimiliano Sirena",
            "Franck Cammas",
            "Sir Ben Ainslie",
            "",
            "", "",
            "", "",
            "", "", ""
    };

    public static String[] BoatNames = {"Team 0",
            "ARTEMIS RACING",
            "LAND ROVER BAR",
            "EMIRATES TEAM NEW ZEALAND",
            "ORACLE TEAM USA",
            "GROUPAMA TEAM FRANCE",
            "SOFTBANK TEAM JAPAN",
            "Team 7",
            "Team 8","Team 9",
            "Team 10","Team 11",
            "Team 12","Team 13","Team 14"
    };

    public static String[] BoatNamesFull = {"Team 0",
            "ARTEMIS RACING",
            "LAND ROVER BAR",
            "EMIRATES TEAM NEW ZEALAND",
            "ORACLE TEAM USA",
            "GROUPAMA TEAM FRANCE",
            "SOFTBANK TEAM JAPAN",
            "Team 7",
            "Team 8","Team 9",
            "Team 10","Team 11",
            "Team 12","Team 13","Team 14"
    };

    public static String[] BoatCompetitorType = {"Defender",
            "Defender",
            "Challenger",
            "Challenger",
            "Challenger",
            "Challenger",
            "Challenger",
            "Challenger",
            "Challenger", "Challenger",
            "Challenger", "Challenger",
            "Challenger", "Challenger", "Challenger"
    };

    public static String[] BoatAbbreviations = {"TM0",
            "SWE",
            "GBR",
            "NZL",
            "USA",
            "FRA",
            "JPN",
            "TM7",
            "TM8","TM9",
            "TM10","TM11",
            "TM12","TM13","TM14"
    };

    /**
     * VEBoatRaceData picks a value with values()[id], so an ordinal is a team id. VE_NUM_BOATIDS
     * has ordinal 15, one past the last id.
     */
    public enum BoatType {
        VE_BOATID_PLACEHOLDER0 ,
        VE_BOATID_ARTR          ,	// 1
        VE_BOATID_LBAR          ,	// 2
        VE_BOATID_ETNZ          ,	// 3
        VE_BOATID_OUSA          ,      	// 4
        VE_BOATID_TJPN          ,	// 5
        VE_BOATID_TFRA          ,	// 6
        VE_BOATID_PLACEHOLDER7  ,
        VE_BOATID_PLACEHOLDER8  ,
        VE_BOATID_PLACEHOLDER9  ,
        VE_BOATID_PLACEHOLDER10 ,
        VE_BOATID_PLACEHOLDER11 ,
        VE_BOATID_PLACEHOLDER12 ,
        VE_BOATID_PLACEHOLDER13 ,
        VE_BOATID_PLACEHOLDER14 ,
        VE_NUM_BOATIDS
    }

    /**
     * "???" marks ids that have no flag image.
     */
    public static String[] BoatFlagImagePaths = {"???",
            "sweeden",
            "england",
            "newzealand",
            "usa",
            "france",
            "japan",
            "???", "???", "???",
            "???", "???",
            "???", "???", "???"
    };

    /**
     * An entry with no team_id throws NumberFormatException, and an id outside 0 to 14 throws
     * ArrayIndexOutOfBoundsException. Keys that are absent leave the old value in place, and later
     * entries overwrite earlier ones. BoatNamesFull and BoatFlagImagePaths are never changed here.
     */
    public static void overrideTeamDataFromConfig(ArrayList<HashMap<String, String>> teamInfo) {
        for (HashMap<String, String> teamEntry : teamInfo) {
            int teamID = Integer.parseInt(teamEntry.get("team_id"));
            if (teamEntry.containsKey("abr")) {
                BoatAbbreviations[teamID] = teamEntry.get("abr");
            }
            if (teamEntry.containsKey("skipper")) {
                SkipperNames[teamID] = teamEntry.get("skipper");
            }
            if (teamEntry.containsKey("name")) {
                BoatNames[teamID] = teamEntry.get("name");
            }
            if (teamEntry.containsKey("entranttype")) {
                BoatCompetitorType[teamID] = teamEntry.get("entranttype");
            }
        }
    }
}
