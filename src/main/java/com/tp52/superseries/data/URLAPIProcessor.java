package com.tp52.superseries.data;

/**
 * Base of the processors that download a text resource through AsyncURLDownloader. The
 * downloader hands the body to DataUpdated on the main thread, or a failure to mListener.
 */
public abstract class URLAPIProcessor {

	public interface URLAPIProcessorListener {
		void apiProcesserFinished(URLAPIProcessor processor, String data);
		void apiProcesserError(URLAPIProcessor processor, String error);
	}

	protected URLAPIProcessorListener mListener;
	protected AsyncURLDownloader asyncDownloader;

	public URLAPIProcessor(URLAPIProcessorListener listener) {
		mListener = listener;
	}

	public abstract void DataUpdated(String data);

}
