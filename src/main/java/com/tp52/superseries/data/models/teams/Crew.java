package com.tp52.superseries.data.models.teams;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson holder of a team's crew list.
 */
public class Crew {

	@SerializedName("items")
	@Expose
	private List<Item_> items;

	/**
	 * 
	 * @return
	 *     The items
	 */
	public List<Item_> getItems() {
		return items;
	}

}
