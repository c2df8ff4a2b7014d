// Stand-in for a Play Billing library internal class; zzb is the instance I1 is built from.
package com.google.android.gms.internal.play_billing;

public final class K1 {
    static final K1 zzb = new K1();

    private K1() {}
}
