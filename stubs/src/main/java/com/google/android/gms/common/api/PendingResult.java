// Stand-in for Google Play services (stubs/): a service answer that arrives later on the main looper,
// never inside the call, computed when it is delivered.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R>
{
	private final Supplier<R> mResult;

	public PendingResult(Supplier<R> Result)
	{
		mResult = Result;
	}

	public void setResultCallback(final ResultCallback<R> Callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> Callback.onResult(mResult.get()));
	}
}
