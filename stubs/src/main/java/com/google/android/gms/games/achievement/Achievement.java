// Stand-in for Google Play services (stubs/): one achievement as the signed-in player sees it.
package com.google.android.gms.games.achievement;

/**
 * A final class of fixed values here; in Play services, Achievement is an interface.
 */
public final class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String mAchievementId;
	private final String mName;
	private final String mDescription;
	private final int mState;

	public Achievement(String AchievementId, String Name, String Description, int State)
	{
		mAchievementId = AchievementId;
		mName = Name;
		mDescription = Description;
		mState = State;
	}

	public String getAchievementId()
	{
		return mAchievementId;
	}

	public String getName()
	{
		return mName;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public int getState()
	{
		return mState;
	}
}
