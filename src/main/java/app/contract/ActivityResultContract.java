package app.contract;

import android.content.Context;
import android.content.Intent;

/**
 * Contract that builds the intent to launch and turns the returned result into an output value.
 */
public abstract class ActivityResultContract {

    /**
     * Create the intent for the contract
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Converts the result code and intent into the output value.
     */
    public abstract Object parseResult(int resultCode, Intent intent);

    /**
     * Returns a result that is available without launching anything; the default is null.
     */
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        // Subclasses override this to supply a value without a launch; this base class never has
        // one.
        return null;
    }

    /**
     * A result available without launching anything.
     */
    public abstract static class SynchronousResult {
        public abstract Object getValue();
    }
}
