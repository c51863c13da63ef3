/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads). Ads are not rebuilt
 * here: a request carries nothing, and the InterstitialAd stand-in never fills it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code reported when no ad was found for a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
