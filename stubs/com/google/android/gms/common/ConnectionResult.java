/*
 * Stand-in for Google Play services on the device (a host program, not rebuilt here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
