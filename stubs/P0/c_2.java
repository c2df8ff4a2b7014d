// Stand-in for the User Messaging Platform consent information, under the name the app uses:
// b(...) updates it and reports success (posted to the main looper); a() says ads may be
// requested, as consent is always obtained.
package P0;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class c_2 {
    c_2() {}

    public void b(Activity activity, d_2 params, OnUpdateSuccess onSuccess, OnUpdateFailure onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onUpdateSuccess);
    }

    public boolean a() {
        return true;
    }

    public interface OnUpdateSuccess {
        void onUpdateSuccess();
    }

    public interface OnUpdateFailure {
        void onUpdateFailure(e_2 formError);
    }
}
