/*
 * Passes a failed consent-info update to a waiting coroutine continuation.
 */
package pellevan.saykit.core;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ConsentFailureCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final CancellableContinuationImpl continuation;

    public ConsentFailureCallback(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        // Resumes only while the continuation is active, so a cancelled or already resumed
        // continuation is left alone.
        if (continuation.isActive()) {
            continuation.resumeWith(error);
        }
    }
}
