/*
 * Turns a byte stream of framed race-tracking packets into boat, rounding, buoy, course, penalty
 * and audio records and passes each one to a delegate. parseData unescapes bytes into a scratch
 * array. At each 0x10 0x03 terminator it switches on the first stored byte and calls a process
 * method, which reads fixed big-endian offsets and fires the matching callback. Latitude/longitude
 * pairs in mark, V2 boat and V2 buoy packets go through utm. The first such position becomes an
 * origin shared by all later projections, so those coordinates come out as metres from that first
 * point.
 */
package com.tp52.superseries.leaderboard;

import android.util.Log;

public class VERacingDataParser {

	/**
	 * Gets each decoded record; while null, packets are still decoded but then dropped.
	 */
	private VERacingDataDelegate mDelegate;
	/**
	 * Set once the first projected position has fixed the origin; cleared only by
	 * disableReferenceLatitudeAndLongitude.
	 */
	boolean mReferenceLatitudeAndLongitudeReceived;
	/**
	 * Absolute UTM easting (mX0) and northing (mY0) of the origin, subtracted from every projected
	 * position; zero until the origin is fixed.
	 */
	double mX0;
	double mY0;
	/**
	 * Longitude of the origin, whose UTM zone every position uses.
	 */
	double mLon0;
	

	public static final int VE_AUDIOCHANNEL_COMMENTARY_ID = 255;
	public static final int VE_AUDIOCHANNEL_UNASSIGNED_ID = 254;
	/**
	 * Sizes VEAudioPacket.channel_ids and caps how many channel ids processAudioPacket copies.
	 */
	public static final int VE_MAX_AUDIO_CHANNELS = 32;

	
	/**
	 * Matched against the first unescaped byte of each packet.
	 */
	static final int kPacketIDCourseInfo = 0xA1;
	static final int kPacketIDWind = 0xA2;
	static final int kPacketIDBoat = 0xA3;
	static final int kPacketIDRoundTime = 0xA4;
	static final int kPacketIDMark = 0xA5;
	static final int kPacketIDPenalty = 0xA6;
	static final int kPacketIDCourseBoundary = 0xA9;
	static final int kPacketIDWarpboxHeartbeat = 0xA0;
	static final int kPacketIDServerHeartbeat = 0x60;

	static final int kPacketIDCourseInfoV2 = 0xB1;
	static final int kPacketIDWindV2 = 0xB2;
	static final int kPacketIDBoatPacketV2 = 0xB3;
	static final int kPacketIDRoundTimeV2 = 0xB4;
	static final int kPacketIDBouyPacketV2 = 0xB5;
	static final int kPacketIDPenaltyV2 = 0xB6;
	static final int kPacketIDCourseBoundaryV2 = 0xB9;
	static final int kPacketIDWarpboxHeartbeatV2 = 0xB0;


	static final int kPacketIDAudioPacket = 0xBA;

	/**
	 * Subtracted from an unsigned field to centre it on zero, so the top half of the range maps to
	 * non-negative values.
	 */
	static final int kTwoPow15 = 32768;    // 0x8000
	static final long kTwoPow31 = 2147483648L;  // 0x80000000
	
	/**
	 * Callbacks run synchronously inside parseData on the caller's thread, once per handled
	 * packet, each with a newly allocated record.
	 */
	public interface VERacingDataDelegate {
		public void boatData(VERacingDataBoatPacket data);
		public void roundingMarkData(VERacingRoundingMarkPacket data);
		public void buoyData(VERacingDataBuoyPacket data);
		public void courseInfoData(VERacingDataCourseInfoPacket data);
		public void penaltyData(VERacingDataPenalty data);
		public void audioPacket(VEAudioPacket data);
	}
	

