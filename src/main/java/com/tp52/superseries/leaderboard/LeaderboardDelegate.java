/*
 * Callbacks that Leaderboard delivers on the main thread, one for each kind of event it forwards:
 * boat state, penalties, course info, mark roundings, audio streams and boat selection.
 */
package com.tp52.superseries.leaderboard;

public interface LeaderboardDelegate {
	public void leaderboardBoatPacket(int boat, int mark, float dsfl, float r, float g, int speed_kts, int status_code);
	public void leaderboardPenaltyPacket(int boat, int penalties);
	public void leaderboardCourseInfoPacket(int n_legs, float leg0_heading, int mark0_rounding);
	public void leaderboardRoundingMarkPacket(int boat, int mark, float dsfl);
	public void leaderboardAudioPacket(int n_streams, int[] data);
	public void leaderboardBoatSelected(int id);
}
