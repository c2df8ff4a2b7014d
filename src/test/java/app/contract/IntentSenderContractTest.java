/*
 * Checks, under Robolectric, that IntentSenderContract builds the launch intent the way androidx's
 * own sender contract does and turns a returned code and intent into an ActivityResult.
 */
package app.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentSenderContractTest {

    @Test
    public void intentCarriesRequestAndResultIsWrapped() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The request wraps the sender of an immutable PendingIntent made from the test
        // application; the test never sends it.
        IntentSenderRequest request = new IntentSenderRequest.Builder(PendingIntent.getActivity(
                app, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE).getIntentSender()).build();
        ActivityResultContract contract = new IntentSenderContract();

        // action and extra are the ones androidx's own result registry reads
        Intent intent = contract.createIntent(app, request);
        assertEquals(StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST, intent.getAction());
        // The request must come back from the extra as an equal object, read with the typed
        // getParcelableExtra overload.
        assertEquals(request, intent.getParcelableExtra(
                StartIntentSenderForResult.EXTRA_INTENT_SENDER_REQUEST, IntentSenderRequest.class));

        Intent data = new Intent();
        // parseResult gets the raw code and intent; the result must keep that code and the very
        // same Intent object.
        ActivityResult result = (ActivityResult) contract.parseResult(Activity.RESULT_CANCELED, data);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertSame(data, result.getData());
    }
}
