/*
 * Acts as the reward-instead controller and forwards analytics, scope and event bus lookups to the
 * app container given at construction. It also holds two mutable slots, both null until assigned,
 * for the UI-facing and the general reward-instead interstitial callbacks.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.saykit.SayKitRewardInsteadInterstitialCallback;
import pellevan.saykit.SayKitRewardInsteadInterstitialUiCallback;

public final class RewardInsteadWrapper implements RewardInsteadController, RewardInsteadDependencies {

    public final RewardInsteadDependencies deps;

    public SayKitRewardInsteadInterstitialUiCallback uiCallback;

    public SayKitRewardInsteadInterstitialCallback callback;

    public RewardInsteadWrapper(AppContainer appContainer) {
        this.deps = appContainer;
    }

    @Override
    public final Analytics getAnalytics() {
        return this.deps.getAnalytics();
    }

    @Override
    public final CoroutineScope getScope() {
        return this.deps.getScope();
    }

    @Override
    public final EventBus getEventBus() {
        return this.deps.getEventBus();
    }
}
