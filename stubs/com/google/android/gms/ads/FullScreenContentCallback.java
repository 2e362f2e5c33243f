// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
// It shows no ad; only the members that the app calls are here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
