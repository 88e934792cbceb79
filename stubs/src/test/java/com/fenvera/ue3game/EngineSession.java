// The example (stubs/): one short engine session, doing the UE3 engine's part. It starts UE3JavaApp with a
// Google account on the device, calls the public methods as the engine would and prints each native
// callback ("native [...]"). Run: mvn -q test -Dtest=EngineSession
package com.fenvera.ue3game;

import com.google.android.gms.games.PlayGamesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EngineSession
{
	private static long Logins(boolean bLoggedIn)
	{
		return ShadowUE3JavaApp.Calls("GPSOnLoginChanged").stream().filter(Call -> Call[1].equals(bLoggedIn)).count();
	}

	@Test
	public void Run() throws Exception
	{
		DriveServer.Start();
		Engine.AddAccount("player@example.com");
		UE3JavaApp App = Engine.Start().get();
		PlayGamesServer.DefineAchievement(App.getString(R.string.achievement_01), "First Steps", "Finish the tutorial.", false);
		PlayGamesServer.DefineAchievement(App.getString(R.string.achievement_02), "Secret Room", "Find the hidden room.", true);
		PlayGamesServer.SubmitScore(App.getString(R.string.leaderboard_01), "g1001", "Rival One", 900);
		PlayGamesServer.SubmitScore(App.getString(R.string.leaderboard_01), "g1002", "Rival Two", 600);
		PlayGamesServer.SubmitScore(App.getString(R.string.leaderboard_01), "g1003", "Rival Three", 300);
		UE3JavaGooglePlayServices Gps = Engine.Support();

		Gps.Initialize(true, false, true);
		Gps.Login();
		Engine.RunUntil(() -> Logins(true) == 1);
		Gps.Logout();
		Engine.RunUntil(() -> Logins(false) > 0);
		Gps.Login();
		Engine.RunUntil(() -> Logins(true) == 2);

		Gps.UnlockAchievement(1, 100.0f);
		Gps.ReadAchievements();
		Engine.RunUntilCalled("GPSOnAchievementsRead", 1);

		Gps.SubmitLeaderboardScore(1, 750);
		Gps.ReadLeaderboardGlobalScores(1, 1, 10);
		Engine.RunUntilCalled("GPSOnLeaderboardScoresRead", 1);

		Gps.CreateFile(0, "slot0.sav", "level 1, 10 coins".getBytes(StandardCharsets.UTF_8));
		String FileId = (String) Engine.RunUntilCalled("GPSOnCreateFile", 1)[2];
		Gps.ListFiles();
		Engine.RunUntilCalled("GPSOnListFiles", 1);
		Gps.WriteFile(0, FileId, "level 2, 25 coins".getBytes(StandardCharsets.UTF_8));
		Engine.RunUntilCalled("GPSOnWriteFile", 1);
		Gps.ReadFile(0, FileId);
		System.out.println("read back: " + new String((byte[]) Engine.RunUntilCalled("GPSOnReadFile", 1)[3], StandardCharsets.UTF_8));

		Gps.Logout();
		Engine.RunUntil(() -> Logins(false) > 2);
	}
}
