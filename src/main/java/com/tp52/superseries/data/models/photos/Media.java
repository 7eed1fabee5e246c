package com.tp52.superseries.data.models.photos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the photos of one gallery card. Parcelable, so the whole album travels to
 * ImageViewActivity as the "photos" intent extra.
 */
public class Media implements Parcelable {

	@SerializedName("items")
	@Expose
	private List<Item_> items;

	public static final Creator<Media> CREATOR = new Creator<Media>() {
		@Override
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};

	/**
	 * No args constructor for use in serialization
	 */
	public Media() {
	}

	protected Media(Parcel in) {
		items = in.createTypedArrayList(Item_.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
	}

	/**
	 * 
	 * @return
	 *     The items
	 */
	public List<Item_> getItems() {
		return items;
	}

}
