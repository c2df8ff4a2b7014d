// Stand-in for a Play Billing library internal interface that I1 implements; it has no members.
package com.google.android.gms.internal.play_billing;

public interface K0_2 {
}
