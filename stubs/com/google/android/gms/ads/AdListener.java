// Stand-in for the Google Mobile Ads SDK ad listener. The stand-in's loads never fail, so the
// failure callback is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
