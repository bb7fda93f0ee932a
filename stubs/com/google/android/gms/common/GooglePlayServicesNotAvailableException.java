// Stand-in for Google Play services (play-services-basement), GooglePlayServicesNotAvailableException:
// Play services are missing. The stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
