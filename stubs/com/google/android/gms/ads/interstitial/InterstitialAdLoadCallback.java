// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
// It shows no ad; only the members that the app calls are here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
