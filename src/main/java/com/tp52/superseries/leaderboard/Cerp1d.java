package com.tp52.superseries.leaderboard;

/**
 * Keeps the last four timed samples in a ring buffer and interpolates
 * between them to estimate a value for a given time.
 * When a new sample arrives after a gap longer than the sample interval,
 * the older slots are refilled with evenly spaced points leading up to it.
 */
public final class Cerp1d {
	
	/**
	 * After each addSample, slot mTimeStampIdx holds the oldest sample and the slot just before it
	 * holds the newest.
	 */
	private LeaderboardUtility.VEFloatDataPoint[] mTimeStampPoints = new LeaderboardUtility.VEFloatDataPoint[4]; // pos array pt time stamps
	private int mTimeStampIdx = 0; // idx of current time data used to calc pos
	
	private static final float kTimeInterval = 2.0f;
	
	public Cerp1d() {
		
		// populate time stamps array 
		mTimeStampPoints[0] = new LeaderboardUtility.VEFloatDataPoint();
		mTimeStampPoints[1] = new LeaderboardUtility.VEFloatDataPoint();
		mTimeStampPoints[2] = new LeaderboardUtility.VEFloatDataPoint();
		mTimeStampPoints[3] = new LeaderboardUtility.VEFloatDataPoint();
		
		// Times of -1 make early samples look as if they follow a long gap, so addSample refills
		// these slots. A first sample after time 5 overwrites all three.
		mTimeStampPoints[0].time = -1.0f;
		mTimeStampPoints[1].time = -1.0f;
		mTimeStampPoints[2].time = -1.0f;
		mTimeStampPoints[3].time = -1.0f;
	}
	
	// Place an unchecked data point into the array and over-write dubious 
	// surrounding ones when found
	
	public void addSample(float val, float time) {
		mTimeStampPoints[mTimeStampIdx].time = time;
		mTimeStampPoints[mTimeStampIdx].val = val;
		
		int iTimeStampIdx0 = (mTimeStampIdx+1)%4; // adj time 1
		int iTimeStampIdx1 = (mTimeStampIdx+2)%4; // adj time 2
		int iTimeStampIdx2 = (mTimeStampIdx+3)%4; // adj time 3
		
		// sanitise adjacent values (error check) by using lerps between adj readings
		// if out of catch-all gradient window
		
		if (time - mTimeStampPoints[iTimeStampIdx2].time > kTimeInterval)
		{
			// Example: value 9 arrives at time 10, and the other slots are at times 5 (value 0),
			// 5.5 and 7. The last two become time 6 with value 2.997 and time 8 with value about
			// 6.
			if (time - mTimeStampPoints[iTimeStampIdx1].time > 2.0f * kTimeInterval)
			{
				if (time - mTimeStampPoints[iTimeStampIdx0].time > 3.0f * kTimeInterval)
				{
					mTimeStampPoints[iTimeStampIdx0].time = time - 3.0f * kTimeInterval;
					mTimeStampPoints[iTimeStampIdx0].val = val; // set adj time 0 to current val
				}
				
				mTimeStampPoints[iTimeStampIdx1].time = time - 2.0f * kTimeInterval;
				
				// interpolate a third of the way towards the new value
				
				mTimeStampPoints[iTimeStampIdx1].val = 
						mTimeStampPoints[iTimeStampIdx0].val +
						0.333f * ( val - mTimeStampPoints[iTimeStampIdx0].val );
			}
			
			mTimeStampPoints[iTimeStampIdx2].time = time - kTimeInterval;
			
			// interpolate half way towards the new value
			
			mTimeStampPoints[iTimeStampIdx2].val = 
					mTimeStampPoints[iTimeStampIdx1].val +
					0.5f * ( val - mTimeStampPoints[iTimeStampIdx1].val );
		}
		
		// advance the ring index on each add
		
		mTimeStampIdx = (mTimeStampIdx+1)%4;
	}
	
	public float getValueForTime(float queryTime) {
			
		// The parameter is 0 at the second-oldest sample's time and 1 one interval later. For
		// example, if that time is 6, a query at 7 gives 0.5.
		int iTimeStampIdx0 = mTimeStampIdx;
		int iTimeStampIdx1 = (mTimeStampIdx+1)%4;
		int iTimeStampIdx2 = (mTimeStampIdx+2)%4;
		int iTimeStampIdx3 = (mTimeStampIdx+3)%4;
		
		// given query time, interpolate across the four points, parameter clamped to [0,1]
		return  LeaderboardUtility.interpolatedPoint(mTimeStampPoints[iTimeStampIdx0].val, 
								   mTimeStampPoints[iTimeStampIdx1].val, 
								   mTimeStampPoints[iTimeStampIdx2].val, 
								   mTimeStampPoints[iTimeStampIdx3].val, 
								   Math.max(0, Math.min(1,(queryTime - mTimeStampPoints[iTimeStampIdx1].time) / kTimeInterval) ) );
	}
	
}
