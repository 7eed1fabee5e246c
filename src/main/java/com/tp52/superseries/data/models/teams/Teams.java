package com.tp52.superseries.data.models.teams;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the whole teams feed.
 */
public class Teams {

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
