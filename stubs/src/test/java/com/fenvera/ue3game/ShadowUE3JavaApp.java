// Stand-in for the UE3 engine's native side (stubs/): a Robolectric shadow that receives UE3JavaApp's
// JNI callbacks, records each call (its name, then its arguments) and prints it.
package com.fenvera.ue3game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(UE3JavaApp.class)
public class ShadowUE3JavaApp extends ShadowActivity
{
	public static final List<Object[]> Calls = Collections.synchronizedList(new ArrayList<Object[]>());

	private static void Record(Object... Call)
	{
		Calls.add(Call);
		System.out.println("native " + Arrays.deepToString(Call));
	}

	// The recorded calls of one callback, oldest first.
	public static List<Object[]> Calls(String Name)
	{
		List<Object[]> Result = new ArrayList<Object[]>();
		synchronized (Calls)
		{
			for (Object[] Call : Calls)
			{
				if (Call[0].equals(Name))
				{
					Result.add(Call);
				}
			}
		}
		return Result;
	}

	@Implementation
	protected static void NativeCallback_GPSOnLoginChanged(boolean bLoggedIn, String PlayerId, String AccountName)
	{
		Record("GPSOnLoginChanged", bLoggedIn, PlayerId, AccountName);
	}

	@Implementation
	protected static void NativeCallback_GPSOnAchievementsRead(int[] Ids, String[] Names, String[] Descriptions, boolean[] bUnlocked, boolean[] bSecret)
	{
		Record("GPSOnAchievementsRead", Ids, Names, Descriptions, bUnlocked, bSecret);
	}

	@Implementation
	protected static void NativeCallback_GPSOnLeaderboardScoresRead(int LeaderboardId, String[] PlayerIds, String[] PlayerNames, long[] Ranks, long[] Scores)
	{
		Record("GPSOnLeaderboardScoresRead", LeaderboardId, PlayerIds, PlayerNames, Ranks, Scores);
	}

	@Implementation
	protected static void NativeCallback_GPSOnListFiles(String[] FileIds, String[] FileNames)
	{
		Record("GPSOnListFiles", FileIds, FileNames);
	}

	@Implementation
	protected static void NativeCallback_GPSOnReadFile(int FileIndex, String FileId, byte[] FileData)
	{
		Record("GPSOnReadFile", FileIndex, FileId, FileData);
	}

	@Implementation
	protected static void NativeCallback_GPSOnCreateFile(int FileIndex, String FileId)
	{
		Record("GPSOnCreateFile", FileIndex, FileId);
	}

	@Implementation
	protected static void NativeCallback_GPSOnWriteFile(int FileIndex, String FileId)
	{
		Record("GPSOnWriteFile", FileIndex, FileId);
	}
}
