package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one event: the short name shown in the event strip, its full title and its
 * race teams in finishing order.
 */
public class Item__ {

	@SerializedName("event")
	@Expose
	private String event;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("race_teams")
	@Expose
	private RaceTeams raceTeams;

	/**
	 * 
	 * @return
	 *     The event
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * 
	 * @return
	 *     The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @return
	 *     The raceTeams
	 */
	public RaceTeams getRaceTeams() {
		return raceTeams;
	}

}
