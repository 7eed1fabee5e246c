package com.tp52.superseries.data.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one playlist entry.
 */
public class Item {

	@SerializedName("snippet")
	@Expose
	private Snippet snippet;

	/**
	 * 
	 * @return
	 *     The snippet
	 */
	public Snippet getSnippet() {
		return snippet;
	}

}
