// Stand-in for the Google Mobile Ads SDK load error; the stand-in's loads never fail, so none is
// made.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private LoadAdError() {}
}
