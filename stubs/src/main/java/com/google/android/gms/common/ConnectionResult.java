// Stand-in for Google Play services ConnectionResult (runs here without Google Play services): only the members this app calls.
package com.google.android.gms.common;

/**
 * Empty here, unlike Google Play services, where it carries an error code.
 */
public class ConnectionResult {
}
