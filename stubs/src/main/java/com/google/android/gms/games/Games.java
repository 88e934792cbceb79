// Stand-in for Google Play services (stubs/): the Play Games API, answering from PlayGamesServer.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Players Players = new Players();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static String getCurrentAccountName(GoogleApiClient Client)
	{
		return PlayGamesServer.AccountName(Client.getContext());
	}

	public static PendingResult<Status> signOut(GoogleApiClient Client)
	{
		// Signs nobody out here; the real call signs the current player out.
		return new PendingResult<Status>(Status::new);
	}
}
