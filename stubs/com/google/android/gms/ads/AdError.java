// Stand-in for the Google Mobile Ads SDK error; the stand-in never fails, so none is made.
package com.google.android.gms.ads;

public class AdError {
    AdError() {}
}
