// Stand-in for the User Messaging Platform consent request parameters, under the name the app
// uses, built with new d_2.a_2().a(). It holds nothing.
package P0;

public final class d_2 {
    private d_2() {}

    public static final class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
