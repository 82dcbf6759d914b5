/** Stand-in for Google Play services' "not available" exception (callers only catch it; the stand-in never throws it). */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
