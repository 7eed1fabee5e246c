package com.tp52.superseries.data.singletons;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.URLDownloader;
import com.tp52.superseries.data.models.youtube.YoutubeResponse;

import java.util.Arrays;

/**
 * Process-wide holder for the parsed YouTube feed and the hash of the last payload applied. The
 * feed URL is fixed when the instance is created.
 */
public class VideoSingleton {

	URLDownloader downloader_;

	private static VideoSingleton instance = new VideoSingleton();
	byte[] hash_;

	public static VideoSingleton getInstance() {
		return instance;
	}

	private VideoSingleton() {
		downloader_ = new URLDownloader("http://www.feed-host.example/json/json-youtube.json");
	}

	public YoutubeResponse youtubeResponse;

	public static void refreshFromSource(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refreshFromSource(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	public static void refreshFromCache(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refreshFromCache(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	/**
	 * Completion path shared by both refresh modes. Each download produces exactly one listener
	 * call: an error, the raw response, or "sameCache" when the hash matches the stored one.
	 */
	void updateData(String response, byte[] hash, Exception e, URLAPIProcessor.URLAPIProcessorListener listener) {
		try {
			if (e != null) {
				Log.e("VideoContent", "Downloading video content JSON failed Error: " +  e.getMessage());
				if (listener != null)
					listener.apiProcesserError(null,"Downloading content failed. Please check your internet connection.");
			}
			else {

				// Stays true when the response is null, so the listener then receives null as a
				// changed result.
				boolean trulyChanged = true;

				if (response != null) {
					try {
						youtubeResponse = new GsonBuilder().create().fromJson(response, YoutubeResponse.class);
						// Compared with the previous hash before it is replaced below.
						trulyChanged = !Arrays.equals(hash,instance.hash_);
					} catch (JsonSyntaxException e2) {
						Log.e("VideoSingleton", "JsonSyntaxException: " + e2.getMessage());
						e2.printStackTrace();
						// After a parse failure, the parsed data keeps its old value and the listener
						// gets the error, so a broken feed is not fetched again and again.
						if (listener != null)
							listener.apiProcesserError(null,"Reading content failed.");
						return;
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
			Log.e("VideoContent", "Null pointer exception while processing video JSON error: " +  nullPointerException.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Null pointer parsing videos.");
		}
		catch (Exception e2) {
			e2.printStackTrace();
			Log.e("VideoContent", "Unexpected exception while processing video JSON error: " +  e2.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Unexpected error parsing videos.");
		}
	}

}
