/*
 * Downloads the main page feed through a URLDownloader and splits its top-level JSON object into
 * sections held on one shared instance. Each refresh method passes the downloader's result to
 * updateData. updateData lowercases the keys, orders them by a fixed tab list, parses countdown
 * and virtualeye into their own fields and every other object into a MainContent entry. It then
 * compares the response hash with the stored one and tells the listener the raw response,
 * "sameCache" or an error.
 */
package com.tp52.superseries.data.singletons;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tp52.superseries.data.URLAPIProcessor;
import com.tp52.superseries.data.URLDownloader;
import com.tp52.superseries.data.models.countdown.Countdown;
import com.tp52.superseries.data.models.maincontent.MainContent;
import com.tp52.superseries.data.models.virtualeye.Virtualeye;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageContentSingleton {

	/**
	 * Field initializers run before the constructor body, so the downloader is always built with
	 * this address.
	 */
	String url = "http://www.feed-host.example/json/json-news_en.json";
	URLDownloader downloader_;
	Context con;

	private static MainPageContentSingleton instance = new MainPageContentSingleton();
	/**
	 * Null until a response parses, so the first successful load always counts as changed.
	 */
	byte[] hash_;

	public static MainPageContentSingleton getInstance() {
		return instance;
	}

	private MainPageContentSingleton() {
		downloader_ = new URLDownloader(url);
	}

	public static byte[] getHash() {
		return instance.hash_;
	}

	public static boolean changed(byte[] newHash) {
		if (instance.hash_ == null || newHash == null)
			return true;
		return !Arrays.equals(instance.hash_, newHash);
	}

	public Countdown countdown;
	/**
	 * Rebuilt in place on each parse: cleared, then filled in the sorted key order.
	 */
	public ArrayList<MainContent> mainContent;
	/**
	 * Distinct section values of the mainContent entries, in the order they first appear.
	 */
	public ArrayList<String> contentTypes;
	public Virtualeye virtualeye;
	private int max_items;

	public static void refreshFromCache(final URLAPIProcessor.URLAPIProcessorListener listener) {
		// With no downloader the method returns and the listener is never called.
		if (instance.downloader_ != null) {
			instance.downloader_.refreshFromCache(new URLDownloader.RefreshCallback() {
				@Override
				public void done(String response, byte[] hash, Exception e) {
					instance.updateData(response, hash, e, listener);
				}
			});
		}
	}

	public static void refreshIfOutdated(final URLAPIProcessor.URLAPIProcessorListener listener) {
		instance.downloader_.refreshIfOutdated(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response, hash, e, listener);
			}
		});
	}

	public static void refreshFromSource(final URLAPIProcessor.URLAPIProcessorListener listener, Context con) {
		// The context is stored on the shared instance before the download starts.
		instance.con = con;
		instance.downloader_.refreshFromSource(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	public static void refresh(final URLAPIProcessor.URLAPIProcessorListener listener, Context con) {
		instance.con = con;
		instance.downloader_.refresh(new URLDownloader.RefreshCallback() {
			@Override
			public void done(String response, byte[] hash, Exception e) {
				instance.updateData(response,hash,e,listener);
			}
		});
	}

	void updateData(String response, byte[] hash, Exception e, URLAPIProcessor.URLAPIProcessorListener listener) {

		if (e != null) {
			if (e.getMessage() != null) {
				Log.e("MainPageContent", "Downloading main content JSON failed Error: " + e.getMessage());
			}
			if (listener != null)
				listener.apiProcesserError(null,"Downloading content failed. Please check your internet connection.");
		}
		else {

			boolean trulyChanged = true;

			if (response != null) {
				try {
					try {
						JSONObject jsonObject = new JSONObject(response);

						if (mainContent == null) {
							mainContent = new ArrayList<MainContent>();
						}
						// Clearing happens only after the text parses as a JSON object, so text
						// that is not JSON leaves the previous lists intact.
						mainContent.clear();

						if (contentTypes == null) {
							contentTypes = new ArrayList<String>();
						}
						contentTypes.clear();

						Iterator<?> keys = jsonObject.keys();
						JSONObject lowerCaseObject = new JSONObject();

						ArrayList<String> orderList = new ArrayList<>();

						// Keys are copied under lowercase names; two keys that differ only in case
						// end as one entry holding the value iterated last, while orderList names
						// it twice.
						while( keys.hasNext() ) {
							String key = (String)keys.next();
							orderList.add(key.toLowerCase());
							lowerCaseObject.put(key.toLowerCase(), jsonObject.get(key));
						}
						jsonObject = lowerCaseObject;

						final ArrayList<String> tabOrderList =  new ArrayList<>(Arrays.asList("news", "the-series", "race-office", "venue-guide", "countdown"));

						// Known tabs keep their fixed order, unknown keys go to the end
						Collections.sort(orderList, new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								if (!tabOrderList.contains(lhs)) {
									return 1;
								}
								else if (!tabOrderList.contains(rhs)) {
									return (-1);
								}
								// Example: keys news, countdown and race-office sort to news (0),
								// race-office (2), countdown (4); virtualeye is not in the list
								// and comes after them.
								return (tabOrderList.indexOf(lhs) - tabOrderList.indexOf(rhs));
							}
						});

						for(String key : orderList) {
							// A value that is not an object is no section
							if (jsonObject.optJSONObject(key) == null)
								continue;
							// countdown and virtualeye replace their own fields; each other object
							// becomes a MainContent whose type is its lowercased key.
							if (key.equals("countdown")) {
								countdown = new GsonBuilder().create().fromJson(jsonObject.optJSONObject(key).toString(), Countdown.class);
							}
							else if (key.equals("virtualeye")) {
								virtualeye = new GsonBuilder().create().fromJson(jsonObject.optJSONObject(key).toString(), Virtualeye.class);
							}
							else {
								MainContent mC = new GsonBuilder().create().fromJson(jsonObject.optJSONObject(key).toString(), MainContent.class);
								mC.setType(key);
								mainContent.add(mC);
								if (!contentTypes.contains(mC.getSection())) {
									contentTypes.add(mC.getSection());
								}
							}
						}
					}
					catch (JSONException e2) {
						Log.e("MainPageContent", "JSONException: " + e2.getMessage());
						if (listener != null)
							listener.apiProcesserError(null,"Reading content failed.");
						return;
					}

					// Reached only after the whole loop has run, and before hash_ is replaced, so
					// the new hash is compared with the previous one.
					trulyChanged = changed(hash);
				} catch (JsonSyntaxException e2) {
					// Gson failures inside the loop end here; hash_ keeps its old value and the
					// listener gets the error.
					Log.e("PhotosSingleton", "JsonSyntaxException: " + e2.getMessage());
					e2.printStackTrace();
					if (listener != null)
						listener.apiProcesserError(null,"Reading content failed.");
					return;
				}

				instance.hash_ = hash;
			}
			// A null response leaves trulyChanged true, so the listener is told finished with a
			// null body.
			if (listener != null && trulyChanged)
				listener.apiProcesserFinished(null, response);
			else {
				if (listener != null)
					listener.apiProcesserFinished(null, "sameCache");
			}
		}

	}



}
