package com.tp52.superseries.data.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the snippet of a playlist entry. publishedAt is read as
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ.
 */
public class Snippet {

	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("publishedAt")
	@Expose
	private String publishedAt;
	@SerializedName("thumbnails")
	@Expose
	private Thumbnails thumbnails;
	@SerializedName("resourceId")
	@Expose
	private ResourceId resourceId;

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
	 *     The publishedAt
	 */
	public String getPublishedAt() {
		return publishedAt;
	}

	/**
	 * 
	 * @return
	 *     The thumbnails
	 */
	public Thumbnails getThumbnails() {
		return thumbnails;
	}

	/**
	 * 
	 * @return
	 *     The resourceId
	 */
	public ResourceId getResourceId() {
		return resourceId;
	}

}
