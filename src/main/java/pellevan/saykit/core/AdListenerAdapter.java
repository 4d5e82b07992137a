/*
 * Bridges ad callbacks for one request to the owning AdmobAdController's registry. Each dispatch
 * method wraps its matching static notify method in a lambda handed to owner.execute, so the
 * registry work runs wherever that method runs it. Click, impression, paid and reward events look
 * up the request's numeric id and, only when both the id and a registry listener exist, send that
 * listener an event carrying the id. Shown binds the request, while closed and failed release or
 * unbind it and clear owner.currentRequest when it still points at this request.
 */
package pellevan.saykit.core;

import com.google.android.gms.ads.AdError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AdListenerAdapter implements FullscreenAdListener {
    /**
     * Controller whose registry, adUnitId and currentRequest the notify methods read or change.
     */
    public final AdmobAdController owner;
    /**
     * Key for this ad in the owner's registry, also compared by reference against
     * owner.currentRequest.
     */
    public final Object request;

    public AdListenerAdapter(AdmobAdController owner, Object request) {
        this.owner = owner;
        this.request = request;
    }

    /**
     * Sends nothing when the registry has no id for the request or no listener is set.
     */
    public static final Unit notifyImpression(AdmobAdController owner, AdListenerAdapter adapter) {
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.getListener();
            if (listener != null) {
                listener.invoke(new ImpressionEvent(number.intValue()));
            }
        }
        return Unit.INSTANCE;
    }

    public static final Unit notifyClosed(AdmobAdController owner, AdListenerAdapter adapter) {
        owner.registry.release(adapter.request);
        // Reference check, so closing one request never clears a different request that has since
        // become current.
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
     * The revenue and currency code are passed to the listener unchanged.
     */
    public static final Unit notifyPaid(AdmobAdController owner, AdListenerAdapter adapter, double revenue, String currencyCode) {
        Number number = owner.registry.idOf(adapter.request);
        if (number != null) {
            Function1 listener = owner.registry.getListener();
            if (listener != null) {
                listener.invoke(new RevenuePaidEvent(number.intValue(), revenue, currencyCode));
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

    public final void dispatchPaid(double revenue, String currencyCode) {
        this.owner.execute(() -> notifyPaid(this.owner, this, revenue, currencyCode));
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

    public final void dispatchShown() {
        this.owner.execute(() -> notifyShown(this.owner, this));
    }

    public final void dispatchImpression() {
        this.owner.execute(() -> notifyImpression(this.owner, this));
    }

    public final void dispatchFailed(AdError adError) {
        this.owner.execute(() -> notifyFailed(this.owner, this, adError));
    }

    /**
     * Only marks the request as bound in the registry; no listener event is sent for a shown ad.
     */
    public static final Unit notifyShown(AdmobAdController owner, AdListenerAdapter adapter) {
        owner.registry.bind(adapter.request);
        return Unit.INSTANCE;
    }

    public static final Unit notifyFailed(AdmobAdController owner, AdListenerAdapter adapter, AdError adError) {
        // The raw AdError is wrapped together with the owner's adUnitId before the registry
        // receives it.
        owner.registry.unbindWith(adapter.request, new AdmobAdError(adError, owner.adUnitId));
        if (owner.currentRequest == adapter.request) {
            owner.currentRequest = null;
        }
        return Unit.INSTANCE;
    }
}
