/*
 * Turns install referrer service callbacks into the result of a suspended coroutine: the setup
 * response code, or -1 on disconnect.
 */
package pellevan.saykit.core;

import com.android.installreferrer.api.InstallReferrerStateListener;


import kotlinx.coroutines.CancellableContinuationImpl;

public final class InstallReferrerCallback implements InstallReferrerStateListener {

    public final CancellableContinuationImpl continuation;

    public InstallReferrerCallback(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // The isActive check skips a continuation that was already resumed or cancelled, such as a
        // disconnect that arrives after setup has finished.
        if (continuation.isActive()) {
            continuation.resumeWith(-1);
        }
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        if (continuation.isActive()) {
            continuation.resumeWith(responseCode);
        }
    }
}
