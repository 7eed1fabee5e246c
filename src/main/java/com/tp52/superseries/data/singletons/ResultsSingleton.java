package com.tp52.superseries.data.singletons;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.URLDownloader;
import com.tp52.superseries.data.models.results.Results;

import java.util.Arrays;

/**
 * Process-wide holder for the parsed results feed and the hash of the last payload applied. The
 * feed URL is fixed when the instance is created.
 */
public class ResultsSingleton {

	URLDownloader downloader_;

	private static ResultsSingleton instance = new ResultsSingleton();
	byte[] hash_;

	public static ResultsSingleton getInstance() {
		return instance;
	}

	private ResultsSingleton() {
		downloader_ = new URLDownloader("http://www.feed-host.example/json/json-results.json");
	}

	public Results results;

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

	/**
	 * Completion path shared by both refresh modes. Each download produces exactly one listener
	 * call: an error, the raw response, or "sameCache" when the hash matches the stored one.
	 */
	void updateData(String response, byte[] hash, Exception e, URLAPIProcessor.URLAPIProcessorListener listener) {
		try {
			if (e != null) {
				Log.e("ResultsContent", "Downloading results content JSON failed Error: " +  e.getMessage());
				if (listener != null)
					listener.apiProcesserError(null,"Downloading content failed. Please check your internet connection.");
			}
			else {

				// Stays true when the response is null, so the listener then receives null as a
				// changed result.
				boolean trulyChanged = true;

				if (response != null) {
					try {
						results = new GsonBuilder().create().fromJson(response, Results.class);
						// Compared with the previous hash before it is replaced below.
						trulyChanged = !Arrays.equals(hash,instance.hash_);
					} catch (JsonSyntaxException e2) {
						Log.e("ResultsSingleton", "JsonSyntaxException: " + e2.getMessage());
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
			Log.e("ResultsContent", "Null pointer exception while processing results JSON error: " +  nullPointerException.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Null pointer parsing results.");
		}
		catch (Exception e2) {
			e2.printStackTrace();
			Log.e("ResultsContent", "Unexpected exception while processing results JSON error: " +  e2.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Unexpected error parsing results.");
		}
	}

}
