package pellevan.saykit.core

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import pellevan.shared.platform.CurrentDuration

/** The session's stored state, as a session screen sees it (the container). */
interface SessionStore

/** A session screen's model (SessionViewModelFactory). */
class SessionViewModel(
    val application: Application,
    val sessionStore: SessionStore,
    val sessionConfig: SessionConfig,
    val handle: SavedStateHandle,
) : ViewModel()

/** The SDK's screens, their states and their events, as a screen's model sees them. */
class ScreenRepository
interface ScreenStateStore
interface ScreenEventBus

/** An SDK screen's model (SdkViewModelFactory). */
class SdkViewModel(
    val screenRepository: ScreenRepository,
    val gson: Gson,
    val logger: Logger,
    val scope: CoroutineScope,
    val currentDuration: CurrentDuration,
    val screenStateStore: ScreenStateStore,
    val screenEventBus: ScreenEventBus,
    val analytics: Analytics,
) : ViewModel()

/** A model kept with the saved state of its screen, over the program's database (ViewModelFactory). */
class SavedViewModel(val database: BillingDatabase, val handle: SavedStateHandle) : ViewModel()

/** The app's bootstrap state (AppStateViewModel). */
interface BootstrapStateProvider

class BootstrapStateProviderImpl(private val container: AppContainer) : BootstrapStateProvider {
    /** Whether the remote config has been loaded yet. */
    fun currentState() = container.remoteConfigJob?.isCompleted == true
}

/** The placements' settings, updated on each remote config (PlacementSettingsEvents). */
interface PlacementSettingsStore

class PlacementSettingsStoreImpl : PlacementSettingsStore {
    @Volatile
    var settings: SdkConfig? = null
}

object PlacementSettingsEvents {
    val updates = MutableSharedFlow<SdkConfig>(replay = 1)
}

internal fun AppStateViewModel.createSharedState() {
    stateFlow.value = (appStateProvider as BootstrapStateProviderImpl).currentState()
}

internal fun AppStateViewModel.handleSettings(settings: SdkConfig) {
    (settingsProvider as PlacementSettingsStoreImpl).settings = settings
    createSharedState()
}
