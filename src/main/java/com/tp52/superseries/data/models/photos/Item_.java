package com.tp52.superseries.data.models.photos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one photo: the full-size image URL and its caption. Parcelable, so a single
 * photo travels to ImageViewActivity as the "photo" intent extra.
 */
public class Item_ implements Parcelable {

	@SerializedName("full")
	@Expose
	private String full;
	@SerializedName("caption")
	@Expose
	private String caption;

	/**
	 * No args constructor for use in serialization
	 */
	public Item_() {
	}

	public Item_(String full, String caption) {
		this.full = full;
		this.caption = caption;
	}

	public static final Creator<Item_> CREATOR = new Creator<Item_>() {
		@Override
		public Item_ createFromParcel(Parcel in) {
			return new Item_(in.readString(), in.readString());
		}

		@Override
		public Item_[] newArray(int size) {
			return new Item_[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(full);
		dest.writeString(caption);
	}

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
	 * @return
	 *     The caption
	 */
	public String getCaption() {
		return caption;
	}

}
