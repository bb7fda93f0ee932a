// Stand-in for Google Play services (play-services-basement), GooglePlayServicesRepairableException:
// Play services need an update the user can make. The stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
