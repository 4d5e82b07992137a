/*
 * View model exposing application state as a StateFlow that starts from the bootstrap provider's
 * current state. On creation it launches createSharedState in viewModelScope and sends each
 * PlacementSettingsEvents update to handleSettings, so both end when the view model is cleared.
 */
package pellevan.saykit.core

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AppStateViewModel(
    val app: Application,
    val settingsProvider: PlacementSettingsStore,
    val appStateProvider: BootstrapStateProvider,
    val dispatcherProvider: DispatcherProvider,
    handle: SavedStateHandle,
) : BaseViewModel(handle) {
    /**
     * The cast needs the concrete Impl type; any other implementation throws ClassCastException.
     */
    val stateFlow = MutableStateFlow((appStateProvider as BootstrapStateProviderImpl).currentState())
    val state = stateFlow

    init {
        viewModelScope.launch { createSharedState() }
        settingsProvider as PlacementSettingsStoreImpl
        PlacementSettingsEvents.updates.onEach { handleSettings(it) }.launchIn(viewModelScope)
    }

    companion object {
        const val STATE_IDLE = 0
    }
}
