package com.tp52.superseries.data.models.photos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the whole gallery feed: one item per gallery card.
 */
public class Photos {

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
