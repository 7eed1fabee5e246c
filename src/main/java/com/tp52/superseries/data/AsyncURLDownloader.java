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
import java.util.concurrent.TimeUnit;

/**
 * One download through the application's OkHttpClient. The result goes, on the main thread, to
 * the URLAPIProcessor (DataUpdated with the body, or apiProcesserError on its listener) or to the
 * DataLoadedRawListener (the bytes, or ConnectionError). An HTTP status outside 2xx is a failure.
 */
public class AsyncURLDownloader {

	public interface DataLoadedRawListener {
		void DataUpdated(byte[] data);
		void ConnectionError(String error);
	}

	static OkHttpClient client_;

	URLAPIProcessor processor_;
	DataLoadedRawListener rawListener_;

	public static void init(OkHttpClient client) {
		client_ = client;
	}

	public AsyncURLDownloader(URLAPIProcessor processor) {
		processor_ = processor;
	}

	public AsyncURLDownloader(DataLoadedRawListener listener) {
		rawListener_ = listener;
	}

	public void startAsyncDataRequest(String url, int timeoutSeconds, boolean useCache) {
		startAsyncDataRequest(url, timeoutSeconds, useCache, false);
	}

	/**
	 * timeoutSeconds bounds the connect and every read. With useCache false the network is asked
	 * even when a fresh copy is cached (the answer is still stored in the cache). With
	 * cacheFallback true a failed network answer is replaced by the cached copy, if there is one.
	 */
	public void startAsyncDataRequest(String url, int timeoutSeconds, boolean useCache, boolean cacheFallback) {
		OkHttpClient client = client_.clone();
		client.setConnectTimeout(timeoutSeconds, TimeUnit.SECONDS);
		client.setReadTimeout(timeoutSeconds, TimeUnit.SECONDS);
		get(client, url, useCache ? null : CacheControl.FORCE_NETWORK, cacheFallback);
	}

	public void startAsyncRawDataRequest(String url) {
		get(client_, url, null, false);
	}

	void get(OkHttpClient client, final String url, CacheControl cacheControl, final boolean cacheFallback) {
		Request.Builder builder = new Request.Builder().url(url);
		if (cacheControl != null)
			builder.cacheControl(cacheControl);

		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				answer(null, e, url, cacheFallback);
			}

			@Override
			public void onResponse(Response response) {
				answer(response, null, url, cacheFallback);
			}
		});
	}

	/**
	 * Runs on OkHttp's thread, so the cache fallback may be fetched synchronously here.
	 */
	void answer(Response response, IOException e, String url, boolean cacheFallback) {
		try {
			if (e == null && !response.isSuccessful()) {
				response.body().close();
				e = new IOException("HTTP " + response.code() + " " + response.message() + " for " + url);
			}
			if (e != null && cacheFallback) {
				Response cached = client_.newCall(new Request.Builder().url(url).cacheControl(CacheControl.FORCE_CACHE).build()).execute();
				if (cached.isSuccessful()) {
					response = cached;
					e = null;
				}
				else
					cached.body().close();
			}
			if (e == null) {
				deliver(response.body().bytes(), null);
				return;
			}
		} catch (IOException e2) {
			e = e2;
		}
		deliver(null, e.getMessage() != null ? e.getMessage() : e.toString());
	}

	void deliver(final byte[] data, final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (processor_ != null) {
					if (error == null)
						processor_.DataUpdated(new String(data, StandardCharsets.UTF_8));
					else if (processor_.mListener != null)
						processor_.mListener.apiProcesserError(processor_, error);
				}
				else if (error == null)
					rawListener_.DataUpdated(data);
				else
					rawListener_.ConnectionError(error);
			}
		});
	}

}
