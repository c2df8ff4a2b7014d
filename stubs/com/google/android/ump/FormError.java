// Stand-in for the User Messaging Platform form error. The consent stand-in never fails, so none
// is ever made.
package com.google.android.ump;

public final class FormError {
    private FormError() {}
}
