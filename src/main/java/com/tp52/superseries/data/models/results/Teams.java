package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson holder of the overall standings list of one year.
 */
public class Teams {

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
