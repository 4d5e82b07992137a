/*
 * Builds a DebugAdsViewModel from the app container that ServiceLocator holds, and passes the ad
 * journal only when the factory is made for the Shown ads screen.
 */
package pellevan.saykit.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

/** [shownAds]: the Shown ads screen's model, which lists the ad journal. */
internal class DebugAdsViewModelFactory(private val shownAds: Boolean = false) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val container = ServiceLocator.appContainer.value
        // With shownAds false the journal argument is null, and the unchecked cast means this
        // factory suits only requests for DebugAdsViewModel.
        return DebugAdsViewModel(
            container.application,
            container.debugPreferences.value,
            container.eventBus,
            extras.createSavedStateHandle(),
            container.adJournal.takeIf { shownAds },
        ) as T
    }
}
