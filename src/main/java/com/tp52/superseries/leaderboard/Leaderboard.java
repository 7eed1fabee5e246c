/*
 * Java wrapper around a native leaderboard object whose handle is kept in address_.
 * createOrRefresh loads the two shared libraries and either creates the native object or refreshes
 * the existing one. Every other command forwards to its native counterpart only while the handle
 * is non-zero, so calls made before creation or after destroy do nothing. The fire* methods turn
 * event values into LeaderboardDelegate calls and post them to the main thread through a Handler.
 */
package com.tp52.superseries.leaderboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

public class Leaderboard {
    /**
     * Bound to the context's main looper, so posted runnables run on the UI thread whichever
     * thread calls the fire* methods.
     */
    Handler handler_;
	LeaderboardDelegate delegate_;
	/**
	 * Opaque handle returned by native create; 0 means no native object exists, and every wrapper
	 * checks for that.
	 */
	long address_;
	
    public Leaderboard(Context context) {
    	handler_ = new Handler(context.getMainLooper());
    	delegate_ = null;
    	address_ = 0;
    }
    
    public void setDelegate(LeaderboardDelegate delegate) {
    	delegate_ = delegate;
    }

	/**
	 * The first successful call creates the native object and later calls only refresh it, so it
	 * is never created twice. The libraries are loaded on every call, but System.loadLibrary
	 * ignores a library that is already loaded.
	 */
	public void createOrRefresh(AssetManager assetManager) {
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("leaderboard");
			if (address_ == 0)
				address_ = create(assetManager);
			else
				refresh(address_);
		} catch (UnsatisfiedLinkError err) {
			// On a missing library the error is only logged and address_ stays 0, so every later
			// command is silently skipped.
			Log.e("LIBRARIES", err.getMessage());
		}
	}
	
	/**
	 * Setting the handle back to 0 after freeing stops a second destroy, or any other command,
	 * from reaching the freed object; a later createOrRefresh then builds a new one.
	 */
	public void destroy() {
		if (address_ != 0) {
			destroy(address_);
			address_ = 0;
		}
	}
	
	/**
	 * Unlike createOrRefresh, this never creates the native object; before creation it does
	 * nothing.
	 */
	public void refresh() {
		if (address_ != 0)
			refresh(address_);
	}
	
	public void setTeamInfo(int index, String name, String shortName, String flag, float r, float g, float b) {
		if (address_ != 0)
			setTeamInfo(address_, index, name, shortName, flag, r, g, b);
	}
	
	public void processLivePacket(byte[] data) {
		if (address_ != 0)
			processLivePacket(address_, data);
	}
	
	public void startReplay(String name) {
		if (address_ != 0)
			startReplay(address_, name);
	}
	
	public void stop() {
		if (address_ != 0)
			stop(address_);
	}
	
	public void selectBoat(int boat, boolean centre) {
		if (address_ != 0)
			selectBoat(address_, boat, centre);
	}
	
	public void selectNearestBoat(float x, float y) {
		if (address_ != 0)
			selectNearestBoat(address_, x, y);
	}
	
	public void drag(float dx, float dy) {
		if (address_ != 0)
			drag(address_, dx, dy);		
	}
	
	public void zoom(boolean startZooming, float factor) {
		if (address_ != 0)
			zoom(address_, startZooming, factor);
	}
	
	public void resize(float width, float height) {
		if (address_ != 0)
			resize(address_, width, height);
	}
	
	public void tick(float timeStep) {
		if (address_ != 0)
			tick(address_, timeStep);
	}
	
	public void draw() {
		if (address_ != 0)
			draw(address_);
	}
	
	// delegate callbacks are posted to the main thread
	
	public void fireLeaderboardBoatPacket(final int boat, final int mark, final float dsfl, final float r, final float g, final int speed_kts, final int status_code) {
		// The delegate is read once into a final local, so the runnable calls the delegate set at
		// posting time even if setDelegate changes it before the runnable runs. An event fired
		// while no delegate is set is dropped, not queued.
		if (delegate_ != null) {
    		final LeaderboardDelegate delegate = delegate_;
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.leaderboardBoatPacket(boat, mark, dsfl, r, g, speed_kts, status_code);
				}
			});
    	}
	}

	public void fireLeaderboardPenaltyPacket(final int boat, final int penalties) {
		if (delegate_ != null) {
    		final LeaderboardDelegate delegate = delegate_;
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.leaderboardPenaltyPacket(boat, penalties);
				}
			});
    	}
	}
	
	public void fireLeaderboardCourseInfoPacket(final int n_legs, final float leg0_heading, final int mark0_rounding) {
		if (delegate_ != null) {
    		final LeaderboardDelegate delegate = delegate_;
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.leaderboardCourseInfoPacket(n_legs, leg0_heading, mark0_rounding);
				}
			});
    	}
	}

	public void fireLeaderboardRoundingMarkPacket(final int boat, final int mark, final float dsfl) {
		if (delegate_ != null) {
    		final LeaderboardDelegate delegate = delegate_;
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.leaderboardRoundingMarkPacket(boat, mark, dsfl);
				}
			});
    	}
	}

	/**
	 * The same array object reaches the delegate later on the UI thread, so changes the caller
	 * makes to it in the meantime are what the delegate sees.
	 */
	public void fireLeaderboardAudioPacket(final int n_streams, final int[] data) {
		if (delegate_ != null) {
    		final LeaderboardDelegate delegate = delegate_;
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.leaderboardAudioPacket(n_streams, data);
				}
			});
    	}
	}
	
	public void fireLeaderboardBoatSelected(final int boat) {
		if (delegate_ != null) {
    		final LeaderboardDelegate delegate = delegate_;
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.leaderboardBoatSelected(boat);
				}
			});
    	}		
	}
	
	/**
	 * post returns at once; runnables posted this way run in posting order, so the delegate
	 * receives events in the order they were fired.
	 */
	private void runOnUiThread(Runnable r) {    	
		handler_.post(r);
	}

	/**
	 * Each native method takes the handle from create as its first argument.
	 */
	private native long create(AssetManager mgr);
	private native void destroy(long address);
	private native void refresh(long address);
	private native void setTeamInfo(long address, int index, String name, String shortName, String flag, float r, float g, float b);
	private native void processLivePacket(long address, byte[] data);
	private native void startReplay(long address, String name);
	private native void stop(long address);
	private native void selectBoat(long address, int id, boolean centre);
	private native void selectNearestBoat(long address, float x, float y);
	private native void drag(long address, float dx, float dy);
	private native void zoom(long address, boolean startZooming, float factor);
	private native void resize(long address, float width, float height);
	private native void tick(long address, float timeStep);
	private native void draw(long address);
}
