/*
 * Pairs a schedule group's string fields with a list of entry maps.
 */
package com.tp52.superseries.leaderboard;

import java.util.ArrayList;
import java.util.HashMap;

public class Schedule {

    public HashMap<String, String> scheduleGroup;

    public ArrayList<HashMap<String, String>> scheduleEntries;
}
