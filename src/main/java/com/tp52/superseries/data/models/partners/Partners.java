package com.tp52.superseries.data.models.partners;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for the whole partners feed.
 */
public class Partners {

	@SerializedName("partners")
	@Expose
	private ArrayList<Partner> partners;

	/**
	 * 
	 * @return
	 *     The partners
	 */
	public ArrayList<Partner> getPartners() {
		return partners;
	}

}
