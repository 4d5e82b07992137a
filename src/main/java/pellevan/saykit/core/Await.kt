package pellevan.saykit.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** Waits for the first value that isn't null (the current activity, ...). */
suspend fun <T : Any> awaitFirstNonNull(flow: Flow<T?>): T = flow.filterNotNull().first()
