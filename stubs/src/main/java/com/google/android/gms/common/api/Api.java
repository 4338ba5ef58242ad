// Stand-in for Google Play services Api (runs here without Google Play services): only the members this app calls.
package com.google.android.gms.common.api;

/**
 * Empty and not generic here, unlike Google Play services.
 */
public class Api {
}
