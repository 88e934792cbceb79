// Stand-in for Google Play services (stubs/): the rows of a leaderboard load.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore>
{
	public LeaderboardScoreBuffer(List<LeaderboardScore> Rows)
	{
		super(Rows);
	}
}
