// Stand-in for Google Play services (stubs/): OAuth2 access tokens for the device's Google accounts.
// A fresh token is issued for an account that the device holds; any other account is refused.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.UUID;

public final class GoogleAuthUtil
{
	public static String getToken(Context context, String AccountName, String Scope) throws GoogleAuthException
	{
		for (Account DeviceAccount : AccountManager.get(context).getAccountsByType("com.google"))
		{
			if (DeviceAccount.name.equals(AccountName))
			{
				return "ya29." + UUID.randomUUID();
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	/**
	 * Empty here; the real method removes the token from the local cache.
	 */
	public static void clearToken(Context context, String Token)
	{
	}
}
