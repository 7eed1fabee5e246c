/*
 * Holds the parsed photo gallery feed on one shared instance, loaded from a fixed address by a
 * URLDownloader. Every static refresh method starts a downloader mode whose callback hands the
 * response, its hash and any error to updateData. There the JSON is parsed with Gson into photos,
 * the new hash is checked against the stored one and saved, and the listener receives the raw
 * response, "sameCache" or an error message.
 */
package com.tp52.superseries.data.singletons;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.URLDownloader;
import com.tp52.superseries.data.models.photos.Photos;

import java.util.Arrays;

public class PhotosSingleton {

	URLDownloader downloader_;

	private static PhotosSingleton instance = new PhotosSingleton();
	/**
	 * Hash of the last response that parsed; null before the first one, so that load is always
	 * reported as changed.
	 */
	byte[] hash_;

	public static PhotosSingleton getInstance() {
		return instance;
	}

	private PhotosSingleton() {
		downloader_ = new URLDownloader("http://www.feed-host.example/json/json-gallery.json");
	}

	public static byte[] getHash() {
		return instance.hash_;
	}

	/**
	 * Either hash being null means changed. Example: first load with hash_ null gives true;
	 * identical bytes give false.
	 */
	public static boolean changed(byte[] newHash) {
		if (instance.hash_ == null || newHash == null)
			return true;
		return !Arrays.equals(instance.hash_, newHash);
	}

	public Photos photos;

	/**
	 * The refresh methods differ only in which downloader mode they call; each result goes to
	 * updateData.
	 */
	public static void refreshFromCache(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refreshFromCache(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});

	}

	public static void refreshIfOutdated(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refreshIfOutdated(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	public static void refreshFromSource(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refreshFromSource(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	public static void refresh(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refresh(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	void updateData(String response, byte[] hash, Exception e, URLAPIProcessor.URLAPIProcessorListener listener) {
		try {
			// On a download error nothing is parsed, so photos and hash_ stay as they were.
			if (e != null) {
				Log.e("PhotoContent", "Downloading photos content JSON failed Error: " +  e.getMessage());
				if (listener != null)
					listener.apiProcesserError(null,"Downloading content failed. Please check your internet connection.");
			}
			else {

				boolean trulyChanged = true;

				// Without a response nothing is parsed, trulyChanged stays true and the listener
				// is told finished with null.
				if (response != null) {
					try {
						photos = new GsonBuilder().create().fromJson(response, Photos.class);
						// Checked before hash_ is overwritten below, otherwise the hash would be
						// compared with itself.
						trulyChanged = changed(hash);
					} catch (JsonSyntaxException e2) {
						Log.e("PhotosSingleton", "JsonSyntaxException: " + e2.getMessage());
						e2.printStackTrace();
						// After a parse failure, the parsed data keeps its old value and the listener
						// gets the error, so a broken feed is not fetched again and again.
						if (listener != null)
							listener.apiProcesserError(null,"Reading content failed.");
						return;
					}

					instance.hash_ = hash;
				}
				// trulyChanged false means the hash matched, so the listener gets "sameCache"
				// instead of the body.
				if (listener != null && trulyChanged)
					listener.apiProcesserFinished(null, response);
				else {
					if (listener != null)
						listener.apiProcesserFinished(null, "sameCache");
				}
			}
		}
		catch (java.lang.NullPointerException nullPointerException) {
			// Exceptions from the listener's own callbacks also reach these handlers and come back
			// to it as errors.
			nullPointerException.printStackTrace();
			Log.e("TeamContent", "Null pointer exception while processing photos JSON error: " +  nullPointerException.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Null pointer parsing photos.");
		}
		catch (Exception e2) {
			e2.printStackTrace();
			Log.e("TeamContent", "Unexpected exception while processing photos JSON error: " +  e2.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Unexpected error parsing photos.");
		}
	}

}
