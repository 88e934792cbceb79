/*
 * Passes the Android activity's lifecycle on to the Play services helper and declares the native
 * methods that carry its results back to the engine. The helper sits in a static field that
 * onCreate replaces with one bound to this activity, and onStart, onStop and onActivityResult then
 * reach it through that field, so they depend on onCreate having run first. The tests record each
 * native call's arguments in order, so each callback's parameter order is what they compare
 * against.
 */
package com.fenvera.ue3game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The game's activity: owns the Google Play services singleton and forwards its lifecycle to it.
// The NativeCallback_ methods are the engine's JNI entry points.
public class UE3JavaApp extends Activity
{
	@Override
	protected void onCreate(Bundle SavedInstanceState)
	{
		super.onCreate(SavedInstanceState);
		// Replaced on every onCreate, so after the activity is recreated the later callbacks reach
		// a helper built for the new activity and not the old one.
		UE3JavaGooglePlayServices.PlayServicesSupport = new UE3JavaGooglePlayServices(this);
		UE3JavaGooglePlayServices.PlayServicesSupport.onCreate();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		UE3JavaGooglePlayServices.PlayServicesSupport.onStart();
	}

	@Override
	protected void onStop()
	{
		// The helper stops before super.onStop, the reverse of the order in onStart, so it winds
		// down while the activity is still started.
		UE3JavaGooglePlayServices.PlayServicesSupport.onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int RequestCode, int ResponseCode, Intent IntentIn)
	{
		super.onActivityResult(RequestCode, ResponseCode, IntentIn);
		// Every result goes on, whatever its request code; any filtering by code (RC_RESOLVE,
		// RC_ACCOUNT and the screen codes the tests use) is left to the helper.
		UE3JavaGooglePlayServices.PlayServicesSupport.onActivityResult(RequestCode, ResponseCode, IntentIn);
	}

	/**
	 * The tests show failed or offline answers arriving here with null arrays, and logout as false
	 * with two empty strings.
	 */
	public static native void NativeCallback_GPSOnLoginChanged(boolean bLoggedIn, String PlayerId, String AccountName);
	public static native void NativeCallback_GPSOnAchievementsRead(int[] Ids, String[] Names, String[] Descriptions, boolean[] bUnlocked, boolean[] bSecret);
	public static native void NativeCallback_GPSOnLeaderboardScoresRead(int LeaderboardId, String[] PlayerIds, String[] PlayerNames, long[] Ranks, long[] Scores);
	public static native void NativeCallback_GPSOnListFiles(String[] FileIds, String[] FileNames);
	public static native void NativeCallback_GPSOnReadFile(int FileIndex, String FileId, byte[] FileData);
	public static native void NativeCallback_GPSOnCreateFile(int FileIndex, String FileId);
	public static native void NativeCallback_GPSOnWriteFile(int FileIndex, String FileId);
}
