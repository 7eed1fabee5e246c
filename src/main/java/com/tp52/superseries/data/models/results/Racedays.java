package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson holder of one team's race days in one event.
 */
public class Racedays {

	@SerializedName("items")
	@Expose
	private List<Item____> items;

	/**
	 * 
	 * @return
	 *     The items
	 */
	public List<Item____> getItems() {
		return items;
	}

}