	/**
	 * For V1 packets x and y are scaled wire values and version, speed and distance_from_leader
	 * stay 0; for V2 packets x and y are metres from the origin.
	 */
	public static class VERacingDataBoatPacket {
		public long RID;
		public long version;
		public long BID;
		public double time; 
		public double x; 
		public double y; 
		public double z; 
		public double heading; 
		public double heel; 
		public double pitch; 
		public long sails; 
		public long status;
		public long speed;
		public long distance_from_leader;
	}
	
	public static class VERacingRoundingMarkPacket {
		public long RID;
		public long BID;
		public long markID;
		public double time;
	}

	public static class VERacingDataBuoyPacket {
		public long buoyID; 
		public long state; 
		public long model;
		public double time; 
		public double x; 
		public double y; 
		public double heading; 
	}
	
	public static class VERacingDataCourseInfoPacket {
		public long RID; 
		public long start_time; 
		public long n_legs;
		public double course_angle; 
		public long race_status;
	}

	public static class VERacingDataPenalty {
		public long type; 
		public long boatID;
		public double time; 
		public long numberOfPenalities;
	}
	
	/**
	 * PID holds the packet-id byte itself; channel_ids entries at or past n_channels stay 0.
	 */
	public static class VEAudioPacket {
		public long PID; 
		public long version;
		public long n_channels; 
		public long[] channel_ids = new long[VE_MAX_AUDIO_CHANNELS];
	}
	
	/**
	 * mLon0 is not set here; the first projected position fills it.
	 */
	public VERacingDataParser(VERacingDataDelegate delegate) {
		super();
		mDelegate = delegate;
		mReferenceLatitudeAndLongitudeReceived = false;
		mX0 = 0.0;
		mY0 = 0.0;
	}
	
