// Stand-in for Google Play services (stubs/): the result of a call that returns no data, such as sign-out.
package com.google.android.gms.common.api;

/**
 * Empty here; the real Status carries a status code and isSuccess().
 */
public final class Status
{
}
