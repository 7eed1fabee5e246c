package com.tp52.superseries.data.models.maincontent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one section of the news feed. The section value is the tab title; type is
 * not in the JSON but set from the feed key the section came from.
 */
public class MainContent {

	@SerializedName("section")
	@Expose
	private String section;
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("items")
	@Expose
	private List<Item> items;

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
	 * @param type
	 *     The type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 
	 * @return
	 *     The items
	 */
	public List<Item> getItems() {
		return items;
	}

}
