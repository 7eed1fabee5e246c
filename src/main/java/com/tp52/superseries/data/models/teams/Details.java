package com.tp52.superseries.data.models.teams;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a team's details. country is a lowercase code; teamColor is #RRGGBB.
 */
public class Details {

	@SerializedName("owner")
	@Expose
	private String owner;
	@SerializedName("sailnumber")
	@Expose
	private String sailnumber;
	@SerializedName("bownumber")
	@Expose
	private String bownumber;
	@SerializedName("country")
	@Expose
	private String country;
	@SerializedName("team_color")
	@Expose
	private String teamColor;
	@SerializedName("yachtclub")
	@Expose
	private String yachtclub;
	@SerializedName("design")
	@Expose
	private String design;
	@SerializedName("builder")
	@Expose
	private String builder;

	/**
	 * 
	 * @return
	 *     The owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * 
	 * @return
	 *     The sailnumber
	 */
	public String getSailnumber() {
		return sailnumber;
	}

	/**
	 * 
	 * @return
	 *     The bownumber
	 */
	public String getBownumber() {
		return bownumber;
	}

	/**
	 * 
	 * @return
	 *     The country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * 
	 * @return
	 *     The teamColor
	 */
	public String getTeamColor() {
		return teamColor;
	}

	/**
	 * 
	 * @return
	 *     The yachtclub
	 */
	public String getYachtclub() {
		return yachtclub;
	}

	/**
	 * 
	 * @return
	 *     The design
	 */
	public String getDesign() {
		return design;
	}

	/**
	 * 
	 * @return
	 *     The builder
	 */
	public String getBuilder() {
		return builder;
	}

}
