/*
 * Holds two fixed integer resource identifiers, assigned in a static block.
 */
package app.theme;

public abstract class ResourceIds {
    public static final int ACTIVITY_ID;
    public static final int ALTERNATE_ID;

    static {
        ACTIVITY_ID = 2131558433;
        ALTERNATE_ID = 2131558434;
    }
}
