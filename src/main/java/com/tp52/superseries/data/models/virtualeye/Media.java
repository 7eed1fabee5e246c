package com.tp52.superseries.data.models.virtualeye;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one image entry, with one string per size variant. A key missing from the JSON
 * leaves its field null, so any getter here may return null.
 */
public class Media {

	/**
	 * Expose only matters for a Gson built with excludeFieldsWithoutExposeAnnotation; a default
	 * Gson reads these fields either way.
	 */
	@SerializedName("full")
	@Expose
	private String full;
	@SerializedName("thumbnail")
	@Expose
	private String thumbnail;
	@SerializedName("medium")
	@Expose
	private String medium;
	/**
	 * SerializedName fixes the JSON key, so a Java field can be renamed freely, but the annotation
	 * value must match the feed exactly.
	 */
	@SerializedName("medium_large")
	@Expose
	private String mediumLarge;
	@SerializedName("large")
	@Expose
	private String large;
	/**
	 * Keys such as front-featured contain hyphens and cannot be Java identifiers, so they are read
	 * only through this mapping.
	 */
	@SerializedName("front-featured")
	@Expose
	private String frontFeatured;
	@SerializedName("single-post")
	@Expose
	private String singlePost;
	@SerializedName("loop-post")
	@Expose
	private String loopPost;
	@SerializedName("loop-post-format")
	@Expose
	private String loopPostFormat;
	@SerializedName("crew")
	@Expose
	private String crew;
	@SerializedName("crew-portrait")
	@Expose
	private String crewPortrait;

	/**
	 * 
	 * @return
	 *     The full
	 */
	public String getFull() {
		return full;
	}

	/**
	 * 
	 * @param full
	 *     The full
	 */
	public void setFull(String full) {
		this.full = full;
	}

	/**
	 * 
	 * @return
	 *     The thumbnail
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * 
	 * @param thumbnail
	 *     The thumbnail
	 */
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * 
	 * @return
	 *     The medium
	 */
	public String getMedium() {
		return medium;
	}

	/**
	 * 
	 * @param medium
	 *     The medium
	 */
	public void setMedium(String medium) {
		this.medium = medium;
	}

	/**
	 * 
	 * @return
	 *     The mediumLarge
	 */
	public String getMediumLarge() {
		return mediumLarge;
	}

	/**
	 * 
	 * @param mediumLarge
	 *     The medium_large
	 */
	public void setMediumLarge(String mediumLarge) {
		this.mediumLarge = mediumLarge;
	}

	/**
	 * 
	 * @return
	 *     The large
	 */
	public String getLarge() {
		return large;
	}

	/**
	 * 
	 * @param large
	 *     The large
	 */
	public void setLarge(String large) {
		this.large = large;
	}

	/**
	 * 
	 * @return
	 *     The frontFeatured
	 */
	public String getFrontFeatured() {
		return frontFeatured;
	}

	/**
	 * 
	 * @param frontFeatured
	 *     The front-featured
	 */
	public void setFrontFeatured(String frontFeatured) {
		this.frontFeatured = frontFeatured;
	}

	/**
	 * 
	 * @return
	 *     The singlePost
	 */
	public String getSinglePost() {
		return singlePost;
	}

	/**
	 * 
	 * @param singlePost
	 *     The single-post
	 */
	public void setSinglePost(String singlePost) {
		this.singlePost = singlePost;
	}

	/**
	 * 
	 * @return
	 *     The loopPost
	 */
	public String getLoopPost() {
		return loopPost;
	}

	/**
	 * 
	 * @param loopPost
	 *     The loop-post
	 */
	public void setLoopPost(String loopPost) {
		this.loopPost = loopPost;
	}

	/**
	 * 
	 * @return
	 *     The loopPostFormat
	 */
	public String getLoopPostFormat() {
		return loopPostFormat;
	}

	/**
	 * 
	 * @param loopPostFormat
	 *     The loop-post-format
	 */
	public void setLoopPostFormat(String loopPostFormat) {
		this.loopPostFormat = loopPostFormat;
	}

	/**
	 * 
	 * @return
	 *     The crew
	 */
	public String getCrew() {
		return crew;
	}

	/**
	 * 
	 * @param crew
	 *     The crew
	 */
	public void setCrew(String crew) {
		this.crew = crew;
	}

	/**
	 * 
	 * @return
	 *     The crewPortrait
	 */
	public String getCrewPortrait() {
		return crewPortrait;
	}

	/**
	 * 
	 * @param crewPortrait
	 *     The crew-portrait
	 */
	public void setCrewPortrait(String crewPortrait) {
		this.crewPortrait = crewPortrait;
	}

}
