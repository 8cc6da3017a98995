// Stand-in for Google Mobile Ads (not served here, and ads are not rebuilt): an ad asked for is ready at once and plays through at once on show().
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
