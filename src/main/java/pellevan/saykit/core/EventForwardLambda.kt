/*
 * Pipes every hub event into sink and suspends until collection ends.
 */
package pellevan.saykit.core

internal class EventForwardLambda(private val owner: ForwardOwner) {
    suspend fun run() {
        owner.hub.events.collect(owner.sink)
    }
}
