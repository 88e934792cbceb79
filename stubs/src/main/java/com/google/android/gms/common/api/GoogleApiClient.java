// Stand-in for Google Play services (stubs/): the games client. connect() signs in the device's first
// Google account, or fails with SIGN_IN_REQUIRED and a sign-in resolution when the device has none, or
// with NETWORK_ERROR and no resolution when the games server can't be reached. Callbacks arrive later on
// the main looper, as the real ones do.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.PlayGamesServer;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		/**
		 * Never called by this stub; the real client calls it when the service connection drops.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks Callbacks, OnConnectionFailedListener FailedListener)
		{
			mClient = new GoogleApiClient(context, Callbacks, FailedListener);
		}

		public Builder setGravityForPopups(int Gravity)
		{
			return this;
		}

		/**
		 * setGravityForPopups, addApi and addScope ignore their argument here; the real Builder
		 * keeps them, and its build() throws when no API was added.
		 */
		public Builder addApi(Api ApiIn)
		{
			return this;
		}

		public Builder addScope(Scope ScopeIn)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return mClient;
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnecting = false;
	private boolean mConnected = false;

	private GoogleApiClient(Context context, ConnectionCallbacks Callbacks, OnConnectionFailedListener FailedListener)
	{
		mContext = context;
		mCallbacks = Callbacks;
		mFailedListener = FailedListener;
	}

	public Context getContext()
	{
		return mContext;
	}

	public void connect()
	{
		if (mConnecting || mConnected)
		{
			return;
		}
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (!mConnecting)
			{
				return;
			}
			mConnecting = false;
			if (!PlayGamesServer.bReachable)
			{
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
			}
			else if (PlayGamesServer.AccountName(mContext) == null)
			{
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("com.google.android.gms.SIGN_IN")));
			}
			else
			{
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
}
