package com.tp52.superseries.data.singletons;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.URLDownloader;

import java.util.Arrays;

/**
 * Process-wide holder for the app settings feed (version limits and upgrade texts) and the hash of
 * the last payload applied. The feed keys are the names of the four public fields.
 */
public class SettingsSingleton {

	transient URLDownloader downloader_;

	private static SettingsSingleton instance = new SettingsSingleton();
	transient byte[] hash_;
	transient boolean loaded_;

	public static SettingsSingleton getInstance() {
		return instance;
	}

	private SettingsSingleton() {
		downloader_ = new URLDownloader("http://www.feed-host.example/json/settings.json");
	}

	public String android_min_version;
	public String android_max_version;
	public String update_min_text;
	public String update_max_text;

	/**
	 * True once a settings feed has been parsed.
	 */
	public boolean isLoaded() {
		return loaded_;
	}

	public static void refreshFromSource(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refreshFromSource(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	/**
	 * Each download produces exactly one listener call: an error, the raw response, or
	 * "sameCache" when the hash matches the stored one.
	 */
	void updateData(String response, byte[] hash, Exception e, URLAPIProcessor.URLAPIProcessorListener listener) {
		try {
			if (e != null) {
				Log.e("SettingsContent", "Downloading settings JSON failed Error: " +  e.getMessage());
				if (listener != null)
					listener.apiProcesserError(null,"Downloading content failed. Please check your internet connection.");
			}
			else {

				// Stays true when the response is null, so the listener then receives null as a
				// changed result.
				boolean trulyChanged = true;

				if (response != null) {
					try {
						// Gson fills a separate object; its four fields are copied into this one.
						SettingsSingleton settings = new GsonBuilder().create().fromJson(response, SettingsSingleton.class);
						android_min_version = settings.android_min_version;
						android_max_version = settings.android_max_version;
						update_min_text = settings.update_min_text;
						update_max_text = settings.update_max_text;
						loaded_ = true;
						// Compared with the previous hash before it is replaced below.
						trulyChanged = !Arrays.equals(hash,instance.hash_);
					} catch (JsonSyntaxException e2) {
						Log.e("SettingsSingleton", "JsonSyntaxException: " + e2.getMessage());
						e2.printStackTrace();
						// After a parse failure, the fields keep their old values and the listener
						// gets a null response. The hash is stored regardless.
						response = null;
					}

					instance.hash_ = hash;
				}
				if (listener != null && trulyChanged)
					listener.apiProcesserFinished(null, response);
				else {
					if (listener != null)
						listener.apiProcesserFinished(null, "sameCache");
				}
			}
		}
		catch (java.lang.NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
			Log.e("SettingsContent", "Null pointer exception while processing settings JSON error: " +  nullPointerException.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Null pointer parsing settings.");
		}
		catch (Exception e2) {
			e2.printStackTrace();
			Log.e("SettingsContent", "Unexpected exception while processing settings JSON error: " +  e2.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Unexpected error parsing settings.");
		}
	}

}
