package com.tp52.superseries.data.models.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one schedule entry. Dates are text; EventsActivity keeps only entries whose
 * start date begins with yyyy-MM-dd.
 */
public class Item {

	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("start_date")
	@Expose
	private String startDate;
	@SerializedName("end_date")
	@Expose
	private String endDate;
	@SerializedName("location")
	@Expose
	private String location;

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
	 *     The startDate
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * 
	 * @return
	 *     The endDate
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * 
	 * @return
	 *     The location
	 */
	public String getLocation() {
		return location;
	}

}
