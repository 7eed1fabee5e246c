package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson holder of the events list of one year.
 */
public class Events {

	@SerializedName("items")
	@Expose
	private List<Item__> items;

	/**
	 * 
	 * @return
	 *     The items
	 */
	public List<Item__> getItems() {
		return items;
	}

}
