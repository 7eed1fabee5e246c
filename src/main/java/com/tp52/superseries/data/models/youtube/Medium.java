package com.tp52.superseries.data.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one thumbnail.
 */
public class Medium {

	@SerializedName("url")
	@Expose
	private String url;

	/**
	 * 
	 * @return
	 *     The url
	 */
	public String getUrl() {
		return url;
	}

}
