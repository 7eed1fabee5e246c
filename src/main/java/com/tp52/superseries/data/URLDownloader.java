package com.tp52.superseries.data;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads one feed URL through the application's OkHttpClient and its HTTP cache. Every answer
 * reaches the RefreshCallback on the main thread: the body and the MD5 of its bytes, or the
 * failure (an HTTP status outside 2xx counts as one).
 */
public class URLDownloader {

	public interface RefreshCallback {
		void done(String response, byte[] hash, Exception e);
	}

	static OkHttpClient client_;

	String url_;

	public static void init(OkHttpClient client) {
		client_ = client;
	}

	public URLDownloader(String url) {
		url_ = url;
	}

	/**
	 * Answers from the HTTP cache only, however old the copy is. When nothing is cached the cache
	 * answers 504, which is passed on as done(null, null, null).
	 */
	public void refreshFromCache(RefreshCallback callback) {
		get(CacheControl.FORCE_CACHE, callback);
	}

	/**
	 * Always asks the network; the answer replaces the cached copy.
	 */
	public void refreshFromSource(RefreshCallback callback) {
		get(CacheControl.FORCE_NETWORK, callback);
	}

	/**
	 * OkHttp's default rule: the cached copy while its max-age lasts, otherwise the network.
	 */
	public void refresh(RefreshCallback callback) {
		get(null, callback);
	}

	/**
	 * The network is asked only once the cached copy is stale; a fresh copy is answered from the
	 * cache, so an unchanged feed keeps its hash. This is the same rule as refresh.
	 */
	public void refreshIfOutdated(RefreshCallback callback) {
		refresh(callback);
	}

	void get(final CacheControl cacheControl, final RefreshCallback callback) {
		Request.Builder builder = new Request.Builder().url(url_);
		if (cacheControl != null)
			builder.cacheControl(cacheControl);

		client_.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				post(callback, null, null, e);
			}

			@Override
			public void onResponse(Response response) {
				try {
					byte[] body = response.body().bytes();
					if (cacheControl == CacheControl.FORCE_CACHE && response.code() == 504)
						post(callback, null, null, null);
					else if (!response.isSuccessful())
						post(callback, null, null, new IOException("HTTP " + response.code() + " " + response.message() + " for " + url_));
					else
						post(callback, new String(body, StandardCharsets.UTF_8), MessageDigest.getInstance("MD5").digest(body), null);
				} catch (IOException | NoSuchAlgorithmException e) {
					post(callback, null, null, e);
				}
			}
		});
	}

	static void post(final RefreshCallback callback, final String response, final byte[] hash, final Exception e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(response, hash, e);
			}
		});
	}

}
