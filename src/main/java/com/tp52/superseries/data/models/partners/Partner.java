package com.tp52.superseries.data.models.partners;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one partner: the section title shown above it and its logo URL.
 */
public class Partner {

	@SerializedName("section")
	@Expose
	private String section;
	@SerializedName("image")
	@Expose
	private String image;

	/**
	 * 
	 * @return
	 *     The section
	 */
	public String getSection() {
		return section;
	}

	/**
	 * 
	 * @return
	 *     The image
	 */
	public String getImage() {
		return image;
	}

}
