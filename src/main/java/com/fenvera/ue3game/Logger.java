/*
 * Writes each message to Android's debug log under the tag "UE3".
 */
package com.fenvera.ue3game;

import android.util.Log;

public class Logger
{
	public static void LogOut(String Message)
	{
		Log.d("UE3", Message);
	}
}
