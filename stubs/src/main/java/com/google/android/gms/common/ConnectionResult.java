// Stand-in for Google Play services (stubs/): the outcome of a failed connect, with its resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int NETWORK_ERROR = 7;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int ErrorCode, Intent Resolution)
	{
		mErrorCode = ErrorCode;
		mResolution = Resolution;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public boolean hasResolution()
	{
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int RequestCode)
	{
		// Starts a plain Intent here; the real method sends a PendingIntent and may throw
		// SendIntentException.
		activity.startActivityForResult(mResolution, RequestCode);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{statusCode=" + mErrorCode + ", resolution=" + mResolution + "}";
	}
}
