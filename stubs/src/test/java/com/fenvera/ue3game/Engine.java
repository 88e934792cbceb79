// Stand-in for the UE3 engine's host (stubs/): starts UE3JavaApp under Robolectric as the game does,
// and runs the main looper while the engine waits for its callbacks.
package com.fenvera.ue3game;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.google.android.gms.games.PlayGamesServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

public final class Engine
{
	public static ActivityController<UE3JavaApp> Start()
	{
		ShadowUE3JavaApp.Calls.clear();
		PlayGamesServer.Reset();
		return Robolectric.buildActivity(UE3JavaApp.class).setup();
	}

	// The singleton that the app's start created, as the engine reaches it.
	public static UE3JavaGooglePlayServices Support()
	{
		return UE3JavaGooglePlayServices.PlayServicesSupport;
	}

	// Logs in with the games client alone, as the engine does at start.
	public static void LogIn()
	{
		Support().Initialize(true, false, false);
		Support().Login();
		RunUntilCalled("GPSOnLoginChanged", 1);
	}

	public static void AddAccount(String AccountName)
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(AccountName, "com.google"));
	}

	// Runs the main looper until Done holds, for at most 20 seconds.
	public static void RunUntil(BooleanSupplier Done)
	{
		long Deadline = System.currentTimeMillis() + 20000;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (Done.getAsBoolean())
			{
				return;
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		while (System.currentTimeMillis() < Deadline);
		throw new AssertionError("timed out waiting for the engine's callbacks");
	}

	// Runs the main looper until the callback Name has been called Count times in all.
	public static Object[] RunUntilCalled(final String Name, final int Count)
	{
		RunUntil(() -> ShadowUE3JavaApp.Calls(Name).size() >= Count);
		return ShadowUE3JavaApp.Calls(Name).get(Count - 1);
	}
}
