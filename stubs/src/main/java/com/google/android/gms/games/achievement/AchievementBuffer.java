// Stand-in for Google Play services (stubs/): the achievements of a load.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement>
{
	public AchievementBuffer(List<Achievement> Rows)
	{
		super(Rows);
	}
}
