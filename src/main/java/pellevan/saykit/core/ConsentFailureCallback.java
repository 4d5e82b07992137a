package pellevan.saykit.core;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ConsentFailureCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final CancellableContinuationImpl continuation;

    public ConsentFailureCallback(CancellableContinuationImpl cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        CancellableContinuationImpl continuation = this.continuation;

        if (continuation.isActive()) {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(error);
        }
    }
}
