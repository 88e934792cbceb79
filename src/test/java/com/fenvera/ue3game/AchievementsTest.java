/*
 * Checks how the Play services helper reads, unlocks and shows achievements, under Robolectric.
 * Each test defines two achievements on PlayGamesServer, drives the helper through Support(), then
 * waits with Engine.RunUntilCalled for the native callback and compares its recorded arguments,
 * whose first element is the callback name. The reads show that engine achievement id 1 stands for
 * the achievement_01 resource and id 2 for achievement_02.
 */
package com.fenvera.ue3game;

import static com.fenvera.ue3game.Engine.Support;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.PlayGamesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest
{
	// Starts the app with the game's two achievements on the server, the second one hidden.
	private static UE3JavaApp Start()
	{
		Engine.AddAccount("ann@example.com");
		UE3JavaApp App = Engine.Start().get();
		// Getting the resource ids needs the started App, so the definitions come after Start; the
		// server is consulted only when a read is delivered on the main looper.
		PlayGamesServer.DefineAchievement(App.getString(R.string.achievement_01), "First Blood", "Win a fight.", false);
		PlayGamesServer.DefineAchievement(App.getString(R.string.achievement_02), "Hidden Path", "Find the way.", true);
		return App;
	}

	private static Object[] Read(int Count)
	{
		Support().ReadAchievements();
		// Count is the total number of GPSOnAchievementsRead calls to wait for since the test
		// began, which is why a second read in one test passes 2.
		return Engine.RunUntilCalled("GPSOnAchievementsRead", Count);
	}

	@Test
	public void UnlockThenReadReportsUnlockedAndSecretFlags()
	{
		Start();
		Engine.LogIn();
		// Id 7 has no achievement behind it, and the read below shows it changes nothing.
		Support().UnlockAchievement(1, 100.0f);
		Support().UnlockAchievement(7, 100.0f);
		// Element 4 is bUnlocked and element 5 bSecret: First Blood is unlocked and revealed,
		// Hidden Path is locked and hidden.
		assertArrayEquals(new Object[] {"GPSOnAchievementsRead", new int[] {1, 2}, new String[] {"First Blood", "Hidden Path"}, new String[] {"Win a fight.", "Find the way."}, new boolean[] {true, false}, new boolean[] {false, true}}, Read(1));
	}

	@Test
	public void UnlockMadeOfflineReachesTheServerAfterTheNextRead()
	{
		Start();
		// Unlocked before login: the first read after login still reports it locked, and only the
		// read after that shows it as true.
		Support().UnlockAchievement(2, 100.0f);
		Engine.LogIn();
		assertArrayEquals(new boolean[] {false, false}, (boolean[]) Read(1)[4]);
		assertArrayEquals(new boolean[] {false, true}, (boolean[]) Read(2)[4]);
	}

	@Test
	public void ReadWhileOfflineAnswersNullsAndReadBeforeInitializeWaitsForLogin()
	{
		Start();
		// Queued before Initialize: it is not answered straight away but after login, as the
		// second callback with ids 1 and 2.
		Support().ReadAchievements();
		Support().Initialize(true, false, false);
		// Initialized but not logged in, so this read is answered at once with nulls in every
		// array slot.
		Support().ReadAchievements();
		assertArrayEquals(new Object[] {"GPSOnAchievementsRead", null, null, null, null, null}, Engine.RunUntilCalled("GPSOnAchievementsRead", 1));
		Engine.LogIn();
		assertArrayEquals(new int[] {1, 2}, (int[]) Engine.RunUntilCalled("GPSOnAchievementsRead", 2)[1]);
	}

	@Test
	public void ShowStartsTheScreenOnlyWhenConnected()
	{
		ShadowActivity App = shadowOf(Start());
		Support().ShowAchievements();
		// Offline, ShowAchievements starts no activity.
		assertNull(App.getNextStartedActivityForResult());
		Engine.LogIn();
		Support().ShowAchievements();
		assertEquals(UE3JavaGooglePlayServices.RC_ACHIEVEMENTS, App.getNextStartedActivityForResult().requestCode);
	}
}
