// Stand-in for Google Play services (stubs/): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players
{
	public String getCurrentPlayerId(GoogleApiClient Client)
	{
		return PlayGamesServer.PlayerId(Games.getCurrentAccountName(Client));
	}
}
