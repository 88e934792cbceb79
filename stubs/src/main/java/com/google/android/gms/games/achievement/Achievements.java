// Stand-in for Google Play services (stubs/): the achievements API, answering from PlayGamesServer.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesServer;

public final class Achievements
{
	public static final class LoadAchievementsResult
	{
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(AchievementBuffer AchievementsIn)
		{
			mAchievements = AchievementsIn;
		}

		public AchievementBuffer getAchievements()
		{
			return mAchievements;
		}
	}

	/**
	 * bForceReload is ignored here, while the real call, when it is true, clears locally cached
	 * data and fetches the latest from the server.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient Client, boolean bForceReload)
	{
		final String PlayerId = Games.Players.getCurrentPlayerId(Client);
		return new PendingResult<LoadAchievementsResult>(() -> new LoadAchievementsResult(new AchievementBuffer(PlayGamesServer.LoadAchievements(PlayerId))));
	}

	public void unlock(GoogleApiClient Client, String AchievementId)
	{
		PlayGamesServer.Unlock(Games.Players.getCurrentPlayerId(Client), AchievementId);
	}

	public Intent getAchievementsIntent(GoogleApiClient Client)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
