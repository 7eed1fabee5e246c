package com.tp52.superseries.data.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the thumbnail sizes of a video; only medium is used.
 */
public class Thumbnails {

	@SerializedName("medium")
	@Expose
	private Medium medium;

	/**
	 * 
	 * @return
	 *     The medium
	 */
	public Medium getMedium() {
		return medium;
	}

}
