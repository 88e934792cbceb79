// Stand-in for Google Play services (stubs/): a token request that failed.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
	public GoogleAuthException(String Message)
	{
		super(Message);
	}
}
