// Stand-in for the Google Play services error: the services app is missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
