/*
 * Checks the helper's leaderboard calls (submitting scores, reading the player's, friends', global
 * and local windows, and opening the screens) against PlayGamesServer. The server starts with five
 * other players on leaderboard 1, scoring 500 down to 100. Each read answers through
 * GPSOnLeaderboardScoresRead as the leaderboard id followed by parallel arrays of player ids,
 * names, ranks and scores, all null when offline or for an id that names no leaderboard.
 */
package com.fenvera.ue3game;

import static com.fenvera.ue3game.Engine.Support;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.PlayGamesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest
{
	/**
	 * Computed the same way the server derives ids from account names, so it can be compared with
	 * the ids that come back.
	 */
	private static final String ANN = PlayGamesServer.PlayerId("ann@example.com");

	// Starts the app with five other players' scores on the game's leaderboard: 500, 400, ... 100.
	private static UE3JavaApp Start()
	{
		Engine.AddAccount("ann@example.com");
		UE3JavaApp App = Engine.Start().get();
		for (int Player = 1; Player <= 5; Player++)
		{
			// Score is 600 - 100 * Player: p1 500, p2 400, p3 300, p4 200, p5 100.
			PlayGamesServer.SubmitScore(App.getString(R.string.leaderboard_01), "p" + Player, "Player " + Player, 600 - 100 * Player);
		}
		return App;
	}

	private static Object[] Scores(int Count)
	{
		return Engine.RunUntilCalled("GPSOnLeaderboardScoresRead", Count);
	}

	@Test
	public void SubmittedScoreReadsBackRankedAmongOthers()
	{
		Start();
		Engine.LogIn();
		// The server keeps only the best of 250 and 150, so ann ranks 4th, behind 500, 400 and
		// 300.
		Support().SubmitLeaderboardScore(1, 250);
		Support().SubmitLeaderboardScore(1, 150);
		// Id 9 names no leaderboard, and the global read of it below answers with null arrays.
		Support().SubmitLeaderboardScore(9, 999);
		Support().ReadLeaderboardPlayerScore(1);
		assertArrayEquals(new Object[] {"GPSOnLeaderboardScoresRead", 1, new String[] {ANN}, new String[] {"ann"}, new long[] {4}, new long[] {250}}, Scores(1));
		Support().ReadLeaderboardFriendsScores(1);
		// Only ann's row comes back, ranked 1, because ranking starts again from 1 after the rows
		// are filtered to one player.
		assertArrayEquals(new long[] {1}, (long[]) Scores(2)[4]);
		Support().ReadLeaderboardGlobalScores(9, 1, 5);
		assertArrayEquals(new Object[] {"GPSOnLeaderboardScoresRead", 9, null, null, null, null}, Scores(3));
	}

	@Test
	public void GlobalAndLocalReadsReturnTheirRankWindows()
	{
		Start();
		Engine.LogIn();
		Support().SubmitLeaderboardScore(1, 50);
		// Ann's 50 is lowest, at rank 6; a window starting at rank 2 with 3 rows gives ranks 2 to
		// 4, that is 400, 300 and 200.
		Support().ReadLeaderboardGlobalScores(1, 2, 3);
		assertArrayEquals(new Object[] {"GPSOnLeaderboardScoresRead", 1, new String[] {"p2", "p3", "p4"}, new String[] {"Player 2", "Player 3", "Player 4"}, new long[] {2, 3, 4}, new long[] {400, 300, 200}}, Scores(1));
		// Ann's best becomes 350, which ranks 3rd between p2 (400) and p3 (300), so a local window
		// of 3 rows gives p2, ann, p3.
		Support().SubmitLeaderboardScore(1, 350);
		Support().ReadLeaderboardLocalScores(1, 3);
		assertArrayEquals(new String[] {"p2", ANN, "p3"}, (String[]) Scores(2)[2]);
	}

	@Test
	public void ReadWhileOfflineAnswersNulls()
	{
		Start();
		// Initialized but never logged in, so the read is answered at once with nulls.
		Support().Initialize(true, false, false);
		Support().ReadLeaderboardLocalScores(1, 3);
		assertArrayEquals(new Object[] {"GPSOnLeaderboardScoresRead", 1, null, null, null, null}, Scores(1));
	}

	@Test
	public void ShowStartsTheRightScreenOnlyWhenConnected()
	{
		UE3JavaApp Game = Start();
		ShadowActivity App = shadowOf(Game);
		// Offline, neither call starts an activity.
		Support().ShowLeaderboard(1);
		Support().ShowLeaderboards();
		assertNull(App.getNextStartedActivityForResult());
		Engine.LogIn();
		Support().ShowLeaderboard(1);
		ShadowActivity.IntentForResult Leaderboard = App.getNextStartedActivityForResult();
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARD, Leaderboard.requestCode);
		// The intent names the leaderboard_01 resource id in its LEADERBOARD_ID extra.
		assertEquals(Game.getString(R.string.leaderboard_01), Leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		Support().ShowLeaderboards();
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARDS, App.getNextStartedActivityForResult().requestCode);
	}
}
