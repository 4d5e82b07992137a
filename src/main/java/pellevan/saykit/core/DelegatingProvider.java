/*
 * Forwards clock and settings lookups unchanged to the wrapped SdkConfigProvider, so one object
 * serves both config interfaces.
 */
package pellevan.saykit.core;

public final class DelegatingProvider implements SdkConfigAccess, SdkConfigProvider {
    public final SdkConfigProvider delegate;

    public DelegatingProvider(SdkConfigProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Clock getClock() {
        return delegate.getClock();
    }

    @Override
    public final SdkSettings getSettings() {
        return delegate.getSettings();
    }
}
