// Stand-in for Google Mobile Ads (not served here, and ads are not rebuilt): an ad asked for is ready at once and plays through at once on show().
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
