// Stand-in for a Play Billing library internal marker class that I1's constructor takes.
package com.google.android.gms.internal.play_billing;

public final class H1 {
    private H1() {}
}