	public void setDelegate(VERacingDataDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Big-endian unsigned 32-bit value divided by 100, e.g. bytes 00 00 01 2C give 300 and then
	 * 3.0.
	 */
	private double convert4ByteToTimeOffset(long[] buffer, int ind) {
		return ( (buffer[ind] << 24) | (buffer[ind+1] << 16) | (buffer[ind+2] << 8) | (buffer[ind+3]) )  / 100.0; 
	}
		
	/**
	 * Big-endian 24-bit value divided by 10, e.g. 00 00 64 gives 100 and then 10.0.
	 */
	private double convert3ByteToTimeOffset(long[] buffer, int ind) {
		return ( (buffer[ind] << 16) | (buffer[ind+1] << 8) | (buffer[ind+2]) )  / 10.0; 
	}
	
	/**
	 * Offset-binary degrees at 1e-7 resolution: 80 00 00 00 gives 0.0, and 80 98 96 80 gives
	 * 10000000 and then 1.0.
	 */
	private double convert4ByteToCoord(long[] buffer, int ind) {
		return (( (buffer[ind] << 24) | (buffer[ind+1] << 16) | (buffer[ind+2] << 8) | (buffer[ind+3]) )  - kTwoPow31)  / 10000000.0;
	}

	/**
	 * Offset-binary 16-bit value with no scaling: 80 00 gives 0, and 80 64 gives 100.
	 */
	private double convert2ByteToCoord(long[] buffer, int ind) {
		return (( (buffer[ind] << 8) | (buffer[ind+1]) )  - kTwoPow15);
	}

	/**
	 * The flag and mLon0 are set before utm is called, which has two effects. The nested utm
	 * call's own enable step returns at once instead of recursing, and the zone is taken from this
	 * longitude. Zeroing mX0/mY0 first makes that call return absolute coordinates.
	 */
	private void enableReferenceLatitudeAndLongitude(double latitude, double longitude) {
		if( !mReferenceLatitudeAndLongitudeReceived ) {
			mReferenceLatitudeAndLongitudeReceived = true;
			mLon0 = longitude;
			mX0 = 0.0;
			mY0 = 0.0;
			UTMCoordinate reference = utm(latitude, longitude);
			mX0 = reference.x;
			mY0 = reference.y;
		}
	}
	
	/**
	 * Clears the origin so that the next projected position becomes the new origin and its zone.
	 */
	private void disableReferenceLatitudeAndLongitude() {
		mReferenceLatitudeAndLongitudeReceived = false;
		this.mX0 = 0.0;
		this.mY0 = 0.0;
	}

	public static class UTMCoordinate { public double x; public double y; }

	// WGS84 latitude/longitude to UTM, relative to the first position received
	private UTMCoordinate utm(double lat, double lon) {
		// On the first call this fixes the origin at this very point, so that position always
		// comes back as (0, 0).
		enableReferenceLatitudeAndLongitude(lat, lon);
		// central meridian of the origin's 6 degree zone
		int centralMeridian;
		// Truncates toward zero and then snaps to the 6-degree zone centre, e.g. 10.5 gives 10, 10
		// % 6 = 4, 10 - 4 + 3 = 9. For -10.5, Java's remainder keeps the sign: -10 % 6 = -4, so
		// -10 + 4 - 3 = -9.
		if (mLon0 >= 0.0) {
			int lonDeg = (int) mLon0;
			centralMeridian = lonDeg - lonDeg % 6 + 3;
		} else {
			int lonDeg = (int) mLon0;
			centralMeridian = lonDeg - lonDeg % 6 - 3;
		}
		// Converts degrees to radians (π/180).
		double latRad = lat * 0.017453292519943295;
		double lonRad = lon * 0.017453292519943295;
		double centralRad = centralMeridian * 0.017453292519943295;
		double sinLat = Math.sin(latRad);
		double cosLat = Math.cos(latRad);
		double tanLat = Math.tan(latRad);
		// southern hemisphere gets a false northing
		double falseNorthing = lat > 0.0 ? 0.0 : 1E07;
		// Because the test is lat > 0.0, latitude exactly 0 also takes the 1E07 false northing.
		double t = tanLat * tanLat;
		double c = 0.006739496735207596 * cosLat * cosLat;
		double a = (lonRad - centralRad) * cosLat;
		// meridional arc length
		double m = (0.9983242984545433 * latRad + -0.0025146070578944673 * Math.sin(2.0 * latRad)
				+ 2.639046588824926e-06 * Math.sin(4.0 * latRad) + -3.418046075912556e-09 * Math.sin(latRad * 6.0))
				* 6.378137E06;
		// radius of curvature in the prime vertical
		double n = 6.378137E06 / Math.sqrt(1.0 - 0.006694379983166804 * sinLat * sinLat);
		UTMCoordinate coordinate = new UTMCoordinate();
		double eastingTerms = (1.0 - t + c) * Math.pow(a, 3.0) / 6.0 + a;
		double tSquared = t * t;
		// Easting series, scaled by the UTM factor 0.9996 and shifted by the 500000 m false
		// easting.
		coordinate.x = 500000.0 + 0.9996 * n
				* (eastingTerms + (5.0 - 18.0 * t + tSquared + 72.0 * c - 0.39089081064204056) * Math.pow(a, 5.0) / 120.0);
		coordinate.y = falseNorthing + 0.9996 * (m + n * tanLat * (a * a / 2.0
				+ (5.0 - t + 9.0 * c + 4.0 * c * c) * Math.pow(a, 4.0) / 24.0
				+ (61.0 - 58.0 * t + tSquared + 600.0 * c - 2.224033922618507) * Math.pow(a, 6.0) / 720.0));
		// While the origin is being fixed, mX0/mY0 are still zero here, which yields the absolute
		// values stored as the origin.
		coordinate.x = coordinate.x - mX0;
		coordinate.y = coordinate.y - mY0;
		return coordinate;
	}
	
	
	/**
	 * Returns the number of 0x10 0x03 terminators seen, including those whose packet id has no
	 * handler.
	 */
	public int parseData(byte[] buffer) {
		int totalRead = buffer.length;
		// Allocated fresh on each call, so a packet whose bytes are split across two buffers never
		// reaches a handler.
		long[] mTempData= new long[1024];	

		int i = 0;
		int packetCount = 0;
		int tempDataIndex = 0;
		while(i < totalRead) {
			// 0x10 is an escape: the byte after it is stored as data unless it is 0x03, so 0x10
			// 0x10 stores a single 0x10.
			if(buffer[i] == 0x10) {
				// If 0x10 is the last byte of the buffer, parsing stops without storing it.
				i++;
				if(i >= totalRead)
					break;
				if(buffer[i] == 0x03) {
					// Handlers read fixed offsets and do not check tempDataIndex, so slots past
					// the current packet's length still hold earlier packets' bytes or zeros.
					switch ((int)mTempData[0])  {
					case kPacketIDBoat:
						processBoatPacket(mTempData, tempDataIndex);
						break;
					case kPacketIDRoundTime:
						break;
					case kPacketIDMark:
						processMarkPacket(mTempData, tempDataIndex);
						break;
					case kPacketIDPenalty:
						break;
					case kPacketIDCourseBoundary:
						break;
					case kPacketIDWarpboxHeartbeat:
					case kPacketIDServerHeartbeat:
					case kPacketIDCourseInfo:
					case kPacketIDWind:

						break;	
					case kPacketIDWarpboxHeartbeatV2:
						break;
					case kPacketIDCourseInfoV2:
						processV2CourseInfoPacket(mTempData, tempDataIndex);
						break;
					case kPacketIDWindV2:
						break;
					case kPacketIDBoatPacketV2:
						processBoatPacketV2(mTempData, tempDataIndex);
						break;
					case kPacketIDRoundTimeV2:
						processV2RoundingTimePacket(mTempData, tempDataIndex);
						break;
					case kPacketIDBouyPacketV2:
						processV2BouyPacket(mTempData, tempDataIndex);
						break;
					case kPacketIDPenaltyV2:
						processPenaltyPacketV2(mTempData, tempDataIndex);
						break;
					case kPacketIDCourseBoundaryV2:
						processCourseBoundaryPacketV2(mTempData, tempDataIndex);
						break;
					case kPacketIDAudioPacket:
						processAudioPacket(mTempData, tempDataIndex);
						break;
					default:
						break;
					}
					i++;
					packetCount++;
					// Resets the write position so the next packet's id lands in slot 0.
					tempDataIndex = 0;
					continue;
				}
				else {
					// Bytes past 1024 per packet are discarded, but the index keeps counting.
					if(mTempData.length > tempDataIndex)
						mTempData[tempDataIndex] = (buffer[i]&0x000000FF);
					tempDataIndex++;
				}
			} else {
				if(mTempData.length > tempDataIndex)
					mTempData[tempDataIndex] = (buffer[i]&0x000000FF);
				tempDataIndex++;
			}
			i++;
		}
		return packetCount;
	}
	
	void processCourseBoundaryPacketV2(long[] mTempData, int tempDataIndex) {
		
	}

	/**
	 * Layout: id, RID 1-2, BID 3-4, time 5-8, x 9-12, y 13-16, z 17-18, heading 19-20, heel 21-22,
	 * pitch 23-24, sails 25, status 26. Positions are not projected.
	 */
	void processBoatPacket(long[] mTempData, int tempDataIndex) {
		VERacingDataBoatPacket packet = new VERacingDataBoatPacket();
		packet.RID = (mTempData[1] << 8) | (mTempData[2]);
		packet.version = 0;
		packet.BID = (mTempData[3] << 8) | (mTempData[4]);
		packet.time = convert4ByteToTimeOffset(mTempData, 5);
		packet.x = convert4ByteToCoord(mTempData, 9);
		packet.y = convert4ByteToCoord(mTempData, 13);
		packet.z = convert2ByteToCoord(mTempData, 17);
		// Hundredths of a degree computed in float, e.g. 0x2328 = 9000 gives 90.0.
		packet.heading = ( (mTempData[19] << 8) | (mTempData[20]) ) / 100.f; 
		// Heel and pitch are offset by 90, so 0x2328 gives 90 - 90 = 0 and 0 gives -90.
		packet.heel = (( (mTempData[21] << 8) | (mTempData[22]) ) / 100.f)-90; 
		packet.pitch = (( (mTempData[23] << 8) | (mTempData[24]) ) / 100.f)-90; 
		packet.sails = mTempData[25]; 
		packet.status = mTempData[26];
		packet.speed = 0;
		packet.distance_from_leader = 0;
		
		if(mDelegate != null) 
			mDelegate.boatData(packet);	
	}

	
	/**
	 * Same fields as V1 shifted one byte by the version at 1, with latitude at 10 and longitude at
	 * 14. Adds speed at 28-29 and a 24-bit distance_from_leader at 30-32.
	 */
	void processBoatPacketV2(long[] mTempData, int tempDataIndex) {
		VERacingDataBoatPacket packet = new VERacingDataBoatPacket();
		packet.version = (mTempData[1]);
		packet.RID = (mTempData[2] << 8) | (mTempData[3]);
		packet.BID = (mTempData[4] << 8) | (mTempData[5]);
		packet.time = convert4ByteToTimeOffset(mTempData, 6);
		// Runs before the team-id check, so a packet that is rejected can still fix the origin.
		VERacingDataParser.UTMCoordinate utmVal = utm(convert4ByteToCoord(mTempData, 10),convert4ByteToCoord(mTempData, 14));
		packet.x = utmVal.x; 
		packet.y = utmVal.y; 
		packet.z = convert2ByteToCoord(mTempData, 18);
		packet.heading = ( (mTempData[20] << 8) | (mTempData[21]) ) / 100.f; 
		packet.heel = (( (mTempData[22] << 8) | (mTempData[23]) ) / 100.f)-90; 
		packet.pitch = (( (mTempData[24] << 8) | (mTempData[25]) ) / 100.f)-90; 
		packet.sails = mTempData[26]; 
		packet.status = mTempData[27];
		packet.speed   = (mTempData[28] << 8 )| (mTempData[29]);
		packet.distance_from_leader = (mTempData[30] << 16 )| (mTempData[31] << 8 )| (mTempData[32]);

        //Verify proper values on boat packet
        int teamIdFromBid = teamIdFromBoatId((int) packet.BID);
		// Records whose team id lies above the VE_NUM_BOATIDS ordinal are logged and not passed to
		// the delegate.
		if(teamIdFromBid > TeamBoatConstants.BoatType.VE_NUM_BOATIDS.ordinal()) {
			Log.e("ERROR", "Invalid boat packet");
        } 
        else {
			if(mDelegate != null) {
				mDelegate.boatData(packet);	
			}
		}
	}
	
	/**
	 * Byte 1 is skipped; start_time is a raw 32-bit value and course_angle a raw 16-bit value,
	 * neither scaled.
	 */
	void processV2CourseInfoPacket(long[] mTempData, int tempDataIndex) {
		VERacingDataCourseInfoPacket packet = new VERacingDataCourseInfoPacket();
		packet.RID = (mTempData[2] << 8) | (mTempData[3]);
		packet.start_time = (mTempData[4] << 24) | (mTempData[5] << 16) |(mTempData[6] << 8) | (mTempData[7]);;
		packet.n_legs = mTempData[8];
		packet.course_angle = (mTempData[9] << 8) | (mTempData[10]);
		packet.race_status = (mTempData[11]);

		if(mDelegate != null)
			mDelegate.courseInfoData(packet);
	}

	/**
	 * Layout after the id: byte 1 skipped, RID 2-3, BID 4-5, markID 6, time 7-10.
	 */
	void processV2RoundingTimePacket(long[] mTempData, int tempDataIndex) {
		VERacingRoundingMarkPacket packet = new VERacingRoundingMarkPacket();
		packet.RID = (mTempData[2] << 8) | (mTempData[3]);
		packet.BID = (mTempData[4] << 8) | (mTempData[5]);
		packet.markID = (mTempData[6]);
		packet.time = convert4ByteToTimeOffset(mTempData, 7);
		
		if (mDelegate != null) {
			mDelegate.roundingMarkData(packet);	
		}
	}

	/**
	 * Reached for the V1 mark id. Bytes 1-2 are skipped, latitude is at 12 and longitude at 16,
	 * and heading is in hundredths of a degree.
	 */
	void processMarkPacket(long[] mTempData, int tempDataIndex) {
		VERacingDataBuoyPacket packet = new VERacingDataBuoyPacket();
		packet.buoyID = (mTempData[3] << 8) | (mTempData[4]);
		packet.state = (mTempData[5] << 8) | (mTempData[6]);
		packet.model = (mTempData[7]);
		packet.time = convert4ByteToTimeOffset(mTempData, 8);
		VERacingDataParser.UTMCoordinate utmVal = utm(convert4ByteToCoord(mTempData, 12), convert4ByteToCoord(mTempData, 16));
		packet.x = utmVal.x; 
		packet.y = utmVal.y; 

		packet.heading = ( (mTempData[20] << 8) | (mTempData[21]) ) / 100.f; 
		
		if(mDelegate != null) 
			mDelegate.buoyData(packet);	
	}

	/**
	 * boatID 4-5, a 3-byte time at 6-8 in tenths, count at 10; bytes 1-3 and 9 are not read.
	 */
	void processPenaltyPacketV2(long[] mTempData, int tempDataIndex) {
		VERacingDataPenalty packet = new VERacingDataPenalty();
		packet.boatID = (mTempData[4] << 8) | (mTempData[5]);
		packet.time = convert3ByteToTimeOffset(mTempData, 6);
		packet.numberOfPenalities= (mTempData[10]);
		if(mDelegate != null) 
			mDelegate.penaltyData(packet);	
	}
	
	/**
	 * Same field order as processMarkPacket, one byte later: latitude at 13, longitude at 17,
	 * heading at 21-22.
	 */
	void processV2BouyPacket(long[] mTempData, int tempDataIndex) {
		VERacingDataBuoyPacket packet = new VERacingDataBuoyPacket();
		packet.buoyID = (mTempData[4] << 8) | (mTempData[5]);
		packet.state = (mTempData[6] << 8) | (mTempData[7]);
		packet.model = (mTempData[8]);
		packet.time = convert4ByteToTimeOffset(mTempData, 9);
		VERacingDataParser.UTMCoordinate utmVal = utm(convert4ByteToCoord(mTempData, 13), convert4ByteToCoord(mTempData, 17));
		packet.x = utmVal.x; 
		packet.y = utmVal.y; 
		packet.heading = ( (mTempData[21] << 8) | (mTempData[22]) ) / 100.f; 
		
		if(mDelegate != null) 
			mDelegate.buoyData(packet);	
	}
	
	void processAudioPacket(long[] mTempData, int tempDataIndex) {
		VEAudioPacket packet = new VEAudioPacket();
		
		packet.PID = mTempData[0]; 
		packet.version = mTempData[1]; 
		packet.n_channels = mTempData[2]; 
		
		// Copies at most VE_MAX_AUDIO_CHANNELS ids even when n_channels is larger, though
		// n_channels keeps the wire value.
		for (int channelNum = 0; channelNum < Math.min(packet.n_channels, VE_MAX_AUDIO_CHANNELS); channelNum++) {
			packet.channel_ids[channelNum] = mTempData[channelNum + 3];
		}
		
		if(mDelegate != null) 
			mDelegate.audioPacket(packet);	
	}
    /**
     * Takes bits 6 to 14, e.g. 320 (0x140) >> 6 = 5, masked to 5.
     */
    private int teamIdFromBoatId(int boatId) {
        return ((boatId >> 6) & 0x1FF);
    }
}
