// Stand-in for Google Play services (stubs/): one ranked row of a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore
{
	private final Player mScoreHolder;
	private final long mRank;
	private final long mRawScore;

	public LeaderboardScore(Player ScoreHolder, long Rank, long RawScore)
	{
		mScoreHolder = ScoreHolder;
		mRank = Rank;
		mRawScore = RawScore;
	}

	public Player getScoreHolder()
	{
		return mScoreHolder;
	}

	public long getRank()
	{
		return mRank;
	}

	public long getRawScore()
	{
		return mRawScore;
	}
}
