/*
 * Covers the helper's sign-in flow: with a device account, with the app-state flag set, through a
 * resolution the user accepts or declines, after BlockAuthorization, across stop and restart, and
 * with an unreachable server. Each test checks the GPSOnLoginChanged arguments, either true with
 * the server's player id and the account name or false with two empty strings. Where it applies, a
 * test also checks the progress or error dialog, the activity started for a result and the stored
 * can-connect flag.
 */
package com.fenvera.ue3game;

import static com.fenvera.ue3game.Engine.Support;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.google.android.gms.games.PlayGamesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	/**
	 * What a logout or failed login reports: not logged in, with an empty player id and account
	 * name.
	 */
	private static final Object[] LOGGED_OUT = {"GPSOnLoginChanged", false, "", ""};

	private static Object[] LoggedIn(String AccountName)
	{
		// The player id is derived from the account name just as the server does, so no server
		// lookup is needed.
		return new Object[] {"GPSOnLoginChanged", true, PlayGamesServer.PlayerId(AccountName), AccountName};
	}

	@Test
	public void LoginAfterStartReportsTheDeviceAccount()
	{
		Engine.AddAccount("ann@example.com");
		Engine.Start();
		Support().Initialize(true, false, false);
		Support().Login();
		// Login shows a progress dialog that stays up until the login callback has fired.
		ProgressDialog Progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(Progress.isShowing());
		assertArrayEquals(LoggedIn("ann@example.com"), Engine.RunUntilCalled("GPSOnLoginChanged", 1));
		assertFalse(Progress.isShowing());
	}

	@Test
	public void LoginWithAppStateRequestedCompletes()
	{
		Engine.AddAccount("gil@example.com");
		Engine.Start();
		Support().Initialize(true, true, false);
		Support().Login();
		assertArrayEquals(LoggedIn("gil@example.com"), Engine.RunUntilCalled("GPSOnLoginChanged", 1));
	}

	@Test
	public void AcceptedResolutionLogsIn()
	{
		// No account on the device, so connect fails with SIGN_IN_REQUIRED and a resolution that
		// the helper starts.
		ShadowActivity App = shadowOf(Engine.Start().get());
		Support().Initialize(true, false, false);
		Support().Login();
		// The failure is delivered later on the main looper, so the test runs the looper until the
		// resolution activity appears.
		Engine.RunUntil(() -> App.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult Resolution = App.getNextStartedActivityForResult();
		assertEquals(UE3JavaGooglePlayServices.RC_RESOLVE, Resolution.requestCode);
		// The account is added before the OK result, so the retried connect finds it.
		Engine.AddAccount("bob@example.com");
		App.receiveResult(Resolution.intent, Activity.RESULT_OK, null);
		assertArrayEquals(LoggedIn("bob@example.com"), Engine.RunUntilCalled("GPSOnLoginChanged", 1));
	}

	@Test
	public void DeclinedResolutionLogsOutAndBlocksLaterLogins()
	{
		ShadowActivity App = shadowOf(Engine.Start().get());
		Support().Initialize(true, false, false);
		Support().Login();
		Engine.RunUntil(() -> App.peekNextStartedActivityForResult() != null);
		// Declining logs out and stores false under CanConnectToPlayServicesString in
		// Cachedachievements, read here with true as the default.
		App.receiveResult(App.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertArrayEquals(LOGGED_OUT, Engine.RunUntilCalled("GPSOnLoginChanged", 1));
		assertFalse(Support().Cachedachievements.getBoolean(UE3JavaGooglePlayServices.CanConnectToPlayServicesString, true));
		// Number of native calls so far, to show that the blocked Login below adds none.
		int Calls = ShadowUE3JavaApp.Calls.size();

		Engine.AddAccount("cid@example.com");
		// With the stored flag false, Login returns false and starts nothing, even though an
		// account is now present.
		assertFalse(Support().Login());
		// Gives queued main-looper work a chance to run before the counts are compared, so a late
		// callback would be caught.
		Engine.RunUntil(() -> true);
		assertEquals(Calls, ShadowUE3JavaApp.Calls.size());
		assertNull(App.getNextStartedActivityForResult());
	}

	@Test
	public void BlockAfterSignInChangesNothingAndLoginFollowsLogout()
	{
		Engine.AddAccount("dee@example.com");
		Engine.Start();
		Support().Initialize(true, false, false);
		Support().Login();
		Engine.RunUntilCalled("GPSOnLoginChanged", 1);
		// Blocking after a successful sign-in does not stop a Login that follows a logout, which
		// still returns true and logs in.
		Support().BlockAuthorization();
		Support().Logout();
		assertArrayEquals(LOGGED_OUT, Engine.RunUntilCalled("GPSOnLoginChanged", 2));
		assertTrue(Support().Login());
		assertArrayEquals(LoggedIn("dee@example.com"), Engine.RunUntilCalled("GPSOnLoginChanged", 3));
	}

	@Test
	public void StopThenStartReconnectsByItself()
	{
		Engine.AddAccount("eve@example.com");
		ActivityController<UE3JavaApp> Controller = Engine.Start();
		Support().Initialize(true, false, false);
		Support().Login();
		Engine.RunUntilCalled("GPSOnLoginChanged", 1);
		// stop goes through the helper's onStop and restart reaches onStart again, which
		// reconnects and reports a second login with no new Login call.
		Controller.stop();
		Controller.restart();
		assertArrayEquals(LoggedIn("eve@example.com"), Engine.RunUntilCalled("GPSOnLoginChanged", 2));
	}

	@Test
	public void FailedConnectWithoutResolutionShowsErrorDialogAndLogsOut()
	{
		Engine.AddAccount("fay@example.com");
		UE3JavaApp App = Engine.Start().get();
		// Unreachable, so connect fails with NETWORK_ERROR and no resolution; the getErrorDialog
		// stub returns null, and the dialog checked below shows the unknown-issue message.
		PlayGamesServer.bReachable = false;
		Support().Initialize(true, false, false);
		Support().Login();
		assertArrayEquals(LOGGED_OUT, Engine.RunUntilCalled("GPSOnLoginChanged", 1));
		AlertDialog Error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Error.isShowing());
		assertEquals(App.getString(R.string.common_google_play_services_unknown_issue), shadowOf(Error).getMessage());
	}
}
