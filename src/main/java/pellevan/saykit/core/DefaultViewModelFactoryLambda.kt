package pellevan.saykit.core

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Calls ownerLazy.value on each invoke, so the owner is resolved only when a factory is first
 * requested.
 */
class DefaultViewModelFactoryLambda(
    val host: HostFragment,
    val ownerLazy: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {
  // Prefers the owner's own factory and falls back to the host's one.
  override fun invoke(): ViewModelProvider.Factory =
      (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
          ?: host.defaultViewModelProviderFactory
}
