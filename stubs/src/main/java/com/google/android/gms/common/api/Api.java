// Stand-in for Google Play services (stubs/): names an API that a client is built with.
package com.google.android.gms.common.api;

public final class Api
{
	private final String mName;

	public Api(String Name)
	{
		mName = Name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
