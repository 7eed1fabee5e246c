package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one race day: its label and the points scored, as text.
 */
public class Item____ {

	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("points")
	@Expose
	private String points;

	/**
	 * 
	 * @return
	 *     The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @return
	 *     The points
	 */
	public String getPoints() {
		return points;
	}

}
