// Stand-in for Google Play services (stubs/): an OAuth scope that a client asks for.
package com.google.android.gms.common.api;

public final class Scope
{
	private final String mUri;

	public Scope(String Uri)
	{
		mUri = Uri;
	}

	@Override
	public String toString()
	{
		return mUri;
	}
}
