/*
 * Exercises the helper's Drive file calls (create, list, write and read) against a DriveServer
 * started before each test. Each answer comes back through a GPSOn native callback carrying the
 * index the caller passed and the file id, and the tests wait for it with Engine.RunUntilCalled.
 * They also cover offline and queued requests, the absence of late answers after logout, and
 * Drive-only sign-in through the account picker.
 */
package com.fenvera.ue3game;

import static com.fenvera.ue3game.Engine.Support;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DriveTest
{
	private static byte[] Bytes(String Text)
	{
		return Text.getBytes(StandardCharsets.UTF_8);
	}

	@Before
	public void StartDriveServer() throws Exception
	{
		// Runs before each test, so the helper's Drive requests have a server to reach.
		DriveServer.Start();
	}

	private static void LogIn()
	{
		Engine.AddAccount("ann@example.com");
		Engine.Start();
		// Third flag on for Drive; the Drive-only test below passes false as the first flag and
		// then has to go through the account picker.
		Support().Initialize(true, false, true);
		Support().Login();
		// Element 1 of the recorded arguments is bLoggedIn.
		assertEquals(true, Engine.RunUntilCalled("GPSOnLoginChanged", 1)[1]);
	}

	@Test
	public void CreateListWriteAndReadFiles()
	{
		LogIn();
		Support().CreateFile(0, "slot0.sav", Bytes("first"));
		// Element 2 is the id the server gave the new file; element 1 echoes the index 0 passed
		// in.
		String Id0 = (String) Engine.RunUntilCalled("GPSOnCreateFile", 1)[2];
		Support().CreateFile(1, "slot1.sav", Bytes("second"));
		String Id1 = (String) Engine.RunUntilCalled("GPSOnCreateFile", 2)[2];
		Support().ListFiles();
		// The listing returns ids and names in creation order, as parallel arrays.
		assertArrayEquals(new Object[] {"GPSOnListFiles", new String[] {Id0, Id1}, new String[] {"slot0.sav", "slot1.sav"}}, Engine.RunUntilCalled("GPSOnListFiles", 1));
		Support().WriteFile(1, Id1, Bytes("second, saved again"));
		assertArrayEquals(new Object[] {"GPSOnWriteFile", 1, Id1}, Engine.RunUntilCalled("GPSOnWriteFile", 1));
		Support().ReadFile(1, Id1);
		assertArrayEquals(new Object[] {"GPSOnReadFile", 1, Id1, Bytes("second, saved again")}, Engine.RunUntilCalled("GPSOnReadFile", 1));
	}

	@Test
	public void OfflineCreateAnswersNullAndQueuedReadOfUnknownIdAnswersNullData()
	{
		Engine.AddAccount("ann@example.com");
		Engine.Start();
		// Queued before Initialize and login; it is answered only once login completes, and the
		// unknown id gives null data in place of an error.
		Support().ReadFile(3, "f999");
		Support().Initialize(true, false, true);
		// Initialized but not logged in, so create is answered at once with a null file id.
		Support().CreateFile(0, "slot0.sav", Bytes("first"));
		assertArrayEquals(new Object[] {"GPSOnCreateFile", 0, null}, Engine.RunUntilCalled("GPSOnCreateFile", 1));
		Support().Login();
		assertArrayEquals(new Object[] {"GPSOnReadFile", 3, "f999", null}, Engine.RunUntilCalled("GPSOnReadFile", 1));
	}

	@Test
	public void LogoutAfterCreateSendsNoSecondAnswer()
	{
		LogIn();
		Support().CreateFile(0, "slot0.sav", Bytes("first"));
		Engine.RunUntilCalled("GPSOnCreateFile", 1);
		Support().Logout();
		Engine.RunUntilCalled("GPSOnLoginChanged", 2);
		// Logging out must not answer the finished create a second time: exactly one
		// GPSOnCreateFile is on record.
		assertEquals(1, ShadowUE3JavaApp.Calls("GPSOnCreateFile").size());
	}

	@Test
	public void DriveOnlyLoginPicksAnAccountAgainAfterCancel()
	{
		// No account on the device, so a Drive-only login has to go through the account picker.
		ShadowActivity App = shadowOf(Engine.Start().get());
		Support().Initialize(false, false, true);
		Support().Login();
		ShadowActivity.IntentForResult Picker = App.getNextStartedActivityForResult();
		assertEquals(UE3JavaGooglePlayServices.RC_ACCOUNT, Picker.requestCode);
		// Cancelling the picker reports logged out, with an empty player id and account name.
		App.receiveResult(Picker.intent, Activity.RESULT_CANCELED, null);
		assertArrayEquals(new Object[] {"GPSOnLoginChanged", false, "", ""}, Engine.RunUntilCalled("GPSOnLoginChanged", 1));

		// Unlike a declined games resolution in SignInTest, a cancelled picker does not block the
		// next Login, which opens the picker again.
		Support().Login();
		Picker = App.getNextStartedActivityForResult();
		assertEquals(UE3JavaGooglePlayServices.RC_ACCOUNT, Picker.requestCode);
		// The account is added to the device before the result arrives; the GoogleAuthUtil stub
		// issues tokens only for accounts the device holds.
		Engine.AddAccount("bob@example.com");
		App.receiveResult(Picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@example.com"));
		assertEquals(true, Engine.RunUntilCalled("GPSOnLoginChanged", 2)[1]);
	}
}
