/** Stand-in for Google Mobile Ads' initialization status (the callers read nothing from it). */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
