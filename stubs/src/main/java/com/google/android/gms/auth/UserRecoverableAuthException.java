// Stand-in for Google Play services (stubs/): a token request that the user can fix in the given activity.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
	private final Intent mIntent;

	public UserRecoverableAuthException(String Message, Intent IntentIn)
	{
		super(Message);
		mIntent = IntentIn;
	}

	public Intent getIntent()
	{
		return mIntent;
	}
}
