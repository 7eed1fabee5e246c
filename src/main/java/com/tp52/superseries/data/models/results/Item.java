package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the results of one series in one year: its teams with overall standings and
 * its events. year is text holding a number.
 */
public class Item {

	@SerializedName("year")
	@Expose
	private String year;
	@SerializedName("series")
	@Expose
	private String series;
	@SerializedName("teams")
	@Expose
	private Teams teams;
	@SerializedName("events")
	@Expose
	private Events events;

	/**
	 * 
	 * @return
	 *     The year
	 */
	public String getYear() {
		return year;
	}

	/**
	 * 
	 * @return
	 *     The series
	 */
	public String getSeries() {
		return series;
	}

	/**
	 * 
	 * @return
	 *     The teams
	 */
	public Teams getTeams() {
		return teams;
	}

	/**
	 * 
	 * @return
	 *     The events
	 */
	public Events getEvents() {
		return events;
	}

}
