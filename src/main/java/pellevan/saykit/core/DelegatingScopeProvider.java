/*
 * Answers each clock request by forwarding it to the container passed in, and adds nothing of its
 * own.
 */
package pellevan.saykit.core;

public final class DelegatingScopeProvider implements ScopeSource, ClockHolder {

    public final ClockHolder delegate;

    public DelegatingScopeProvider(AppContainer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Clock getClock() {
        return this.delegate.getClock();
    }
}
