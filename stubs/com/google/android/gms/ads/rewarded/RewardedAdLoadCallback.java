// Stand-in for the Google Mobile Ads SDK rewarded load callback. The stand-in's loads never fail,
// so onAdFailedToLoad is never called.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
