package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one team's result in one event. team holds the id of a standings team.
 */
public class Item___ {

	@SerializedName("team")
	@Expose
	private String team;
	@SerializedName("total")
	@Expose
	private String total;
	@SerializedName("racedays")
	@Expose
	private Racedays racedays;

	/**
	 * 
	 * @return
	 *     The team
	 */
	public String getTeam() {
		return team;
	}

	/**
	 * 
	 * @return
	 *     The total
	 */
	public String getTotal() {
		return total;
	}

	/**
	 * 
	 * @return
	 *     The racedays
	 */
	public Racedays getRacedays() {
		return racedays;
	}

}
