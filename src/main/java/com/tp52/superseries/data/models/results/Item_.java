package com.tp52.superseries.data.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one team in the overall standings. id is what race teams refer to; flag is
 * a lowercase country code.
 */
public class Item_ {

	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("flag")
	@Expose
	private String flag;
	@SerializedName("position")
	@Expose
	private String position;
	@SerializedName("total")
	@Expose
	private String total;

	/**
	 * 
	 * @return
	 *     The id
	 */
	public String getId() {
		return id;
	}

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
	 *     The flag
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * 
	 * @return
	 *     The position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * 
	 * @return
	 *     The total
	 */
	public String getTotal() {
		return total;
	}

}
