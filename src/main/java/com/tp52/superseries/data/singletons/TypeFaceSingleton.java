package com.tp52.superseries.data.singletons;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's two fonts, loaded from the assets once by the Application and shared by every screen.
 */
public class TypeFaceSingleton {

	static Typeface magistralMedium_;
	static Typeface ubuntuLight_;

	public static void init(AssetManager assets) {
		if (magistralMedium_ == null) {
			magistralMedium_ = Typeface.createFromAsset(assets, "fonts/Magistral-Medium.ttf");
			ubuntuLight_ = Typeface.createFromAsset(assets, "fonts/Ubuntu-Light.ttf");
		}
	}

	public static Typeface getmagistralMedium() {
		return magistralMedium_;
	}

	public static Typeface getUbuntuLight() {
		return ubuntuLight_;
	}

}
