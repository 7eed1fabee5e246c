/*
 * Downloads a text file with one record per line and semicolon-separated fields, then looks up
 * names by each record's first field. loadData starts the asynchronous download, and DataUpdated
 * parses the text before notifying the listener. getMatchName only finds entries after that has
 * happened.
 */
package com.tp52.superseries.leaderboard;

import com.tp52.superseries.data.AsyncURLDownloader;
import com.tp52.superseries.data.URLAPIProcessor;

import java.util.ArrayList;
import java.util.Collections;

public class MatchInfoDataProcessor extends URLAPIProcessor{

    private String url;
    public ArrayList<String> matchData;

    public MatchInfoDataProcessor(URLAPIProcessorListener listener, String url) {
        super(listener);
        this.url = url;
        matchData = new ArrayList<String>();
    }

    public void loadData(){
        asyncDownloader = new AsyncURLDownloader(this);
        asyncDownloader.startAsyncDataRequest(url,10,false,true);
    }

    @Override
    public void DataUpdated(String data) {
        parse(data);
        mListener.apiProcesserFinished(this,data);
    }

    /**
     * Appends to matchData without clearing it, so loading twice duplicates lines; getMatchName
     * returns the first match.
     */
    public void parse(String data){

        String[] lines = data.split("\\n");
        Collections.addAll(matchData, lines);

    }
    /**
     * Returns field 3 of the first line whose field 0 equals matchID, or an empty string when
     * there is none. A matching line with fewer than four fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMatchName(String matchID){
        for (String line : matchData) {
            String[] tokens = line.split(";");
            if (tokens[0].equals(matchID)) {
                return tokens[3];
            }
        }
        return "";
    }
}
