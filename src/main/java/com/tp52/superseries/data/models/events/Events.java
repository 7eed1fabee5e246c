package com.tp52.superseries.data.models.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the whole events feed: the list of schedule entries.
 */
public class Events {

	@SerializedName("items")
	@Expose
	private List<Item> items;

	/**
	 * 
	 * @return
	 *     The items
	 */
	public List<Item> getItems() {
		return items;
	}

}
