/*
 * Stand-in for Google Play services' Games (not served here). The host's view: submitted scores
 * are kept in Games.Leaderboards.submitted (leaderboard id to its scores, in order), and
 * getLeaderboardIntent gives an Intent with action VIEW_LEADERBOARD naming the leaderboard in the
 * extra EXTRA_LEADERBOARD_ID; nothing handles that Intent.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Games {

	public static final Object API = "Games.API";
	public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static class Leaderboards {

		public static final String VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
		public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
		public static final Map<String, List<Long>> submitted = new LinkedHashMap<String, List<Long>>();

		public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			if (!submitted.containsKey(leaderboardId))
				submitted.put(leaderboardId, new ArrayList<Long>());
			submitted.get(leaderboardId).add(score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			return new Intent(VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}
	}
}
