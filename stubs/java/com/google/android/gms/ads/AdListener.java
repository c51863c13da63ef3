/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): the callbacks the
 * InterstitialAd stand-in reports to. Ads are not rebuilt here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
