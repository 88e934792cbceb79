/*
 * Connects a native game layer to Google Play Games (sign-in, achievements, leaderboards) through
 * GoogleApiClient, and to the Drive REST API for files in the app data folder. Public requests
 * post their work to the UI thread with runOnUiThread, where the connection flags and the loader
 * list are changed. Sign-in is a chain: ConnectClients resets the connected mask,
 * ConnectNextClient picks the next requested client, and ConnectCurrentClient starts it. Then
 * onConnected, onConnectionFailed or a result forwarded to onActivityResult moves the chain on
 * until OnLoggedIn or GiveUp. Data requests are wrapped in loaders that wait until sign-in and are
 * cancelled on logout, and every outcome reaches native code through the static NativeCallback
 * methods of UE3JavaApp. A SharedPreferences store holds two sign-in gate flags and
 * per-achievement offline unlock flags.
 */
package com.fenvera.ue3game;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity must call onCreate before onStart, Initialize or any request, because the clients,
 * id maps and preferences are built there. It must also forward onStart, onStop and
 * onActivityResult.
 */
public class UE3JavaGooglePlayServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	// Singleton interface.
	public static UE3JavaGooglePlayServices PlayServicesSupport = null;
	private UE3JavaApp mActivity = null;
	
	// Google Play Services supported clients.
	public static final int CLIENT_NONE		= 0x00;
	public static final int CLIENT_GAMES	= 0x01;
	public static final int CLIENT_APPSTATE	= 0x02;
	public static final int CLIENT_DRIVE	= 0x04;
	public static final int CLIENT_ALL		= (CLIENT_GAMES | CLIENT_APPSTATE | CLIENT_DRIVE);
	
	// Google Play Services supported unique request codes.
	public static final int RC_RESOLVE		= 9001;
	public static final int RC_ACHIEVEMENTS	= 9002;
	public static final int RC_LEADERBOARD	= 9003;
	public static final int RC_LEADERBOARDS	= 9004;
	public static final int RC_ACCOUNT		= 9005;
	public static final int RC_AUTHORIZATION = 9006;
	public static final int RC_UNUSED		= 9010;
	
	// Local persistent storage of achievements.
	public static final String APP_PREFERENCES = "CachedAchievements";
	public SharedPreferences Cachedachievements;
	/**
	 * While this is false, onStart, Initialize, Login, ConnectClients and ConnectCurrentClient all
	 * refuse to connect. An absent value counts as true, and only BlockAuthorization writes false.
	 */
	public static final String CanConnectToPlayServicesString = "bCanConnectToPlayServices";
	/**
	 * Written true by ConnectNextClient once every requested client is connected. After that,
	 * BlockAuthorization refuses to close the gate.
	 */
	public static final String WasAuthorizedOnPlayServicesString = "bWasAuthorizedOnPlayServices";
	
	// Connection state.
	private int mRequestedClients = CLIENT_NONE;
	private int mConnectedClients = CLIENT_NONE;
	private int mClientCurrentlyConnecting = CLIENT_NONE;
	ProgressDialog mProgressDialog = null;
	private String mSignInMessage = null;
	private String mSignOutMessage = null;
	private String mUnknownErrorMessage = null;
	/**
	 * mStarted spans onStart to onStop. mInitialized is set by Initialize. mAutoLogin is set by
	 * Login and cleared by Logout, and it gates reconnecting in onStart and Initialize.
	 * mConnecting covers the sign-in chain, and mConnected is set by OnLoggedIn.
	 */
	private boolean mStarted = false;
	private boolean mInitialized = false;
	private boolean mAutoLogin = false;
	private boolean mConnecting = false;
	private boolean mConnected = false;
	/**
	 * Kept for ResolveConnectionResult, which reads it right after onConnectionFailed stores it.
	 * OnLoggedIn and OnLoggedOut clear it.
	 */
	private ConnectionResult mConnectionResult = null;
	
	// Authentication.
	static final String AccountNameSaveSlot = "GoogleAccountNameSlot";
	/**
	 * Used by DriveClient.connect to pick the credential's account. It is set from the account
	 * picker result, or copied from the connected games client.
	 */
	String mAccountName = null;
	
	// Clients.
	private GoogleApiClient mGamesClient = null;
	private DriveClient mDriveClient = null;
	
	// Resource id's.
	private Map<Integer, String> mAchievementIdUE3ToGPSMap = new TreeMap<Integer, String>();
	private Map<String, Integer> mAchievementIdGPSToUE3Map = new HashMap<String, Integer>();
	private Map<Integer, String> mLeaderboardIdUE3ToGPSMap = new TreeMap<Integer, String>();
	private Map<String, Integer> mLeaderboardIdGPSToUE3Map = new HashMap<String, Integer>();
	
	// Data load queue to handle on-the-fly loading.
	private static interface GPSLoader
	{
		void Cancel();
		void Load();
	}
	/**
	 * Loaders added by Load and removed by OnLoadComplete, or cancelled all together by
	 * OnLoggedOut.
	 */
	List<GPSLoader> mGPSLoaders = new ArrayList<GPSLoader>();
	
	public UE3JavaGooglePlayServices(UE3JavaApp Activity)
	{
		mActivity = Activity;
	}

	/**
	 * Must run before the other lifecycle and request methods, since they dereference the clients,
	 * maps and preferences set up here.
	 */
	public void onCreate()
	{
		BuildResourceIdMappingTable("achievement_", mAchievementIdUE3ToGPSMap, mAchievementIdGPSToUE3Map);
		BuildResourceIdMappingTable("leaderboard_", mLeaderboardIdUE3ToGPSMap, mLeaderboardIdGPSToUE3Map);
		
		mUnknownErrorMessage = mActivity.getString(R.string.common_google_play_services_unknown_issue);
		mSignInMessage = mActivity.getString(R.string.signing_in);
		mSignOutMessage = mActivity.getString(R.string.signing_out);

		// Initialize all clients.
		mGamesClient = new GoogleApiClient.Builder(mActivity, this, this)
			.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
			.build();
		// The Drive wrapper reports success through this object's onConnected, the same as the
		// games client built above with this object as both listeners.
		mDriveClient = new DriveClient(mActivity);
		
		Cachedachievements = mActivity.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	public void onStart()
	{
		mStarted = true;
		
		boolean bCanConnectToPlayServices = true;
		if (Cachedachievements != null)
		{
			bCanConnectToPlayServices = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}
		if (mConnecting)
		{
			// We are most likely resuming from an external activity.
			// Do nothing, we are already waiting for onConnected/onConnectionFailed callbacks.
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - already connecting, must be resuming from an external activity");
		}
		else if (!mAutoLogin)
		{
			// User explicitly signed out last time around.
			// Do nothing, require user to go through the login screen again.
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - not auto-logging in, user explicitly signed out");
		}
		else if (bCanConnectToPlayServices)
		{
			// Auto-login.
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - auto-logging in");
			// ConnectClients still does nothing until Initialize has set mInitialized. In that
			// case Initialize starts the connection itself, because mAutoLogin is already true.
			ConnectClients();
		}
	}

	/**
	 * DisconnectClients on a connected drive client calls onDisconnected, which runs OnLoggedOut.
	 * That tells native code the player logged out and cancels any queued loaders.
	 */
	public void onStop()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::onStop - disconnecting all clients");
		mConnected = false;
		DisconnectClients(CLIENT_ALL);
		DismissProgressDialog();
		mStarted = false;
	}
	
	/**
	 * Closes the sign-in gate only if no sign-in has ever fully succeeded. Example: the user
	 * cancels the resolution screen on first launch, the flag becomes false, and every later Login
	 * returns false without connecting. Once WasAuthorizedOnPlayServices is true, this only logs.
	 */
	public void BlockAuthorization()
	{
		SharedPreferences.Editor editor = Cachedachievements.edit();
		if(editor != null)
		{
			boolean bCanBlockAuthorization = (Cachedachievements.getBoolean(WasAuthorizedOnPlayServicesString, false) == false);
			
			if(bCanBlockAuthorization)
			{
				editor.putBoolean(CanConnectToPlayServicesString, false);
				editor.apply();
				
				Logout();
			}
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::BlockAuthorization: Can't block authorization, user is already authorized.");
			}
		}
	}

	// This must be forwarded from the app activity manually, since we're not extending it.
	public void onActivityResult(int RequestCode, int ResponseCode, Intent IntentIn)
	{
		if (RequestCode == RC_RESOLVE)
		{
			if (ResponseCode == Activity.RESULT_OK)
			{
				// mClientCurrentlyConnecting still names the client that failed, so the same
				// client is connected again now that the problem is resolved.
				ConnectCurrentClient();
			}
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - resove failed with response: " + ResponseCode);
				GiveUp();
				// GiveUp has already reported the logout. This may also close the gate for later
				// sessions and call Logout.
				BlockAuthorization();
			}
		}
		else if (RequestCode == RC_ACCOUNT)
		{
            if (ResponseCode == Activity.RESULT_OK && IntentIn != null && IntentIn.getExtras() != null)
            {
                String AccountName = IntentIn.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (AccountName != null)
                {
                	// Storing the name before reconnecting lets DriveClient.connect build the
                	// credential instead of opening the picker again.
                	mAccountName = AccountName;
        			Logger.LogOut("UE3JavaGooglePlayServices::onActivityResult - mAccountName: '" + mAccountName + "'");
        			ConnectCurrentClient();
                }
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - no account picked");
					GiveUp();
				}
            }
            else
            {
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - account picker failed");
				GiveUp();
            }
		}
		else if (RequestCode == RC_AUTHORIZATION)
		{
			if (ResponseCode == Activity.RESULT_OK)
			{
				// The user granted Drive access. DriveClient.connect finds mDrive built but not
				// connected and runs authenticate again.
				ConnectCurrentClient();
			}
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - authorization failed");
				GiveUp();
			}
		}
	}
	
	/**
	 * Returns the gate flag read on the calling thread. The mask and mInitialized are set later on
	 * the UI thread, so the return does not mean they are set yet. Example: bUseGames and
	 * bUseDrive true give mask 0x05.
	 */
	public boolean Initialize(final boolean bUseGames, final boolean bUseAppState, final boolean bUseDrive)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::Initialize");
		boolean bCanConnectToPlayServices = true;
		if (Cachedachievements != null)
		{
			bCanConnectToPlayServices = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}
		if(bCanConnectToPlayServices)
		{
			mActivity.runOnUiThread
			(
				new Runnable()
				{
					public void run()
				    {
				    	mRequestedClients = CLIENT_NONE;
				    	if (bUseGames) mRequestedClients |= CLIENT_GAMES;
				    	if (bUseAppState) mRequestedClients |= CLIENT_APPSTATE;
				    	if (bUseDrive) mRequestedClients |= CLIENT_DRIVE;
				    	mInitialized = true;
						// Connects here only if Login already enabled auto-login. Otherwise the
						// connection waits for Login.
						if (mAutoLogin && !mConnecting && !mConnected)
						{
							Logger.LogOut("BWF UE3JavaGooglePlayServices connect clients");
							ConnectClients();
						}
				    }
				}
			);
		}
		return bCanConnectToPlayServices;
	}

	/**
	 * Enabling auto-login also makes later onStart calls reconnect. ConnectClients still needs
	 * Initialize to have run, the activity to be started, and a network.
	 */
	public boolean Login()
	{
		Logger.LogOut("BWF: UE3JavaGooglePlayServices Login");
		boolean bCanConnectToPlayServices = true;
		if (Cachedachievements != null)
		{
			bCanConnectToPlayServices = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}
		if(bCanConnectToPlayServices)
		{
			mActivity.runOnUiThread
			(
				new Runnable()
				{
					public void run()
				   	{
			    		mAutoLogin = true;
						if (!mConnecting && !mConnected)
						{
							ConnectClients();
						}
				    }
				}
			);
		}
		return bCanConnectToPlayServices;
	}
	
	public boolean Logout()
	{
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	// Clearing auto-login stops onStart from reconnecting. The games client is
			    	// signed out here, and disconnected by onSignOutComplete once the sign-out
			    	// finishes; OnLoggedOut runs without waiting for it.
			    	mAutoLogin = false;
			    	if (mGamesClient != null && mGamesClient.isConnected())
			    	{
			    		ShowProgressDialog(mSignOutMessage);
			    		Games.signOut(mGamesClient).setResultCallback(new ResultCallback<Status>()
			    		{
			    			@Override
			    			public void onResult(Status result)
			    			{
			    				onSignOutComplete();
			    			}
			    		});
			    	}
			    	
			    	// DisconnectClients has no branch for the app state bit, so only the drive
			    	// client is affected here.
			    	DisconnectClients(CLIENT_APPSTATE | CLIENT_DRIVE);
			    	OnLoggedOut();
			    }
			}
		);
		return true;
	}

	/**
	 * Native code gets its answer through NativeCallback_GPSOnAchievementsRead, either from the
	 * loaded result or from Cancel when offline.
	 */
	public boolean ReadAchievements()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadAchievements");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	Load(new GPSLoaderAchievements(mGamesClient));
				}
			}
		);
		return true;
	}
	
	/**
	 * The cache flag is written whether or not the unlock was sent. The next achievements read
	 * then re-sends any unlock the server does not report yet.
	 */
	public boolean UnlockAchievement(final int AchievementIdIn, final float PercentCompleteIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	String AchievementId = ConvertIdUE3ToGPS(AchievementIdIn, mAchievementIdUE3ToGPSMap);
			    	if (mConnected)
			    	{
			    		if (AchievementId != null)
			    		{
			    			Games.Achievements.unlock(mGamesClient, AchievementId);
				    	}
				    	else
				    	{
				    		Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement - failed to convert achievement id");
				    	}
				    }
				    else
				    {
				    	Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement - failed to unlock achievement, not initialized or connected");
				    }
				    
					Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement: save achievement '" + AchievementId + "' to local cache");
					// The flag stays true until GPSLoaderAchievements sees the achievement
					// unlocked on the server and writes false.
					if (Cachedachievements != null && AchievementId != null)
					{
						SharedPreferences.Editor editor = Cachedachievements.edit();
						editor.putBoolean(AchievementId, true);
						editor.apply();
					}
				}
			}
		);
		return true;
	}
	
	/**
	 * Opens the Play Games achievements screen. Its result comes back under RC_ACHIEVEMENTS, which
	 * onActivityResult ignores.
	 */
	public boolean ShowAchievements()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ShowAchievements");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	if (mConnected)
					{
						Intent AchievementsIntent = Games.Achievements.getAchievementsIntent(mGamesClient);						
						mActivity.startActivityForResult(AchievementsIntent, RC_ACHIEVEMENTS);
					}
					else
					{
						Logger.LogOut("UE3JavaGooglePlayServices::ShowAchievements - failed to show achievements intent, not initialized or connected");
					}
				}
			}
		);
		return true;
	}
	
	public boolean ReadLeaderboardPlayerScore(int LeaderboardIdIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardPlayerScore");
		// Count 0 makes the loader use loadCurrentPlayerLeaderboardScore, so at most the player's
		// own row comes back.
		return ReadLeaderboardScores(new GPSLoaderLeaderboardScores(mGamesClient, LeaderboardIdIn, LeaderboardVariant.COLLECTION_PUBLIC, 0, 0));
	}
	
	public boolean ReadLeaderboardFriendsScores(int LeaderboardIdIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardFriendsScores");
		// Start 1 and Count 25 load the top 25 rows of the social collection.
		return ReadLeaderboardScores(new GPSLoaderLeaderboardScores(mGamesClient, LeaderboardIdIn, LeaderboardVariant.COLLECTION_SOCIAL, 1, 25));
	}
	
	public boolean ReadLeaderboardGlobalScores(int LeaderboardIdIn, int StartIn, int CountIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores");
		// Example: Start 11 and Count 10 load the top 20 rows and keep ranks 11 to 20. Start 0
		// switches to a window of CountIn rows centred on the player.
		return ReadLeaderboardScores(new GPSLoaderLeaderboardScores(mGamesClient, LeaderboardIdIn, LeaderboardVariant.COLLECTION_PUBLIC, StartIn, CountIn));
	}
	
	public boolean ReadLeaderboardLocalScores(int LeaderboardIdIn, int CountIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardLocalScores");
		// Start 0 means a player-centred window of CountIn rows in the public collection.
		return ReadLeaderboardScores(new GPSLoaderLeaderboardScores(mGamesClient, LeaderboardIdIn, LeaderboardVariant.COLLECTION_PUBLIC, 0, CountIn));
	}
	
	/**
	 * Returns true before the load has run. The outcome arrives only through the native
	 * leaderboard callback.
	 */
	private boolean ReadLeaderboardScores(final GPSLoaderLeaderboardScores Loader)
	{
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	Load(Loader);
				}
			}
		);
		return true;
	}

	/**
	 * Has no loader and no native callback. A score sent while offline, or for an unmapped id, is
	 * dropped with only a log line.
	 */
	public boolean SubmitLeaderboardScore(final int LeaderboardIdIn, final long ScoreIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
			    	if (!mConnected)
			    	{
			    		Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore - failed to submit score, not initialized or connected");
			    	}
			    	else if (LeaderboardId == null)
			    	{
			    		Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore - failed to convert leaderboard id");
			    	}
			    	else
			    	{
			    		Games.Leaderboards.submitScore(mGamesClient, LeaderboardId, ScoreIn);
			    	}
				}
			}
		);
		return true;
	}
	
	public boolean ShowLeaderboard(int LeaderboardIdIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboard");
		return ShowLeaderboardIntent(LeaderboardIdIn, RC_LEADERBOARD);
	}
	
	public boolean ShowLeaderboards()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboards");
		// The id 0 is never looked up, because RC_LEADERBOARDS selects the all-leaderboards
		// screen.
		return ShowLeaderboardIntent(0, RC_LEADERBOARDS);
	}
	
	// RC_LEADERBOARD shows the leaderboard with the given UE3 id, RC_LEADERBOARDS all leaderboards.
	private boolean ShowLeaderboardIntent(final int LeaderboardIdIn, final int RequestCode)
	{
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	if (!mConnected)
					{
						Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboardIntent - failed to show leaderboard intent, not initialized or connected");
					}
					else if (RequestCode == RC_LEADERBOARDS)
					{
						mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGamesClient), RC_LEADERBOARDS);
					}
					else
					{
						// For an unmapped id nothing is opened, and only the converter's log line
						// records it.
						String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
						if (LeaderboardId != null)
						{
							mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGamesClient, LeaderboardId), RC_LEADERBOARD);
						}
					}
				}
			}
		);
		return true;
	}
	
	/**
	 * The Drive loaders below report through NativeCallback methods called on a worker thread, not
	 * the UI thread.
	 */
	public boolean ListFiles()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ListFiles");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
					Load(new GPSLoaderListFiles(mDriveClient));
				}
			}
		);
		return true;
	}
	
	public boolean ReadFile(final int FileIndex, final String FileId)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadFile");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
					// FileIndex is passed back unchanged in the callback, so native code can match
					// the reply to its request.
					Load(new GPSLoaderReadFile(mDriveClient, FileIndex, FileId));
				}
			}
		);
		return true;
	}
	
	public boolean CreateFile(final int FileIndex, final String FileName, final byte[] FileData)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::CreateFile");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
			    	Load(new GPSLoaderCreateFile(mDriveClient, FileIndex, FileName, FileData));
				}
			}
		);
		return true;
	}
	
	public boolean WriteFile(final int FileIndex, final String FileId, final byte[] FileData)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::WriteFile");
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
			    {
					Load(new GPSLoaderWriteFile(mDriveClient, FileIndex, FileId, FileData));
				}
			}
		);
		return true;
	}
	
	/**
	 * Goes ahead only when ConnectivityManager reports a connected Wi-Fi or mobile network.
	 * Otherwise mConnecting stays false, so a later Login or Initialize can try again.
	 */
	private void ConnectClients()
	{
		ConnectivityManager ConnManager = (ConnectivityManager)mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo WifiNetworkInfo = ConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean HaveWifi = false;
		if (WifiNetworkInfo != null)
		{
			HaveWifi = WifiNetworkInfo.isConnected();
		}
		NetworkInfo MobileNetworkInfo = ConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean HaveMobileData = false;
		if (MobileNetworkInfo != null)
		{
			HaveMobileData = MobileNetworkInfo.isConnected();
		}
		
		if (HaveWifi || HaveMobileData)
		{
			Logger.LogOut("BWF: UE3JavaGooglePlayServices ConnectClients");
			boolean bCanConnectToPlayServices = true;
			if (Cachedachievements != null)
			{ bCanConnectToPlayServices = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true); }
			if (mStarted && mInitialized && bCanConnectToPlayServices)
			{
				// Clearing the mask makes every requested client connect again from scratch in
				// this attempt.
				mConnectedClients = CLIENT_NONE;
				mConnecting = true;
				ConnectNextClient();
			}
		}
		else
		{
			Logger.LogOut("BWF: UE3JavaGooglePlayServices skipping ConnectClients");
		}
	}
	
	private void ConnectNextClient()
	{
		// Requested clients not yet connected. Example: requested GAMES|DRIVE = 0x05 and connected
		// GAMES = 0x01 give pending 0x04, so the drive client is next. App state has no client to
		// connect, so it is never pending.
		int PendingClients = (mRequestedClients & ~CLIENT_APPSTATE) & ~mConnectedClients;
		if (PendingClients == CLIENT_NONE)
		{
			// All clients connected, we're done.
			Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - all clients connected, sign-in successful.");
			
			SharedPreferences.Editor editor = Cachedachievements.edit();
			if(editor != null)
			{
				// From here on BlockAuthorization can no longer close the gate.
				editor.putBoolean(WasAuthorizedOnPlayServicesString, true);
				editor.apply();
			}
			
			OnLoggedIn();
		}
		else
		{
			// Connect next client.
			ShowProgressDialog(mSignInMessage);
			// The games client goes first, so DriveClient.connect can take the account name from
			// it instead of showing the picker.
			if (mGamesClient != null && (PendingClients & CLIENT_GAMES) != 0)
			{
				Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - connecting games client");
				mClientCurrentlyConnecting = CLIENT_GAMES;
			}
			else if (mDriveClient != null && (PendingClients & CLIENT_DRIVE) != 0)
			{
				Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - connecting drive client");
				mClientCurrentlyConnecting = CLIENT_DRIVE;
			}
			else
			{
				Logger.LogOut("ERROR: UE3JavaGooglePlayServices:ConnectNextClient - not all clients connected, yet none remaining");				
			}
			ConnectCurrentClient();
		}
	}
	
	/**
	 * Also the re-entry point after RC_RESOLVE, RC_ACCOUNT and RC_AUTHORIZATION results. The gate
	 * is read again here, so a gate closed in the meantime stops the retry. ConnectNextClient
	 * never selects CLIENT_APPSTATE, so its case does nothing.
	 */
	private void ConnectCurrentClient()
	{
		boolean bCanConnectToPlayServices = true;
		if (Cachedachievements != null)
		{
			bCanConnectToPlayServices = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}
		if(bCanConnectToPlayServices)
		{
		switch (mClientCurrentlyConnecting)
		{
		case CLIENT_GAMES:
			{
				Logger.LogOut("UE3JavaGooglePlayServices:ConnectCurrentClient - connecting mGamesClient");
				mGamesClient.connect();
			}
			break;
			
		case CLIENT_APPSTATE:
			break;
			
		case CLIENT_DRIVE:
			mDriveClient.connect();
			break;
			
		default:
			Logger.LogOut("ERROR: UE3JavaGooglePlayServices:ConnectCurrentClient - invalid currently connecting client: " + mClientCurrentlyConnecting);
			break;
		}
		}
	}
	
	private void ResolveConnectionResult()
	{
		// A resolution opens a system screen whose result returns under RC_RESOLVE. If starting it
		// throws, the current client is connected again right away.
		if (mConnectionResult.hasResolution())
		{
			try
			{
				mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
			}
			catch (Exception e)
			{
				Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - exception resolving connection result: " + e);
				ConnectCurrentClient();
			}
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - no resolution for connection result, giving up");
			// With no resolution the user sees an error dialog, and the sign-in chain ends logged
			// out.
			GetErrorDialog(mConnectionResult.getErrorCode()).show();
			GiveUp();
		}
	}
	
	private void DisconnectClients(int Clients)
	{
		// Each bit is cleared before its client disconnects. The isConnected checks skip clients
		// that never connected.
		if ((Clients & CLIENT_GAMES) != 0 && mGamesClient != null && mGamesClient.isConnected())
		{ mConnectedClients &= ~CLIENT_GAMES; mGamesClient.disconnect(); }
		if ((Clients & CLIENT_DRIVE) != 0 && mDriveClient != null && mDriveClient.isConnected())
		{ mConnectedClients &= ~CLIENT_DRIVE; mDriveClient.disconnect(); }
	}
	
	private Dialog GetErrorDialog(int ErrorCode)
	{
		// RC_UNUSED has no branch in onActivityResult, so whatever this dialog returns is ignored.
		// A null result falls back to a plain dialog with the unknown-issue text.
		Dialog ErrorDialog = GooglePlayServicesUtil.getErrorDialog(ErrorCode, mActivity, RC_UNUSED, null);
		if (ErrorDialog != null)
		{
			Logger.LogOut("UE3JavaGooglePlayServices::GetErrorDialog - successfully queried error dialog from utils with error code");
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::GetErrorDialog - showing default error dialog");
			ErrorDialog = new AlertDialog.Builder(mActivity)
				.setMessage(mUnknownErrorMessage)
				.setNeutralButton(android.R.string.ok, null)
				.create();
		}
		return ErrorDialog;
	}
	
	private void GiveUp()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::GiveUp - connection failed");
		// Closes the sign-in dialog that ConnectNextClient opened.
		DismissProgressDialog();
		// Whatever the cause (a failed connect, a cancelled account picker or a refused
		// authorization), giving up ends in the logged-out state.
		OnLoggedOut();
	}
	
	private void OnLoggedIn()
	{
		mConnected = true;
		mConnecting = false;
		mConnectionResult = null;
		DismissProgressDialog();
		
		// If either lookup throws, native code receives these empty strings instead of an id and a
		// name.
		String id="";
	    String name="";
	    
	    try
	    {
			if (mGamesClient != null)
			{
			    id = Games.Players.getCurrentPlayerId(mGamesClient);
			    name = Games.getCurrentAccountName(mGamesClient);
			}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    // Native code learns of the login before the queued loads start, so their callbacks always
	    // follow this one.
	    UE3JavaApp.NativeCallback_GPSOnLoginChanged(true, id, name);
	    
		// Perform any data loads that were requested before we were connected. A copy is walked,
		// since the drive loaders leave the list as they start.
		for (GPSLoader gpsl : new ArrayList<GPSLoader>(mGPSLoaders))
		{
			gpsl.Load();
		}
	}
	
	private void OnLoggedOut()
	{
		mConnected = false;
		mConnecting = false;
		mConnectionResult = null;
		// Resetting the mask means the next ConnectClients call reconnects every requested client.
		mConnectedClients = CLIENT_NONE;
		DismissProgressDialog();
		
		UE3JavaApp.NativeCallback_GPSOnLoginChanged(false, "", "");
		
		// Cancel all queued data loads.
		for (GPSLoader gpsl : mGPSLoaders)
		{
			gpsl.Cancel();
		}
		// Cancel gives each queued request a null reply, and clearing the list keeps OnLoggedIn
		// from running them after a later login.
		mGPSLoaders.clear();
	}
	
	/**
	 * A single dialog is created once and reused. Each call replaces its message before showing
	 * it.
	 */
	private void ShowProgressDialog(String message)
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mActivity);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	
	private void DismissProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Example: with prefix "achievement_" it looks up string resources achievement_01,
	 * achievement_02 and so on, mapping _01 to id 1. It stops at the first missing name, so a gap
	 * at _03 leaves _04 and later unmapped.
	 */
	private void BuildResourceIdMappingTable(String Prefix, Map<Integer, String> ueToGpsMap, Map<String, Integer> gpsToUeMap)
	{
		String ResourceName;
		String GPSId;
		int ResourceId;
		int UE3Id;
		Resources resources = mActivity.getResources();
		for (UE3Id = 1; UE3Id < 100; UE3Id++)
		{
			ResourceName = Prefix + String.format("%02d", UE3Id);
			Logger.LogOut("============= ResourceName "+ResourceName);
			ResourceId = resources.getIdentifier(ResourceName, "string", mActivity.getPackageName());
			if (ResourceId != 0)
			{
				GPSId = mActivity.getString(ResourceId);
				ueToGpsMap.put(UE3Id, GPSId);
				gpsToUeMap.put(GPSId, UE3Id);
			}
			else
			{
				break;
			}
		}
	}
	
	/**
	 * Returns 0 when there is no mapping. Mapped ids start at 1, so 0 never stands for a real one.
	 */
	private int ConvertIdGPSToUE3(String IdIn, Map<String, Integer> gpsToUeMap)
	{
		int Id;
		Integer Value = gpsToUeMap.get(IdIn);
		if (Value != null)
		{
			Id = Value;
		}
		else
		{
			Id = 0;
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdGPSToUE3 - failed to find mapping for GPS id \"" + IdIn + "\"");
		}
		return Id;
	}
	
	/**
	 * Returns null when there is no mapping, and every caller checks for null before using the
	 * result.
	 */
	private String ConvertIdUE3ToGPS(int IdIn, Map<Integer, String> ueToGpsMap)
	{
		String Id = ueToGpsMap.get(IdIn);
		if (Id == null)
		{
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdUE3ToGPS - failed to find mapping for UE3 id \"" + IdIn + "\"");
		}
		return Id;
	}
	
	/**
	 * True only once started and initialized with no sign-in running or done, such as after GiveUp
	 * or Logout. Before Initialize or onStart it is false, so loads wait in the queue.
	 */
	private boolean IsOffline()
	{
		return mInitialized && mStarted && !mConnecting && !mConnected;
	}
	
	/**
	 * A queued loader runs now if signed in, or later in OnLoggedIn. An offline request is
	 * answered at once with Cancel's null result.
	 */
	private void Load(GPSLoader loader)
	{
		if (IsOffline())
		{
			Logger.LogOut("UE3JavaGooglePlayServices::Load - currently offline, cancelling load");
			loader.Cancel();		
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::Load - tracking loader");
			mGPSLoaders.add(loader);
			if (mConnected)
			{
				Logger.LogOut("UE3JavaGooglePlayServices::Load - kicking off load since we're already connected");
				loader.Load();
			}
		}
	}
	
	private void OnLoadComplete(GPSLoader loader)
	{
		// The games loaders remove themselves here when their result arrives, the drive loaders once
		// their operation has started. A loader still in the list when logging out gets Cancel called.
		mGPSLoaders.remove(loader);
	}
	
	/**
	 * Shared by the games client and DriveClient. Example: after games the mask is 0x01, and
	 * drive's success makes it 0x05, after which ConnectNextClient finds nothing pending.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::onConnected - connectionHint: " + connectionHint);
		mConnectedClients |= mClientCurrentlyConnecting;
		ConnectNextClient();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// A suspension is only logged. mConnected and the connected mask stay as they are.
		Logger.LogOut("UE3JavaGooglePlayServices::onConnectionSuspended - cause: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::onConnectionFailed - result: " + result);
		mConnectionResult = result;
		DismissProgressDialog();
		ResolveConnectionResult();
	}

	public void onDisconnected()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::onDisconnected");
		OnLoggedOut();
	}

	/**
	 * Runs when the sign-out result arrives and disconnects the games client that Logout signed
	 * out.
	 */
	public void onSignOutComplete()
	{
		DismissProgressDialog();
		if (mGamesClient.isConnected())
		{
			mGamesClient.disconnect();
		}
	}

	private class GPSLoaderAchievements implements GPSLoader
	{
		private GoogleApiClient mGamesClient;
		
		public GPSLoaderAchievements(GoogleApiClient GamesClient)
		{
			super();
			mGamesClient = GamesClient;
		}
		
		@Override
		public void Load()
		{
			// Passing false lets the games API answer from locally cached data instead of forcing
			// a server reload.
			Games.Achievements.load(mGamesClient, false)
			.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
			{
				@Override
				public void onResult(Achievements.LoadAchievementsResult result)
				{
					if (result == null)
					{
						Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - FAILED: result is null");
					}
					else
					{
						AchievementBuffer Buffer = result.getAchievements();
						// An empty list is reported the same way as a cancel, with all arrays
						// null.
						if (Buffer.getCount() > 0)
						{
							Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - SUCCESS");
							int Count = Buffer.getCount();
							int IdArray[] = new int[Count];
							String NameArray[] = new String[Count];
							String DescriptionArray[] = new String[Count];
							boolean UnlockedArray[] = new boolean[Count];
							boolean SecretArray[] = new boolean[Count];
							for (int Index = 0; Index < Count; Index++)
							{
								Achievement achievement = Buffer.get(Index);
								Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - Achievement" + Index + ": " + achievement + ", bUnlocked" + (achievement.getState() == Achievement.STATE_UNLOCKED));
								IdArray[Index] = ConvertIdGPSToUE3(achievement.getAchievementId(), mAchievementIdGPSToUE3Map);
								NameArray[Index] = achievement.getName();
								DescriptionArray[Index] = achievement.getDescription();
								UnlockedArray[Index] = (achievement.getState() == Achievement.STATE_UNLOCKED);
								// Secret and unlocked come from the single getState value, so the
								// two flags are never both true for one achievement.
								SecretArray[Index] = (achievement.getState() == Achievement.STATE_HIDDEN);
								// Example: an achievement unlocked offline has cache flag true.
								// While the server still reports it locked, the check below
								// re-sends the unlock. Once a read shows it unlocked, the flag is
								// written false and the re-send stops.
								if (achievement.getState() == Achievement.STATE_UNLOCKED)
								{
									if (Cachedachievements != null)
									{
										SharedPreferences.Editor editor = Cachedachievements.edit();
										editor.putBoolean(achievement.getAchievementId(), false);
										editor.apply();
									}
								}
								boolean bAchievementUnlockedInOffline = Cachedachievements.getBoolean(achievement.getAchievementId(), false);
								if (bAchievementUnlockedInOffline)
								{
									Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded: try to unlock offline achievement");
									// UnlockAchievement posts a new UI task, and that task also
									// writes the cache flag true again.
									UnlockAchievement(ConvertIdGPSToUE3(achievement.getAchievementId(), mAchievementIdGPSToUE3Map), 1.0f);
								}
							}
							Logger.LogOut("BWF: UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded" + IdArray.length);
							UE3JavaApp.NativeCallback_GPSOnAchievementsRead(IdArray, NameArray, DescriptionArray, UnlockedArray, SecretArray);
						}
						else
						{
							Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - FAILURE");
							UE3JavaApp.NativeCallback_GPSOnAchievementsRead(null, null, null, null, null);
						}
						// Released only after every Achievement value has been copied into the
						// arrays, since buffer entries are not usable after release.
						Buffer.release();
						OnLoadComplete(GPSLoaderAchievements.this);
					}
				}
			});
		}
		
		@Override
		public void Cancel()
		{
			// Load failed, for any reason, just call the native code back with a NULL result.
			UE3JavaApp.NativeCallback_GPSOnAchievementsRead(null, null, null, null, null);
		}
	}
	
	private class GPSLoaderLeaderboardScores implements GPSLoader
	{
		private GoogleApiClient mGamesClient;
		private int mLeaderboardId;
		private int mCollection;
		private int mStart;
		private int mCount;
		
		// A Start from 1 reads the rows ranked Start to Start+Count-1, Start 0 reads Count rows
		// centred on the player, and Count 0 only the player's own score.
		public GPSLoaderLeaderboardScores(GoogleApiClient GamesClient, int LeaderboardId, int Collection, int Start, int Count)
		{
			super();
			mGamesClient = GamesClient;
			mLeaderboardId = LeaderboardId;
			mCollection = Collection;
			mStart = Start;
			mCount = Count;
		}
		
		@Override
		public void Load()
		{
			String LeaderboardId = ConvertIdUE3ToGPS(mLeaderboardId, mLeaderboardIdUE3ToGPSMap);
			if (LeaderboardId == null)
			{
				// Removing the loader first keeps OnLoggedOut from cancelling it a second time.
				OnLoadComplete(this);
				Cancel();
			}
			else if (mCount == 0)
			{
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGamesClient, LeaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, mCollection)
				.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
				{
					@Override
					public void onResult(Leaderboards.LoadPlayerScoreResult result)
					{
						List<LeaderboardScore> Scores = new ArrayList<LeaderboardScore>();
						if (result.getScore() != null)
						{
							Scores.add(result.getScore());
						}
						OnScoresLoaded(Scores);
					}
				});
			}
			else
			{
				// loadTopScores is asked for every row up to the last one wanted, and the filter
				// below drops the rows ranked before mStart. With mStart 0, every rank passes.
				PendingResult<Leaderboards.LoadScoresResult> Result = (mStart > 0)
					? Games.Leaderboards.loadTopScores(mGamesClient, LeaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, mCollection, mStart + mCount - 1)
					: Games.Leaderboards.loadPlayerCenteredScores(mGamesClient, LeaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, mCollection, mCount);
				Result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
				{
					@Override
					public void onResult(Leaderboards.LoadScoresResult result)
					{
						List<LeaderboardScore> Scores = new ArrayList<LeaderboardScore>();
						LeaderboardScoreBuffer Buffer = result.getScores();
						for (int Index = 0; Index < Buffer.getCount(); Index++)
						{
							// The top rows ranked before Start are not asked for.
							if (Buffer.get(Index).getRank() >= mStart)
							{
								Scores.add(Buffer.get(Index));
							}
						}
						OnScoresLoaded(Scores);
						// Released after OnScoresLoaded has copied the values into arrays, so the
						// order of these two calls matters.
						Buffer.release();
					}
				});
			}
		}
		
		/**
		 * Fills parallel arrays that share an index. An empty list gives zero-length arrays, not
		 * null, which native code can tell apart from Cancel's nulls.
		 */
		private void OnScoresLoaded(List<LeaderboardScore> Scores)
		{
			int Count = Scores.size();
			String PlayerIdArray[] = new String[Count];
			String PlayerNameArray[] = new String[Count];
			long RankArray[] = new long[Count];
			long ScoreArray[] = new long[Count];
			for (int Index = 0; Index < Count; Index++)
			{
				LeaderboardScore Score = Scores.get(Index);
				PlayerIdArray[Index] = Score.getScoreHolder().getPlayerId();
				PlayerNameArray[Index] = Score.getScoreHolder().getDisplayName();
				RankArray[Index] = Score.getRank();
				ScoreArray[Index] = Score.getRawScore();
			}
			Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderLeaderboardScores::OnScoresLoaded - leaderboard " + mLeaderboardId + ", rows " + Count);
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(mLeaderboardId, PlayerIdArray, PlayerNameArray, RankArray, ScoreArray);
			OnLoadComplete(this);
		}
		
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(mLeaderboardId, null, null, null, null);
		}
	}
	
	// This is a wrapper around the drive API which makes it more compatible with the rest of the GPS clients.
	private class DriveClient
	{
		// Drive interface.
		Activity mActivity = null;
		/**
		 * The credential is limited to the Drive app data scope. mAuthenticating keeps at most one
		 * authenticate thread running, and mAbout holds the reply of its probe request.
		 */
		GoogleAccountCredential mAccount = null;
		Drive mDrive = null;
		boolean mConnected = false;
		boolean mAuthenticating = false;
		About mAbout = null;
		
		public DriveClient(Activity activity)
		{
			mActivity = activity;
			mAccount = GoogleAccountCredential.usingOAuth2(mActivity, Arrays.asList(DriveScopes.DRIVE_APPDATA));
		}
		
		/**
		 * Runs the first authorized Drive request off the UI thread, so token problems surface as
		 * exceptions. Every outcome is handed back on the UI thread.
		 */
		private void authenticate()
		{
			if (!mAuthenticating)
			{
				mAuthenticating = true;
				new Thread(new Runnable()
				{
			        public void run()
			        {
			        	try
			        	{
			        		mAbout = mDrive.about().get().execute();
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - authentication successful, about: " + mAbout);
							mActivity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									mAuthenticating = false;
									mConnected = true;
				    				// This is the outer onConnected, which adds the drive bit
				    				// because mClientCurrentlyConnecting holds CLIENT_DRIVE.
				    				onConnected(null);
								}
							});
			        	}
						catch (UserRecoverableAuthIOException uraioe)
						{
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - recoverable exception trying to authenticate: " + uraioe);
							final Intent recoveryIntent = uraioe.getIntent();
							mActivity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									mAuthenticating = false;
			                    	// The result returns as RC_AUTHORIZATION, which leads through
			                    	// ConnectCurrentClient back to connect and a new authenticate.
			                    	mActivity.startActivityForResult(recoveryIntent, RC_AUTHORIZATION);
								}
							});
						}
						catch (Exception e)
						{
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - fatal exception trying to authenticate: " + e);
							e.printStackTrace();
							mActivity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									mAuthenticating = false;
			                    	GiveUp();
								}
							});
						}
					}
				}).start();
			}
		}

		// Mirrors the GoogleApiClient connection interface.
		public void connect()
		{
			// The first call builds the Drive service once an account is known. A later call with
			// the service built but not connected only authenticates again.
			if (mDrive == null)
			{
				
				if (mGamesClient.isConnected())
				{
					Logger.LogOut("BWF: DriveClient isConnected: Account name: " + mAccountName);
					mAccountName = Games.getCurrentAccountName(mGamesClient);
				}
				
				if(mAccountName == null)
				{
					// The picker's result returns as RC_ACCOUNT, which stores mAccountName and
					// re-enters this method.
					mActivity.startActivityForResult(mAccount.newChooseAccountIntent(), RC_ACCOUNT);
				}
				else
				{
					mAccount.setSelectedAccountName(mAccountName);
					mDrive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), mAccount).build();
					authenticate();
				}
				Logger.LogOut("BWF: DriveClient: Account name: " + mAccountName);
			}
			else if (!mConnected)
			{
				authenticate();
			}
		}

		/**
		 * Nulling mDrive makes the next connect rebuild the service with the current account. The
		 * outer onDisconnected then runs OnLoggedOut.
		 */
		public void disconnect()
		{
			mConnected = false;
			mDrive = null;
			onDisconnected();
		}
		
		public boolean isConnected()
		{
			return mConnected;
		}
		
		/**
		 * The native callback runs on this worker thread, with null arrays if any page request
		 * throws.
		 */
		public void listFiles()
		{
			new Thread(new Runnable()
			{
		        public void run()
		        {
		        	try
		        	{
						List<File> Result = new ArrayList<File>();
						Drive.Files.List Request = mDrive.files().list();
						Request.setQ("'appdata' in parents");
						do
						{
							FileList Files = Request.execute();
							Result.addAll(Files.getItems());
							Request.setPageToken(Files.getNextPageToken());
						}
						while (Request.getPageToken() != null && Request.getPageToken().length() > 0);
						int Count = Result.size();
						String[] FileIds = new String[Count];
						String[] FileNames = new String[Count];
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - files queried:");
						for (int Index = 0; Index < Count; Index++)
						{
							File fileItem = Result.get(Index);
							FileIds[Index] = fileItem.getId();
							FileNames[Index] = fileItem.getOriginalFilename();
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - File: " + fileItem);
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileId: " + FileIds[Index]);
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileName: " + FileNames[Index]);
						}
						UE3JavaApp.NativeCallback_GPSOnListFiles(FileIds, FileNames);
					}
					catch (Exception e)
					{
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - fatal exception trying to list files: " + e);
						UE3JavaApp.NativeCallback_GPSOnListFiles(null, null);
					}
				}
			}).start();
		}
	
		public void readFile(final int FileIndex, final String FileId)
		{
			new Thread(new Runnable()
			{
		        public void run()
		        {
		        	try
		        	{
						File fileItem = mDrive.files().get(FileId).execute();
						// The download uses the Drive service's own request factory, so the
						// request carries the same credential.
						HttpResponse Response = mDrive.getRequestFactory().buildGetRequest(new GenericUrl(fileItem.getDownloadUrl())).execute();
						InputStream Data = Response.getContent();
						byte[] Buffer = new byte[1024];
						ByteArrayOutputStream Result = new ByteArrayOutputStream();
						int Read;
						// The content is copied in chunks of up to 1024 bytes into memory until
						// read returns -1, and the whole file is handed to native code at once.
						while ((Read = Data.read(Buffer, 0, Buffer.length)) != -1)
						{
							Result.write(Buffer, 0, Read);
						}
						Response.disconnect();
						Result.flush();
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file successfully read index(" + FileIndex + ") id(" + FileId + ") size(" + Result.size() + ")");
						UE3JavaApp.NativeCallback_GPSOnReadFile(FileIndex, FileId, Result.toByteArray());
		        	}
		        	catch (Exception e)
		        	{
		        		Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file index(" + FileIndex + ") id(" + FileId + ") read failed: " + e);
						UE3JavaApp.NativeCallback_GPSOnReadFile(FileIndex, FileId, null);
		        	}
				}
			}).start();
		}

		public void createFile(final int FileIndex, final String FileName, final byte[] FileData)
		{
			new Thread(new Runnable()
			{
		        public void run()
		        {
		        	try
		        	{
						File MetaData = new File();
						MetaData.setTitle(FileName);
						MetaData.setDescription("");
						MetaData.setMimeType("application/bin");
						// The app data parent puts the file where listFiles looks for it.
						MetaData.setParents(Arrays.asList(new ParentReference().setId("appdata")));
						ByteArrayContent Data = new ByteArrayContent("application/bin", FileData);
						File fileItem = mDrive.files().insert(MetaData, Data).execute();
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file created successfully index(" + FileIndex + ") name(" + FileName + ") id(" + fileItem.getId() + ")");
						UE3JavaApp.NativeCallback_GPSOnCreateFile(FileIndex, fileItem.getId());
					}
					catch (Exception e)
					{
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file index(" + FileIndex + ") name(" + FileName + ") creation failed: " + e);
						// Failure reports an empty id, while Cancel in GPSLoaderCreateFile reports
						// null.
						UE3JavaApp.NativeCallback_GPSOnCreateFile(FileIndex, "");
					}
				}
			}).start();
		}

		public void writeFile(final int FileIndex, final String FileId, final byte[] FileData)
		{
			new Thread(new Runnable()
			{
		        public void run()
		        {
		        	try
		        	{
						File fileItem = mDrive.files().get(FileId).execute();
						ByteArrayContent Data = new ByteArrayContent("application/bin", FileData);
						// The fetched metadata is sent back with the new content, so only the
						// file's content changes.
						fileItem = mDrive.files().update(FileId, fileItem, Data).execute();
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file write successful index(" + FileIndex + ") name(" + fileItem.getTitle() + ") id(" + FileId + ")");
						UE3JavaApp.NativeCallback_GPSOnWriteFile(FileIndex, FileId);
					}
					catch (Exception e)
					{
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file index(" + FileIndex + ") id(" + FileId + ") write failed: " + e);
						UE3JavaApp.NativeCallback_GPSOnWriteFile(FileIndex, "");
					}
				}
			}).start();
		}		
	}
	
	/**
	 * Load starts the worker thread and removes the loader at once, so a logout after that does
	 * not cancel it, and the thread's own callback still arrives.
	 */
	private class GPSLoaderListFiles implements GPSLoader
	{
		private DriveClient mDriveClient;
		
		public GPSLoaderListFiles(DriveClient driveClient)
		{
			super();
			mDriveClient = driveClient;
		}

		@Override
		public void Load()
		{
			mDriveClient.listFiles();
			OnLoadComplete(this);
		}
		
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnListFiles(null, null);
		}
	}
	
	/**
	 * Like GPSLoaderListFiles, it leaves the list as soon as the read thread starts.
	 */
	private class GPSLoaderReadFile implements GPSLoader
	{
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileId = null;

		public GPSLoaderReadFile(DriveClient driveClient, int FileIndex, String FileId)
		{
			super();
			mDriveClient = driveClient;
			mFileIndex = FileIndex;
			mFileId = FileId;
		}
		
		@Override
		public void Load()
		{
			mDriveClient.readFile(mFileIndex, mFileId);
			OnLoadComplete(this);
		}

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnReadFile(mFileIndex, mFileId, null);
		}
	}
	
	/**
	 * Like GPSLoaderListFiles, it leaves the list as soon as the create thread starts.
	 */
	private class GPSLoaderCreateFile implements GPSLoader
	{
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileName = null;
		private byte[] mFileData = null;

		public GPSLoaderCreateFile(DriveClient driveClient, int FileIndex, String FileName, byte[] FileData)
		{
			super();
			mDriveClient = driveClient;
			mFileIndex = FileIndex;
			mFileName = FileName;
			mFileData = FileData;
		}
		
		@Override
		public void Load()
		{
			mDriveClient.createFile(mFileIndex, mFileName, mFileData);
			OnLoadComplete(this);
		}

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnCreateFile(mFileIndex, null);
		}
	}
	
	/**
	 * Like GPSLoaderListFiles, it leaves the list as soon as the write thread starts. Cancel
	 * passes a null id where a failed write passes an empty one.
	 */
	private class GPSLoaderWriteFile implements GPSLoader
	{
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileId = null;
		private byte[] mFileData = null;

		public GPSLoaderWriteFile(DriveClient driveClient, int FileIndex, String FileId, byte[] FileData)
		{
			super();
			mDriveClient = driveClient;
			mFileIndex = FileIndex;
			mFileId = FileId;
			mFileData = FileData;
		}
		
		@Override
		public void Load()
		{
			mDriveClient.writeFile(mFileIndex, mFileId, mFileData);
			OnLoadComplete(this);
		}

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnWriteFile(mFileIndex, null);
		}
	}
}
