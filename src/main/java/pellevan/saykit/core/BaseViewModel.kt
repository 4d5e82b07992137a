package pellevan.saykit.core

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** The model of a debug screen: its rows (Titled and GroupTitle), and what a click on a row does. */
abstract class BaseViewModel(val handle: SavedStateHandle) : ViewModel() {
    val rows = MutableStateFlow<List<Any>>(emptyList())

    /** A row with a radio switches; any other row is an event. */
    fun handleEvent(item: Titled) {
        val checked = item.checked
        if (checked == null) onEvent(item) else onFlagChanged(item, !checked)
    }

    open fun onEvent(item: Titled) {}

    /** Shows the row's new state; subclasses act on it. */
    open fun onFlagChanged(flag: Titled, enabled: Boolean) {
        rows.value = rows.value.map { if (it is Titled && it.id == flag.id) Titled(it.id, it.title, enabled) else it }
    }
}
