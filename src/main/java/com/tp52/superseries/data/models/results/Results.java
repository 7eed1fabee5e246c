package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the whole results feed: one item per series and year.
 */
public class Results {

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
