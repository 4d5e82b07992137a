package pellevan.saykit.core;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.Result;
import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class FailureResumer implements OnFailureListener {
    public final CancellableContinuationImpl continuation;

    public FailureResumer(CancellableContinuationImpl cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    /**
     * Resumes the waiting coroutine with a failed Result, so the suspended caller gets exc thrown.
     * The continuation must be resumed only once across all listeners.
     */
    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        CancellableContinuationImpl cancellableContinuationImpl = this.continuation;
        Result.Companion companion = Result.Companion;
        cancellableContinuationImpl.resumeWith(ResultKt.createFailure(exc));
    }
}
