// Stand-in for the User Messaging Platform form error, under the name the app uses. The consent
// stand-in never fails, so none is ever made.
package P0;

public final class e_2 {
    private e_2() {}
}
