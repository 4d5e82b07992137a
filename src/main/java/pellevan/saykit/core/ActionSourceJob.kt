/*
 * Wraps an ActionSource so invoking this job suspends while it runs its actions.
 */
package pellevan.saykit.core

internal class ActionSourceJob(
    private val source: ActionSource,
) {
    suspend operator fun invoke() {
        source.runActions()
    }
}
