/*
 * Holds two layout resource ids, assigned once when the class initialises.
 */
package app.theme;

import com.pelrobex.calculator.R;

public abstract class ResourceIds {
    public static final int ACTIVITY_ID;
    public static final int ALTERNATE_ID;

    static {
        ACTIVITY_ID = R.layout.native_ad_medium;
        ALTERNATE_ID = R.layout.native_ad_small;
    }
}
