package com.tp52.superseries.data.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the resource a playlist entry points to.
 */
public class ResourceId {

	@SerializedName("videoId")
	@Expose
	private String videoId;

	/**
	 * 
	 * @return
	 *     The videoId
	 */
	public String getVideoId() {
		return videoId;
	}

}
