// Stand-in for a Play Billing library internal class that I1 extends; it holds nothing.
package com.google.android.gms.internal.play_billing;

public class i0_2 {
    i0_2(K1 defaultInstance) {}
}
