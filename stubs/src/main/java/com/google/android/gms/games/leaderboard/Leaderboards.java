// Stand-in for Google Play services (stubs/): the leaderboards API, answering from PlayGamesServer, which
// keeps all-time best scores only (every span reads them). There is no friends graph: the social
// collection holds the signed-in player alone.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesServer;

import java.util.List;

public final class Leaderboards
{
	public static final class LoadScoresResult
	{
		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(List<LeaderboardScore> Scores)
		{
			mScores = new LeaderboardScoreBuffer(Scores);
		}

		public LeaderboardScoreBuffer getScores()
		{
			return mScores;
		}
	}

	public static final class LoadPlayerScoreResult
	{
		private final LeaderboardScore mScore;

		LoadPlayerScoreResult(LeaderboardScore Score)
		{
			mScore = Score;
		}

		// Null when the player has no score.
		public LeaderboardScore getScore()
		{
			return mScore;
		}
	}

	public void submitScore(GoogleApiClient Client, String LeaderboardId, long Score)
	{
		String AccountName = Games.getCurrentAccountName(Client);
		// The holder's name is the account name up to its '@', unlike the real service, which
		// shows the player's own display name.
		PlayGamesServer.SubmitScore(LeaderboardId, PlayGamesServer.PlayerId(AccountName), AccountName.split("@")[0], Score);
	}

	public Intent getLeaderboardIntent(GoogleApiClient Client, String LeaderboardId)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", LeaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient Client)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient Client, final String LeaderboardId, int Span, int Collection)
	{
		final String PlayerId = Games.Players.getCurrentPlayerId(Client);
		return new PendingResult<LoadPlayerScoreResult>(() ->
		{
			List<LeaderboardScore> Rows = PlayGamesServer.RankedScores(LeaderboardId, null);
			int PlayerIndex = IndexOfPlayer(Rows, PlayerId);
			return new LoadPlayerScoreResult(PlayerIndex < 0 ? null : Rows.get(PlayerIndex));
		});
	}

	/**
	 * MaxResults is not checked here; the real call requires it to be between 1 and 25.
	 */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient Client, final String LeaderboardId, int Span, final int Collection, final int MaxResults)
	{
		final String PlayerId = Games.Players.getCurrentPlayerId(Client);
		return new PendingResult<LoadScoresResult>(() ->
		{
			List<LeaderboardScore> Rows = PlayGamesServer.RankedScores(LeaderboardId, Collection == LeaderboardVariant.COLLECTION_SOCIAL ? PlayerId : null);
			return new LoadScoresResult(Rows.subList(0, Math.min(MaxResults, Rows.size())));
		});
	}

	// The rows around the player's own; a player with no score gets the top rows, as the real service does.
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient Client, final String LeaderboardId, int Span, final int Collection, final int MaxResults)
	{
		final String PlayerId = Games.Players.getCurrentPlayerId(Client);
		return new PendingResult<LoadScoresResult>(() ->
		{
			List<LeaderboardScore> Rows = PlayGamesServer.RankedScores(LeaderboardId, Collection == LeaderboardVariant.COLLECTION_SOCIAL ? PlayerId : null);
			int First = Math.max(0, Math.min(IndexOfPlayer(Rows, PlayerId) - MaxResults / 2, Rows.size() - MaxResults));
			return new LoadScoresResult(Rows.subList(First, Math.min(Rows.size(), First + MaxResults)));
		});
	}

	private static int IndexOfPlayer(List<LeaderboardScore> Rows, String PlayerId)
	{
		for (int Index = 0; Index < Rows.size(); Index++)
		{
			if (Rows.get(Index).getScoreHolder().getPlayerId().equals(PlayerId))
			{
				return Index;
			}
		}
		return -1;
	}
}
