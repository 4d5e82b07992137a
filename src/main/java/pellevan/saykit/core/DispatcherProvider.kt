package pellevan.saykit.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** The coroutine dispatchers the program runs its work on. */
interface DispatcherProvider {
    val main: Lazy<MainCoroutineDispatcher>
    val background: Lazy<CoroutineDispatcher>
    val ioDispatcher: Lazy<CoroutineDispatcher>
    val defaultContext: Lazy<CoroutineDispatcher>
}

/**
 * The one dispatcher provider (the files also call it DispatcherProviderImpl, DefaultDispatchers and
 * DefaultDispatcherProvider): main thread, background and IO work, and CPU work.
 */
class AppDispatchers : DispatcherProvider {
    override val main = lazy { Dispatchers.Main }
    override val background = lazy { Dispatchers.IO }
    override val ioDispatcher = lazy { Dispatchers.IO }
    override val defaultContext = lazy { Dispatchers.Default }
}
