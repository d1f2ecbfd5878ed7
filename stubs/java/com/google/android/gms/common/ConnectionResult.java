/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served
 * on Maven Central): only the status code the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
