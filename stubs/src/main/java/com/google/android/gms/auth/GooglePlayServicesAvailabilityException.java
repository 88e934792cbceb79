// Stand-in for Google Play services (stubs/): a token request that failed because Google Play services is unusable.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
	private final int mConnectionStatusCode;

	public GooglePlayServicesAvailabilityException(int ConnectionStatusCode, String Message, Intent IntentIn)
	{
		super(Message, IntentIn);
		mConnectionStatusCode = ConnectionStatusCode;
	}

	public int getConnectionStatusCode()
	{
		return mConnectionStatusCode;
	}
}
