package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

/** Told, on the container's clock, whether its activity is the current one (CurrentActivityCheck). */
interface ActivityOwner {
    val container: AppContainer

    fun onActivityChecked(isCurrent: Boolean)
}

internal class ActivityCheckAction(private val owner: ActivityOwner, private val isCurrent: Boolean) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.onActivityChecked(isCurrent)
}
