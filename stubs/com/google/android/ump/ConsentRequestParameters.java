// Stand-in for the User Messaging Platform consent request parameters, built with
// new ConsentRequestParameters.Builder().build(). It holds nothing.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
