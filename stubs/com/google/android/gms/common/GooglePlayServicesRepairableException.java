// Stand-in for Google Play services' exception: Google Play services need an update or repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
