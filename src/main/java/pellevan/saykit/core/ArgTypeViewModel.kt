package pellevan.saykit.core

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** The rows of the screen its ARG_TYPE names: the config versions the server has for the app. */
class ArgTypeViewModel(handle: SavedStateHandle, val api: DebugConfigApi) : BaseViewModel(handle) {
    init {
        if (handle.get<String>("ARG_TYPE") == CONFIG_VERSIONS) {
            viewModelScope.launch {
                rows.value = runCatching { FetchConfigVersionsCoroutine(api).run() }
                    .fold({ versions -> versions.map { Titled(it, it) } }, { listOf(Titled("error", "Error: ${it.message}")) })
            }
        }
    }

    companion object {
        const val CONFIG_VERSIONS = "Config versions"
    }
}
