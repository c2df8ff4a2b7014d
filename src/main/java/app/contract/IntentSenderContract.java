/*
 * Adapts an IntentSenderRequest into a launch Intent, and turns the returned result code and data
 * into an ActivityResult. The request travels as an extra under a fixed action string, and
 * parseResult wraps the raw pair without inspecting it.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An {@link ActivityResultContract} to start IntentSender to receive results.
 */
public final class IntentSenderContract
        extends ActivityResultContract {
    public static final Companion COMPANION = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        // The untyped input is cast, so anything other than an IntentSenderRequest fails here with
        // ClassCastException.
        return buildIntent(context, (IntentSenderRequest) input);
    }

    public Intent buildIntent(Context context, IntentSenderRequest input) {
        return new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

}
