// Stand-in (stubs/) for the Play Games server behind Google Play services, not a class of the real
// library: the game's achievements and all-time best leaderboard scores, in memory, as a test or the
// engine session defines them. The signed-in player is the device's first Google account.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayGamesServer
{
	// When false the server can't be reached: connect() fails with NETWORK_ERROR.
	public static boolean bReachable = true;
	// Definitions, in state STATE_REVEALED or STATE_HIDDEN, and unlocks as "player id/achievement id".
	private static final Map<String, Achievement> Achievements = new LinkedHashMap<String, Achievement>();
	private static final Set<String> Unlocks = new HashSet<String>();
	// Leaderboard id -> player id -> that player's best score.
	private static final Map<String, Map<String, LeaderboardScore>> Scores = new HashMap<String, Map<String, LeaderboardScore>>();

	public static void Reset()
	{
		bReachable = true;
		Achievements.clear();
		Unlocks.clear();
		Scores.clear();
	}

	public static void DefineAchievement(String Id, String Name, String Description, boolean bHidden)
	{
		Achievements.put(Id, new Achievement(Id, Name, Description, bHidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED));
	}

	// The achievements as the given player sees them.
	public static List<Achievement> LoadAchievements(String PlayerId)
	{
		List<Achievement> Result = new ArrayList<Achievement>();
		for (Achievement Definition : Achievements.values())
		{
			boolean bUnlocked = Unlocks.contains(PlayerId + "/" + Definition.getAchievementId());
			Result.add(new Achievement(Definition.getAchievementId(), Definition.getName(), Definition.getDescription(), bUnlocked ? Achievement.STATE_UNLOCKED : Definition.getState()));
		}
		return Result;
	}

	public static void Unlock(String PlayerId, String AchievementId)
	{
		if (Achievements.containsKey(AchievementId))
		{
			Unlocks.add(PlayerId + "/" + AchievementId);
		}
	}

	// Keeps the player's best score.
	public static void SubmitScore(String LeaderboardId, String PlayerId, String PlayerName, long Score)
	{
		Map<String, LeaderboardScore> Board = Scores.computeIfAbsent(LeaderboardId, Key -> new HashMap<String, LeaderboardScore>());
		LeaderboardScore Best = Board.get(PlayerId);
		if (Best == null || Score > Best.getRawScore())
		{
			Board.put(PlayerId, new LeaderboardScore(new Player(PlayerId, PlayerName), 0, Score));
		}
	}

	// The scores of a leaderboard, of every player or only of OnlyPlayerId, highest first, ranked from 1.
	public static List<LeaderboardScore> RankedScores(String LeaderboardId, String OnlyPlayerId)
	{
		List<LeaderboardScore> Rows = new ArrayList<LeaderboardScore>(Scores.getOrDefault(LeaderboardId, new HashMap<String, LeaderboardScore>()).values());
		Rows.removeIf(Row -> OnlyPlayerId != null && !OnlyPlayerId.equals(Row.getScoreHolder().getPlayerId()));
		Rows.sort((A, B) -> Long.compare(B.getRawScore(), A.getRawScore()));
		List<LeaderboardScore> Ranked = new ArrayList<LeaderboardScore>();
		for (LeaderboardScore Row : Rows)
		{
			Ranked.add(new LeaderboardScore(Row.getScoreHolder(), Ranked.size() + 1, Row.getRawScore()));
		}
		return Ranked;
	}

	public static String AccountName(Context context)
	{
		Account[] Accounts = AccountManager.get(context).getAccountsByType("com.google");
		return Accounts.length > 0 ? Accounts[0].name : null;
	}

	public static String PlayerId(String AccountName)
	{
		// Derived from the account name's hash, so each name always gives the same id; real Play
		// Games player ids are assigned by the server.
		return "g" + Integer.toUnsignedString(AccountName.hashCode());
	}
}
