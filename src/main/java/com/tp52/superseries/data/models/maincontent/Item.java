package com.tp52.superseries.data.models.maincontent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tp52.superseries.data.models.virtualeye.Media;

/**
 * Gson model for one card of a main content section. category is NEWS, VIDEO or another
 * card type; date is yyyy-MM-dd HH:mm:ss in UTC.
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
	@SerializedName("text")
	@Expose
	private String text;
	@SerializedName("post_url")
	@Expose
	private String postUrl;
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
	 *     The text
	 */
	public String getText() {
		return text;
	}

	/**
	 * 
	 * @return
	 *     The postUrl
	 */
	public String getPostUrl() {
		return postUrl;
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
