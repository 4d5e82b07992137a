package pellevan.saykit.core;

import com.google.android.gms.ads.AdError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Every callback is forwarded through owner.execute. The registry and currentRequest are only
 * touched inside those posted actions.
 */
public final class AdListenerAdapter implements FullscreenAdListener {
    public final AdmobAdController owner;
    public final Object request;

    public AdListenerAdapter(AdmobAdController adLoader, Object adRequest) {
        this.owner = adLoader;
        this.request = adRequest;
    }

    public static final Unit notifyLoaded(AdmobAdController owner, AdListenerAdapter adapter) {
        // The event is dropped when the request has no id in the registry or no listener is set.
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.getListener();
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
    public static final Unit notifyClosed(AdmobAdController owner, AdListenerAdapter adapter) {
        owner.registry.release(adapter.request);
        if (owner.currentRequest == adapter.request) {
            owner.currentRequest = null;
        }
        return Unit.INSTANCE;
    }

    public static final Unit notifyClicked(AdmobAdController owner, AdListenerAdapter adapter) {
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.getListener();
            if (listener != null) {
                listener.invoke(new ClickEvent(number.intValue()));
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * The amount and string are passed to the listener unchanged.
     */
    public static final Unit notifyRewarded(AdmobAdController owner, AdListenerAdapter adapter, double d, String string) {
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.getListener();
            if (listener != null) {
                listener.invoke(new RevenuePaidEvent(number.intValue(), d, string));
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

    public final void dispatchRewarded() {
        this.owner.execute(() -> notifyEarned(this.owner, this));
    }

    /**
     * The reward the user earned goes out as UserEarnedReward.
     */
    public static final Unit notifyEarned(AdmobAdController owner, AdListenerAdapter adapter) {
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.getListener();
            if (listener != null) {
                listener.invoke(new UserEarnedReward(number.intValue()));
            }
        }
        return Unit.INSTANCE;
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

    public static final Unit notifyDismissed(AdmobAdController owner, AdListenerAdapter adapter) {
        owner.registry.bind(adapter.request);
        return Unit.INSTANCE;
    }

    /**
     * The failure carries the AdError together with the owner's ad unit id. As with close,
     * currentRequest is cleared only if it is still this request.
     */
    public static final Unit notifyFailed(AdmobAdController owner, AdListenerAdapter adapter, AdError adError) {
        owner.registry.unbindWith(adapter.request, new AdLoadError(adError, owner.adUnitId));
        if (owner.currentRequest == adapter.request) {
            owner.currentRequest = null;
        }
        return Unit.INSTANCE;
    }
}
