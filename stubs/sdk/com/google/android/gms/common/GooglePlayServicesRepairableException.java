// Stand-in for the Google Play services error: the services app needs repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
