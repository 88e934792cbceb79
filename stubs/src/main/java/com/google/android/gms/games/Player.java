// Stand-in for Google Play services (stubs/): a player of the game.
package com.google.android.gms.games;

public final class Player
{
	private final String mPlayerId;
	private final String mDisplayName;

	public Player(String PlayerId, String DisplayName)
	{
		mPlayerId = PlayerId;
		mDisplayName = DisplayName;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
