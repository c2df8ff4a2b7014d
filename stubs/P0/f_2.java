// Stand-in for the User Messaging Platform entry point (consent), under the name the app uses:
// a(context) gives the consent information; b(activity, listener) would show the consent form if
// one were required. None ever is, so the listener is called (posted to the main looper) with no
// error.
package P0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f_2 {
    private static final c_2 consentInformation = new c_2();

    private f_2() {}

    public static c_2 a(Context context) {
        return consentInformation;
    }

    public static void b(Activity activity, OnFormDismissed listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFormDismissed(null));
    }

    public interface OnFormDismissed {
        void onFormDismissed(e_2 formError);
    }
}
