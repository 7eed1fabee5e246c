package com.tp52.superseries.data.models.teams;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tp52.superseries.data.models.virtualeye.Media;

/**
 * Gson model for one team: name, about text, details, crew and header image.
 */
public class Item {

	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("text")
	@Expose
	private String text;
	@SerializedName("details")
	@Expose
	private Details details;
	@SerializedName("crew")
	@Expose
	private Crew crew;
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
	 *     The text
	 */
	public String getText() {
		return text;
	}

	/**
	 * 
	 * @return
	 *     The details
	 */
	public Details getDetails() {
		return details;
	}

	/**
	 * 
	 * @return
	 *     The crew
	 */
	public Crew getCrew() {
		return crew;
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
