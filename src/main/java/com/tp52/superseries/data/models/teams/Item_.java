package com.tp52.superseries.data.models.teams;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tp52.superseries.data.models.virtualeye.Media;

/**
 * Gson model for one crew member.
 */
public class Item_ {

	@SerializedName("firstname")
	@Expose
	private String firstname;
	@SerializedName("lastname")
	@Expose
	private String lastname;
	@SerializedName("roles")
	@Expose
	private String roles;
	@SerializedName("media")
	@Expose
	private Media media;

	/**
	 * 
	 * @return
	 *     The firstname
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * 
	 * @return
	 *     The lastname
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * 
	 * @return
	 *     The roles
	 */
	public String getRoles() {
		return roles;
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
