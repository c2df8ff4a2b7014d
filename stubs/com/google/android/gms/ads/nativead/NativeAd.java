// Stand-in for the Google Mobile Ads SDK native ad: holds nothing; destroy does nothing.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public void destroy() {}

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
