/*
 * Launches each session event's handling on the app scope, so handleEvent returns without waiting
 * for sessionAction.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun Dispatcher.handleEvent(event: SessionEvent): Unit {
    val session: Session = app.session()

    val scope: CoroutineScope = session.app.scope()

    scope.launch {
        session.sessionAction(event)
    }
}
