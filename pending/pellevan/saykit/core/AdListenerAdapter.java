package pellevan.saykit.core;

import com.google.android.gms.ads.AdError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Every callback is forwarded through owner.execute. The registry and currentRequest are only
 * touched inside those posted actions.
 */
public final class AdListenerAdapter implements AdListener {
    public final AdLoader owner;
    public final AdRequest request;

    public AdListenerAdapter(AdLoader adLoader, AdRequest adRequest) {
        this.owner = adLoader;
        this.request = adRequest;
    }

    public static final Unit notifyLoaded(AdLoader owner, AdListenerAdapter adapter) {
        // The event is dropped when the request has no id in the registry or no listener is set.
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.listener;
            if (listener != null) {
                listener.invoke(new ImpressionEvent(number.intValue()));
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * currentRequest is cleared only while it still points at this request, so a newer request is
     * left in place.
     */
    public static final Unit notifyClosed(AdLoader owner, AdListenerAdapter adapter) {
        owner.registry.release(adapter.request);
        if (owner.currentRequest == adapter.request) {
            owner.currentRequest = null;
        }
        return Unit.INSTANCE;
    }

    public static final Unit notifyClicked(AdLoader owner, AdListenerAdapter adapter) {
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.listener;
            if (listener != null) {
                listener.invoke(new ClickEvent(number.intValue()));
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * The amount and string are passed to the listener unchanged.
     */
    public static final Unit notifyRewarded(AdLoader owner, AdListenerAdapter adapter, double d, String string) {
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.listener;
            if (listener != null) {
                listener.invoke(new RewardEvent(number.intValue(), d, string));
            }
        }
        return Unit.INSTANCE;
    }

    public final void dispatchClicked() {
        this.owner.execute(() -> notifyClicked(this.owner, this));
    }

    public final void dispatchClosed() {
        this.owner.execute(() -> notifyClosed(this.owner, this));
    }

    public final void dispatchRewarded(double d, String string) {
        this.owner.execute(() -> notifyRewarded(this.owner, this, d, string));
    }

    public final void dispatchDismissed() {
        this.owner.execute(() -> notifyDismissed(this.owner, this));
    }

    public final void dispatchLoaded() {
        this.owner.execute(() -> notifyLoaded(this.owner, this));
    }

    public final void dispatchFailed(AdError adError) {
        this.owner.execute(() -> notifyFailed(this.owner, this, adError));
    }

    public static final Unit notifyDismissed(AdLoader owner, AdListenerAdapter adapter) {
        owner.registry.bind(adapter.request);
        return Unit.INSTANCE;
    }

    /**
     * The failure carries the AdError together with the owner's ad unit id. As with close,
     * currentRequest is cleared only if it is still this request.
     */
    public static final Unit notifyFailed(AdLoader owner, AdListenerAdapter adapter, AdError adError) {
        owner.registry.unbindWith(adapter.request, new LoadFailure(new AdLoadError(adError, owner.adUnitId)));
        if (owner.currentRequest == adapter.request) {
            owner.currentRequest = null;
        }
        return Unit.INSTANCE;
    }
}
