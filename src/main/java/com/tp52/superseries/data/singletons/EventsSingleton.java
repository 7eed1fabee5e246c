/*
 * Keeps the parsed events feed on one shared instance and refreshes it through a URLDownloader.
 * Each static refresh method starts one downloader mode with a callback that passes the response,
 * its hash and any error to updateData. updateData parses the JSON with Gson into events, compares
 * the new hash with the stored one, stores it, and tells the listener the raw response,
 * "sameCache" or an error message. setLanguage replaces the downloader, so only refreshes started
 * after it use the new address.
 */
package com.tp52.superseries.data.singletons;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.URLDownloader;
import com.tp52.superseries.data.models.events.Events;

import java.util.Arrays;

public class EventsSingleton {


	/**
	 * Set only by setLanguage; it is still null while the constructor runs, so the first
	 * downloader always uses the fallback address.
	 */
	String url;
	URLDownloader downloader_;

	/**
	 * Created when the class loads, so every static method can use it without a setup call.
	 */
	private static EventsSingleton instance = new EventsSingleton();
	/**
	 * Hash of the last response that parsed, null before then, which makes changed report true on
	 * the first load.
	 */
	byte[] hash_;

	public static EventsSingleton getInstance() {
		return instance;
	}

	private EventsSingleton() {
		downloader_ = new URLDownloader(url != null ? url : "http://www.feed-host.example/json/json-event.json");
	}

	/**
	 * Any number other than 0, 1 or 2 falls to the default branch; the new downloader takes the
	 * place of the old one.
	 */
	public static void setLanguage(int language) {

		switch (language) {

			case 0:
				instance.url = "http://www.feed-host.example/json/json-event.json";
				break;

			case 1:
				instance.url = "http://www.feed-host.example/json/json-event.json";
				break;

			case 2:
				instance.url = "http://www.feed-host.example/json/json-event.json";
				break;

			default:
				instance.url = "http://www.feed-host.example/json/json-event.json";
				break;
		}

		instance.downloader_ = new URLDownloader(instance.url);

	}

	public static byte[] getHash() {
		return instance.hash_;
	}

	/**
	 * A missing hash on either side counts as a change. Example: hash_ null gives true; two arrays
	 * with the same bytes give false.
	 */
	public static boolean changed(byte[] newHash) {
		if (instance.hash_ == null || newHash == null)
			return true;
		return !Arrays.equals(instance.hash_, newHash);
	}

	public Events events;

	/**
	 * The four refresh methods differ only in the downloader mode they start; each one routes its
	 * result to updateData.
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
			if (e != null) {
				Log.e("EventsContent", "Downloading events content JSON failed Error: " +  e.getMessage());
				if (listener != null)
					listener.apiProcesserError(null,"Downloading content failed. Please check your internet connection.");
			}
			else {

				// Stays true when response is null, so the listener is then told finished with a
				// null body and hash_ is left alone.
				boolean trulyChanged = true;

				if (response != null) {
					try {
						events = new GsonBuilder().create().fromJson(response, Events.class);
						// Must run before hash_ is replaced below; in the other order it would
						// compare the hash with itself.
						trulyChanged = changed(hash);
					} catch (JsonSyntaxException e2) {
						Log.e("EventsContent", "JsonSyntaxException: " + e2.getMessage());
						e2.printStackTrace();
						// After a parse failure, the parsed data keeps its old value and the listener
						// gets the error, so a broken feed is not fetched again and again.
						if (listener != null)
							listener.apiProcesserError(null,"Reading content failed.");
						return;
					}

					instance.hash_ = hash;
				}
				// A hash equal to the stored one makes trulyChanged false, so the listener gets
				// the marker "sameCache" in place of the body.
				if (listener != null && trulyChanged)
					listener.apiProcesserFinished(null, response);
				else {
					if (listener != null)
						listener.apiProcesserFinished(null, "sameCache");
				}
			}
		}
		catch (java.lang.NullPointerException nullPointerException) {
			// Exceptions thrown by the listener's own callbacks also land here, so a listener can
			// get an error after a finished call.
			nullPointerException.printStackTrace();
			Log.e("EventsContent", "Null pointer exception while processing events JSON error: " +  nullPointerException.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Null pointer parsing teams.");
		}
		catch (Exception e2) {
			e2.printStackTrace();
			Log.e("EventsContent", "Unexpected exception while processing events JSON error: " +  e2.getMessage());
			if (listener != null)
				listener.apiProcesserError(null,"Unexpected error parsing teams.");
		}
	}

}
