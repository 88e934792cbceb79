// Stand-in for Google Play services (stubs/): it has no error dialogs of its own, so callers show theirs.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class GooglePlayServicesUtil
{
	public static Dialog getErrorDialog(int ErrorCode, Activity activity, int RequestCode, DialogInterface.OnCancelListener CancelListener)
	{
		// Always null here; the real method returns a dialog for recoverable codes.
		return null;
	}
}
