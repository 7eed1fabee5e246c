package com.tp52.superseries.data.models.photos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one gallery card. Only PHOTOS cards open their media as an album; date is
 * yyyy-MM-dd HH:mm:ss.
 */
public class Item {

	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("category")
	@Expose
	private String category;
	@SerializedName("date")
	@Expose
	private String date;
	@SerializedName("media")
	@Expose
	private Media media;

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
	 *     The category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * 
	 * @return
	 *     The date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * 
	 * @return
	 *     The media
	 */
	public Media getMedia() {
		return media;
	}

}
