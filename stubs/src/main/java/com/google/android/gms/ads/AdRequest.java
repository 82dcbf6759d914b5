/** Stand-in for Google Mobile Ads' ad request, made by its Builder (it carries nothing). */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
