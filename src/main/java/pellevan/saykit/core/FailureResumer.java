/*
 * Bridges a Play services task failure into a coroutine: the exception is wrapped as a failed
 * Result, so the suspended caller resumes by throwing it.
 */
package pellevan.saykit.core;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class FailureResumer implements OnFailureListener {
    public final CancellableContinuationImpl continuation;

    public FailureResumer(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onFailure(Exception exc) {
        continuation.resumeWith(ResultKt.createFailure(exc));
    }
}
