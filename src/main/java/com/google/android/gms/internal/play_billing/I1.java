/*
 * The constructor ignores its argument and passes K1.zzb to the superclass.
 */
package com.google.android.gms.internal.play_billing;

public final class I1 extends i0_2 implements K0_2 {
    I1(H1 marker) {
        super(K1.zzb);
    }
}
