package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson holder of the race teams of one event.
 */
public class RaceTeams {

	@SerializedName("items")
	@Expose
	private List<Item___> items;

	/**
	 * 
	 * @return
	 *     The items
	 */
	public List<Item___> getItems() {
		return items;
	}

}
